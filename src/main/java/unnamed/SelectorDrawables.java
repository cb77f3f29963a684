/*
 * Collects app colour resource ids for list selectors and the day and main tabs, plus the tab
 * indicator drawable, as static constants that other classes read, as TabButtonFactory does with
 * tab_indicator.
 */
package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * List selectors and tab backgrounds (colours).
 */
public class SelectorDrawables {

    public static final int day_tab = R.color.day_tab;
    public static final int day_tab_selected = R.color.day_tab_selected;
    public static final int DEFAULT = R.color.selector_default;
    public static final int menuSelector = R.color.menu_selector;
    public static final int tab_indicator = R.drawable.tab_indicator;
    public static final int tab_selected = R.color.tab_selected;
    public static final int tab_unselected = R.color.tab_unselected;
}
