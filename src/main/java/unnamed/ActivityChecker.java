package unnamed;

import android.content.Context;

/**
 * Screen facts and unit conversions.
 */
public class ActivityChecker {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
