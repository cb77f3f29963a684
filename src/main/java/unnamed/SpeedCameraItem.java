/*
 * Builds a single padded TextView holding the given title, tags it TrafficViewType.TITLE_ITEM, and
 * reports false from isEnabled.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * The title row above a traffic page on tablets.
 */
public class SpeedCameraItem extends ViewItem {

    public SpeedCameraItem(LayoutInflater inflater, String title) {
        this.viewType = TrafficViewType.TITLE_ITEM.ordinal();
        TextView text = RowViews.text(inflater.getContext(), title, 20f, RowViews.TEXT, true);
        // 12dp, converted to pixels for this display, on all four sides.
        int pad = ActivityChecker.dpToPx(inflater.getContext(), 12f);
        text.setPadding(pad, pad, pad, pad);
        this.view = text;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
