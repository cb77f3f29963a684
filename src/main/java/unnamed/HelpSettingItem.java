/*
 * A settings row of view type 1 showing a title from a string resource; key tells the list which
 * row was tapped.
 */
package unnamed;

import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * The settings row that opens the help; the list handles its tap.
 */
public class HelpSettingItem extends ViewItem {

    public final String key;

    public HelpSettingItem(LayoutInflater inflater, int titleRes, String key) {
        this.key = key;
        this.viewType = 1;
        TextView text = RowViews.text(inflater.getContext(), inflater.getContext().getString(titleRes), 16f, RowViews.TEXT, false);
        int pad = ActivityChecker.dpToPx(inflater.getContext(), 12f);
        text.setPadding(pad, pad, pad, pad);
        this.view = text;
    }
}
