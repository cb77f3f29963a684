/*
 * Builds one horizontal row of four views: the day text, a 28dp weather icon, the highest
 * temperature and the lowest, tagged WeatherViewType.TEMPERATURE_ITEM.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrivo.android.rbb.tv.library.data.WeatherTemperatureDataObject;

/**
 * A day's row of the forecast: weekday and date, weather icon, highest and lowest temperature.
 */
public class WeatherTemperatureItem extends ViewItem {

    public WeatherTemperatureItem(LayoutInflater inflater, WeatherTemperatureDataObject data) {
        Context context = inflater.getContext();
        this.viewType = WeatherViewType.TEMPERATURE_ITEM.ordinal();
        LinearLayout row = RowViews.column(context);
        // A column from RowViews is turned horizontal so the four parts sit side by side.
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Zero width with weight 1 gives the day text all the width the others leave, which pushes
        // the icon and temperatures to the right end.
        row.addView(RowViews.text(context, data.getDayAndDate(), 14f, RowViews.TEXT, false),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        ImageView icon = new ImageView(context);
        // The data object maps its weather to a drawable id for this context.
        icon.setImageResource(data.getIconResourceId(context));
        int size = ActivityChecker.dpToPx(context, 28f);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        // Both temperatures use the weather_temp_format string: the maximum is opaque red and
        // bold, and the minimum follows in opaque blue after " / ".
        row.addView(RowViews.text(context, context.getString(StringRes.weather_temp_format, data.getTemperatureMax()), 14f, 0xFFC0392B, true));
        row.addView(RowViews.text(context, " / " + context.getString(StringRes.weather_temp_format, data.getTemperatureMin()), 14f, 0xFF1F5FA8, false));
        this.view = row;
    }
}
