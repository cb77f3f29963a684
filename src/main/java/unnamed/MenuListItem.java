/*
 * Uses a padded white title TextView as the row's view and swaps its background between two
 * selector drawables as the tab selection changes; every row starts unselected.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.pelrivo.android.rbb.tv.library.data.TabConfigDataObject;

/**
 * A row of the landscape menu: the title of a tab, marked while its tab is selected.
 */
public class MenuListItem extends ViewItem {

    public final TabConfigDataObject config;
    public final TextView text;

    public MenuListItem(LayoutInflater inflater, TabConfigDataObject config) {
        this.config = config;
        this.text = RowViews.text(inflater.getContext(), config.getTitle(), 17f, Color.WHITE, false);
        // 14dp converted to pixels for the screen density, used on all four sides.
        int pad = ActivityChecker.dpToPx(inflater.getContext(), 14f);
        text.setPadding(pad, pad, pad, pad);
        this.view = text;
        setSelected(false);
    }

    public void setSelected(boolean selected) {
        text.setBackgroundResource(selected ? SelectorDrawables.tab_selected : SelectorDrawables.tab_unselected);
        // Also sets the view's selected state, so state-dependent drawables and colours follow it.
        text.setSelected(selected);
    }
}
