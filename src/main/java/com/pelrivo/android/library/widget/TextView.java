/*
 * Reads an optional typeface asset path from the layout attributes once, at construction, and
 * applies the typeface loaded from the app's assets.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.triposo.barone.EllipsizingTextView;

import unnamed.Attrs;
import unnamed.AppLog;
import unnamed.StringUtils;

/**
 * Ellipsizing text view that can load its typeface from an asset path
 * given in the layout attributes.
 */
public class TextView extends EllipsizingTextView {

    public static final String LOG_TAG = TextView.class.getSimpleName();

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.TEXT_VIEW);
        CharSequence typefacePath = typedArray.getText(Attrs.TYPEFACE_PATH);
        typedArray.recycle();
        String path = typefacePath == null ? null : typefacePath.toString();

        // A missing or empty path keeps the inherited typeface.
        if (StringUtils.isNotEmpty(path)) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), path);

            // A null typeface only logs a warning and leaves the current typeface in place.
            if (tf == null) {
                AppLog.warn(LOG_TAG, "typeface with path '" + typefacePath + "' can not be resolved.");
            } else {
                this.setTypeface(tf);
            }
        }
    }
}
