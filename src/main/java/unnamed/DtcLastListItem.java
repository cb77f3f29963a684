/*
 * A list row of view type 2 holding one tile at the small width, the same width each tile of a
 * pair row gets.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;

import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

/**
 * The last tile of a landscape list when it has no partner.
 */
public class DtcLastListItem extends ViewItem {

    public DtcLastListItem(Activity activity, LayoutInflater inflater, DTCDataObject item, DTCDataObject same) {
        this.viewType = 2;
        this.view = DtcTiles.tile(activity, item, DtcTiles.smallWidth(activity));
    }
}
