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
        int w = ActivityChecker.dpToPx(activity, 120f);
        row.addView(RowViews.picture(activity, item.getPicUrl(activity), w, RowViews.wideHeight(w), item.hasVideo()));
        LinearLayout texts = RowViews.column(activity);
        texts.addView(RowViews.text(activity, item.getTitleHead(), 12f, RowViews.BRAND, false));
        texts.addView(RowViews.text(activity, item.getTitle(), 15f, RowViews.TEXT, true));
        texts.addView(RowViews.text(activity, item.getDate(), 12f, RowViews.TEXT, false));
        row.addView(texts);
        this.view = row;
    }
}
