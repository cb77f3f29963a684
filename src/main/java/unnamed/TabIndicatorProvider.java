/*
 * Contract for tab indicator builders: one view per tab from its data map, and the width each tab
 * takes.
 */
package unnamed;

import android.view.View;

import java.util.Map;

/**
 * Makes the indicator view of a tab from its data.
 */
public interface TabIndicatorProvider {

    View createIndicator(Map<String, Object> data);

    int getTabWidth();
}
