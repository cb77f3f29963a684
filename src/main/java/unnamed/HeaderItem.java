/*
 * A padded, tinted title row whose clickability is chosen by the caller.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.TextView;

/**
 * A section title row.
 */
public class HeaderItem extends ViewItem {

    public final boolean enabled;

    public HeaderItem(LayoutInflater inflater, String title, int viewType, boolean enabled) {
        this.viewType = viewType;
        this.enabled = enabled;
        TextView text = RowViews.text(inflater.getContext(), title, 14f, RowViews.BRAND, true);
        int pad = ActivityChecker.dpToPx(inflater.getContext(), 8f);
        text.setPadding(pad, pad, pad, pad);
        text.setBackgroundColor(Color.rgb(230, 234, 238));
        this.view = text;
    }

    @Override
    public boolean isEnabled() {
        // The adapter asks this, so false makes the header untappable.
        return enabled;
    }
}
