/*
 * A padding helper that accepts a null view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /** Sets the same padding on the left and right, and on the top and bottom, of a view if it exists. */
    public static void setPadding(Context context, View view, int horizontal, int vertical) {
        // A null view is ignored; horizontal 8 and vertical 4 give padding 8, 4, 8, 4 in left,
        // top, right, bottom order.
        if (view != null) {
            view.setPadding(horizontal, vertical, horizontal, vertical);
        }
    }
}
