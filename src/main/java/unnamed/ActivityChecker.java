/*
 * Static helpers that read the current display metrics and configuration for sizes and layout
 * choices.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen facts and unit conversions.
 */
public class ActivityChecker {

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5, which rounds to 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static boolean isTablet(Context context) {
        // Smallest width does not change with rotation, so a device counts as a tablet in both
        // orientations.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /** The tablet layout in landscape: the screen with menu, sidebar and detail area. */
    public static boolean isLandscape(Context context) {
        return isTablet(context) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The height of a w:h box as wide as the screen less the margin. */
    public static int scaleHeight(Context context, float w, float h, int margin) {
        // E.g. a 1080 px wide screen with margin 40 and ratio 16:9 gives 1040 * 9 / 16 = 585.
        return Math.round((context.getResources().getDisplayMetrics().widthPixels - margin) * h / w);
    }

    public static int getHeightForRatio(Context context, float w, float h, int margin) {
        return scaleHeight(context, w, h, margin);
    }
}
