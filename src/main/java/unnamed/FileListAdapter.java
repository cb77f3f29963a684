/*
 * Adapts a caller-owned list of ListItems to a ListView, letting each item supply its view type,
 * enabled state and view.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Shows a list of rows of up to viewTypeCount kinds; the caller keeps and refills the list.
 */
public class FileListAdapter extends BaseAdapter {

    /**
     * Must exceed every item's view type, because an adapter's view types have to lie between 0
     * and this count minus 1.
     */
    public final int viewTypeCount;
    /**
     * Kept as given; after changing the list the caller must call notifyDataSetChanged.
     */
    public final List<ListItem> items;

    public FileListAdapter(int viewTypeCount, List<ListItem> items) {
        this.viewTypeCount = viewTypeCount;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows move.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).getView(convertView, parent);
    }
}
