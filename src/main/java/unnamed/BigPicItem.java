/*
 * Builds its whole row view in the constructor: a vertical layout with a screen-wide picture,
 * marked as video when the item has one, above the item texts in brand and text colours.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

/**
 * A list row with a full-width picture above the head, title and date of its item.
 */
public class BigPicItem extends ViewItem {

    public final DTCDataObject item;

    public BigPicItem(Activity activity, LayoutInflater inflater, DTCDataObject item) {
        this.item = item;
        // The view type is the style's enum position, so the list can tell BIGPIC rows apart from
        // rows of other styles.
        this.viewType = DTCDataObject.ImageStyle.BIGPIC.ordinal();
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        row.addView(RowViews.picture(activity, item.getPicUrl(activity), w, RowViews.wideHeight(w), item.hasVideo()));
        row.addView(RowViews.itemTexts(activity, item, 18f, RowViews.BRAND, RowViews.TEXT, true));
        this.view = row;
    }
}
