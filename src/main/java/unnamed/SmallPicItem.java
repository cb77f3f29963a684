/*
 * Builds a horizontal row once, in the constructor, with the item's picture on the left and its
 * texts beside it, and tags it with the SMALLPIC image style ordinal as its view type.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

/**
 * A list row with a small picture beside the head, title and date of its item.
 */
public class SmallPicItem extends ViewItem {

    public final DTCDataObject item;

    public SmallPicItem(Activity activity, LayoutInflater inflater, DTCDataObject item) {
        this.item = item;
        this.viewType = DTCDataObject.ImageStyle.SMALLPIC.ordinal();
        LinearLayout row = new LinearLayout(activity);
        // The picture is 120dp wide, and its height comes from RowViews.wideHeight for that width;
        // hasVideo is passed on with the picture.
        int w = ActivityChecker.dpToPx(activity, 120f);
        row.addView(RowViews.picture(activity, item.getPicUrl(activity), w, RowViews.wideHeight(w), item.hasVideo()));
        row.addView(RowViews.itemTexts(activity, item, 15f, RowViews.BRAND, RowViews.TEXT, true));
        this.view = row;
    }
}
