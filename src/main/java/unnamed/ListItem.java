/*
 * Rows supply their own view type and view, and stay enabled unless an implementation overrides
 * isEnabled.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * One row of a FileListAdapter: its view type and its view.
 */
public interface ListItem {

    int getViewType();

    View getView(View convertView, ViewGroup parent);

    default boolean isEnabled() {
        return true;
    }
}
