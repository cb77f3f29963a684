package com.triposo.barone;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the ellipsizing text view library, which no registry serves: a TextView that ends
 * overlong text with an ellipsis.
 */
public class EllipsizingTextView extends TextView {

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
