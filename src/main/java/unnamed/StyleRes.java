/*
 * Static aliases for app style resource ids: the day tab text in both states, and the weather
 * map's label and highest and lowest temperature texts.
 */
package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * Style resources for text appearances.
 */
public class StyleRes {

    public static final int day_tab = R.style.day_tab;
    public static final int day_tab_selected = R.style.day_tab_selected;
    public static final int weather_map_label = R.style.weather_map_label;
    public static final int weather_map_temperature_max = R.style.weather_map_temperature_max;
    public static final int weather_map_temperature_min = R.style.weather_map_temperature_min;
}
