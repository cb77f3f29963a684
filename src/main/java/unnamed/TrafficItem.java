/*
 * Builds a title-over-description row from a traffic report through TitleTextItem.build, tagged
 * TrafficViewType.TRAFFIC_ITEM.
 */
package unnamed;

import android.view.LayoutInflater;

import com.pelrivo.android.rbb.tv.library.data.TrafficDataObject;

/**
 * A traffic report row.
 */
public class TrafficItem extends TitleTextItem {

    public TrafficItem(LayoutInflater inflater, TrafficDataObject data) {
        build(inflater.getContext(), TrafficViewType.TRAFFIC_ITEM.ordinal(), data.getTitle(), data.getDescription());
    }
}
