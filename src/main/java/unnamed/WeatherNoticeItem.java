/*
 * Builds a text-only row by passing a null title to TitleTextItem.build, tagged
 * WeatherViewType.NOTICE_ITEM.
 */
package unnamed;

import android.view.LayoutInflater;

/**
 * A notice row of the weather list.
 */
public class WeatherNoticeItem extends TitleTextItem {

    public WeatherNoticeItem(LayoutInflater inflater, String notice) {
        build(inflater.getContext(), WeatherViewType.NOTICE_ITEM.ordinal(), null, notice);
    }
}
