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
        this.viewType = DTCDataObject.ImageStyle.BIGPIC.ordinal();
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        row.addView(RowViews.picture(activity, item.getPicUrl(activity), w, RowViews.wideHeight(w), item.hasVideo()));
        LinearLayout texts = RowViews.column(activity);
        texts.addView(RowViews.text(activity, item.getTitleHead(), 12f, RowViews.BRAND, false));
        texts.addView(RowViews.text(activity, item.getTitle(), 18f, RowViews.TEXT, true));
        texts.addView(RowViews.text(activity, item.getDate(), 12f, RowViews.TEXT, false));
        row.addView(texts);
        this.view = row;
    }
}
