/*
 * Builds tiles from an item, the picture above its texts, with widths taken from the application's
 * dimension helper.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

/**
 * The tiles of the landscape lists: a picture with its item's title, a tap opens the item.
 */
public class DtcTiles {

    /**
     * The tile is a vertical LinearLayout, and the item also decides whether the picture is marked
     * as video.
     */
    public static View tile(final Activity activity, final DTCDataObject item, int width) {
        LinearLayout tile = new LinearLayout(activity);
        tile.setOrientation(LinearLayout.VERTICAL);
        // The picture's height follows the width through wideHeight.
        tile.addView(RowViews.picture(activity, item.getPicUrl(activity), width, RowViews.wideHeight(width), item.hasVideo()));
        tile.addView(RowViews.itemTexts(activity, item, 16f, RowViews.BRAND, RowViews.TEXT, false));
        // Tapping casts the activity to MainActivity, so tiles must live in one or the tap throws
        // ClassCastException.
        tile.setOnClickListener(v -> ((MainActivity) activity).showTabDetails(1, item));
        return tile;
    }

    public static int bigWidth(Activity activity) {
        return Application.getDimensionHelper(activity).getBigTileWidth();
    }

    public static int smallWidth(Activity activity) {
        return Application.getDimensionHelper(activity).getSmallTileWidth();
    }
}
