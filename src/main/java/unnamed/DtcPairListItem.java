/*
 * A list row of view type 1: two tiles at the small width side by side in a LinearLayout, whose
 * default orientation is horizontal.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

/**
 * Two small tiles side by side in a landscape list.
 */
public class DtcPairListItem extends ViewItem {

    public DtcPairListItem(Activity activity, LayoutInflater inflater, DTCDataObject left, DTCDataObject right) {
        this.viewType = 1;
        LinearLayout row = new LinearLayout(activity);
        int width = DtcTiles.smallWidth(activity);
        row.addView(DtcTiles.tile(activity, left, width));
        row.addView(DtcTiles.tile(activity, right, width));
        this.view = row;
    }
}
