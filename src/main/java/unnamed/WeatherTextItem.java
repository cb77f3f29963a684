/*
 * Builds a title-over-text row tagged WeatherViewType.TEXT_ITEM, with the text given as HTML.
 */
package unnamed;

import android.text.Html;
import android.view.LayoutInflater;

/**
 * A forecast text row, with a title when one is given.
 */
public class WeatherTextItem extends TitleTextItem {

    public WeatherTextItem(LayoutInflater inflater, String title, String text) {
        // Html.fromHtml turns markup into styled text; a null text is passed on as null instead of
        // being converted.
        build(inflater.getContext(), WeatherViewType.TEXT_ITEM.ordinal(), title, text == null ? null : Html.fromHtml(text));
    }
}
