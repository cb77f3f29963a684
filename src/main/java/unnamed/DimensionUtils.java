/*
 * Converts dp to pixels and scales heights through ActivityChecker, and gives the map's pixels per
 * base unit.
 */
package unnamed;

import android.content.Context;

/**
 * Sizes for the weather map, which is drawn in base units of 324 x 269 scaled to the screen width.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, float dp) {
        return ActivityChecker.dpToPx(context, dp);
    }

    public static float getRatio(int a, int b) {
        // Float division, e.g. 648 over 324 gives 2.0; a b of zero gives infinity or NaN.
        return (float) a / b;
    }

    public static int getScaledHeight(Context context, int w, int h, int padding) {
        return ActivityChecker.scaleHeight(context, w, h, padding);
    }

    /** Pixels per base unit of a map as wide as the screen. */
    public static float getScaleFactor(Context context) {
        return getRatio(context.getResources().getDisplayMetrics().widthPixels, 324);
    }
}
