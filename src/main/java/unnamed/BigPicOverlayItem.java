/*
 * Builds a FrameLayout row: the screen-wide picture from RowViews, with a white text block pinned
 * to its bottom edge on a translucent black band.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

/**
 * A list row with a full-width picture and its item's title laid over the picture's foot.
 */
public class BigPicOverlayItem extends ViewItem {

    public final DTCDataObject item;

    public BigPicOverlayItem(Activity activity, LayoutInflater inflater, DTCDataObject item) {
        this.item = item;
        this.viewType = DTCDataObject.ImageStyle.BIGPICOVERLAY.ordinal();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        FrameLayout frame = RowViews.picture(activity, item.getPicUrl(activity), w, RowViews.wideHeight(w), item.hasVideo());
        LinearLayout texts = RowViews.itemTexts(activity, item, 18f, Color.WHITE, Color.WHITE, false);
        // Alpha 170 of 255, about two thirds opaque, darkens the picture under the text so the
        // white text stays readable.
        texts.setBackgroundColor(Color.argb(170, 0, 0, 0));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // BOTTOM gravity pins the text block to the foot of the picture; it spans the full width
        // and is as tall as its text.
        lp.gravity = Gravity.BOTTOM;
        frame.addView(texts, lp);
        this.view = frame;
    }
}
