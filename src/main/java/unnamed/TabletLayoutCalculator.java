/*
 * Computes tablet layout sizes once, in the constructor, from the display metrics. screenWidth
 * ends up as the longer display side and screenHeight as the shorter. From these it derives a
 * content frame width shared by the big tile, a small tile width, and a sidebar map height. The
 * getters only return the stored fields.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public class TabletLayoutCalculator {
    public static final String TAG = "TabletLayoutCalculator";
    public int bigTileWidth = 0;
    public int contentFrameWidth = 0;
    public int screenHeight = 0;
    public int screenWidth = 0;
    public int sidebarWeatherMapHeight = 0;
    public int smallTileWidth = 0;

    public TabletLayoutCalculator(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int orientationType = getOrientationType(displayMetrics);
        this.screenWidth = pickPixelDimension(context, displayMetrics, orientationType, true);
        this.screenHeight = pickPixelDimension(context, displayMetrics, orientationType, false);
        // The frame width is the screen width less 360dp, plus one pixel; e.g. 2560 px, with 360dp
        // converting to 720 px, gives 1841.
        int frameWidth = this.screenWidth - ActivityChecker.dpToPx(context, 360.0f) + 1;
        this.contentFrameWidth = frameWidth;
        this.bigTileWidth = frameWidth;
        // Two small tiles share the width left after 370dp, and integer division drops an odd
        // pixel, e.g. (2560 - 740) / 2 = 910.
        this.smallTileWidth = (this.screenWidth - ActivityChecker.dpToPx(context, 370.0f)) / 2;
        this.sidebarWeatherMapHeight = this.screenHeight - ActivityChecker.dpToPx(context, 430.0f);
        // getIdentifier returns 0 when the platform has no status_bar_height dimen, and the map
        // height then keeps only the 430dp deduction.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (identifier > 0) {
            this.sidebarWeatherMapHeight -= context.getResources().getDimensionPixelSize(identifier);
        }
        Log.i(TAG, "tablet widths: contentFrameWidth=" + this.contentFrameWidth + ", bigTileWidth=" + this.bigTileWidth + ", smallTileWidth=" + this.smallTileWidth + ", sidebarWeatherMapHeight=" + this.sidebarWeatherMapHeight);
    }

    // Returns the width pixels for the requested side unless the orientation is portrait, where the sides swap.
    @TargetApi(17)
    public final int pickPixelDimension(Context context, DisplayMetrics displayMetrics, int orientationType, boolean width) {
        boolean notPortrait;
        boolean useHeight = true;
        if (orientationType != Configuration.ORIENTATION_PORTRAIT) {
            notPortrait = true;
        } else {
            notPortrait = false;
        }
        // E.g. portrait metrics 800 x 1280: for width, true differs from notPortrait (false), so
        // heightPixels (1280) is returned. A square display counts as not portrait.
        if (width == notPortrait) {
            useHeight = false;
        }
        if (useHeight) {
            return displayMetrics.heightPixels;
        }
        return displayMetrics.widthPixels;
    }

    public final int getOrientationType(DisplayMetrics displayMetrics) {
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        if (width == height) {
            return Configuration.ORIENTATION_SQUARE;
        }
        if (width < height) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return Configuration.ORIENTATION_LANDSCAPE;
    }

    public int getBigTileWidth() {
        return this.bigTileWidth;
    }

    public int getContentFrameWidth() {
        return this.contentFrameWidth;
    }

    public int getSidebarWeatherMapHeight() {
        return this.sidebarWeatherMapHeight;
    }

    public int getSmallTileWidth() {
        return this.smallTileWidth;
    }
}
