/*
 * Builds a title and description row with the TRAFFIC_ITEM view type, so adapters treat it like
 * the other traffic rows.
 */
package unnamed;

import android.view.LayoutInflater;

import com.pelrivo.android.rbb.tv.library.data.PublicTransportDataObject;

/**
 * A public transport report row; rows after the first are set off by a line above.
 */
public class PublicTransportItem extends TitleTextItem {

    public PublicTransportItem(LayoutInflater inflater, PublicTransportDataObject data, boolean first) {
        build(inflater.getContext(), TrafficViewType.TRAFFIC_ITEM.ordinal(), data.getTitle(), data.getDescription());
        if (!first) {
            // The divider drawable replaces the row's background.
            view.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
        }
    }
}
