/*
 * Builds a title-over-description row from the given data through TitleTextItem.build, tagged with
 * the ordinal of StreakerViewType.STREAKER_ITEM.
 */
package unnamed;

import android.view.LayoutInflater;

import com.pelrivo.android.rbb.tv.library.data.StreakerDataObject;

/**
 * A speed camera row.
 */
public class StreakerItem extends TitleTextItem {

    public StreakerItem(LayoutInflater inflater, StreakerDataObject data) {
        build(inflater.getContext(), StreakerViewType.STREAKER_ITEM.ordinal(), data.getTitle(), data.getDescription());
    }
}
