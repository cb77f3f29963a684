/*
 * Base for rows of a title over a text: subclasses call build from their constructor, and build
 * sets the view type and the column view that ViewItem returns.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * A row with a title above a text.
 */
public abstract class TitleTextItem extends ViewItem {

    public void build(Context context, int viewType, CharSequence title, CharSequence text) {
        this.viewType = viewType;
        LinearLayout column = RowViews.column(context);
        // The title is set at 15 with the flag true and the text at 14 with it false, both in the
        // RowViews.TEXT colour.
        column.addView(RowViews.text(context, title, 15f, RowViews.TEXT, true));
        column.addView(RowViews.text(context, text, 14f, RowViews.TEXT, false));
        this.view = column;
    }
}
