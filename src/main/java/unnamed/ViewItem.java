/*
 * Base for list rows that keep one prebuilt view and view type, both assigned by subclasses in
 * their constructors.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list row whose view is built once, when the row is made.
 */
public abstract class ViewItem implements ListItem {

    public View view;
    public int viewType;

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // convertView is ignored: the same instance is returned on every call, or null if the
        // subclass never set view.
        return view;
    }
}
