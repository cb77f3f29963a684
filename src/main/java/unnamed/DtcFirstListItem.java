/*
 * A list row of view type 0 holding one tile at the big tile width.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;

import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

/**
 * The first, large tile of a landscape list.
 */
public class DtcFirstListItem extends ViewItem {

    public DtcFirstListItem(Activity activity, LayoutInflater inflater, DTCDataObject item) {
        this.viewType = 0;
        this.view = DtcTiles.tile(activity, item, DtcTiles.bigWidth(activity));
    }
}
