/*
 * Draws a regional weather map with a small widget per sub-area showing an icon, a place label and
 * max/min temperatures, for either a Brandenburg or a Berlin map chosen by a mode value. configure
 * must run first: it stores the mode, sets the map image and sizing, and builds one vertical
 * container per enum constant, tagged with that constant and holding children with ids 1, 2 and 3.
 * updateTemperatures later maps each data object's key to an enum constant, finds the matching
 * container by tag, and fills those three children. Both enums share SubAreaPosition, so the
 * placement code treats them alike.
 */
package com.pelrivo.android.rbb.tv.library.widget.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.WeatherTemperatureDataObject;

import java.util.List;

import unnamed.DimensionUtils;
import unnamed.DrawableRes;
import unnamed.IdRes;
import unnamed.StringRes;
import unnamed.StyleRes;

public class WeatherMap extends RelativeLayout {

    public static final String TAG = "WeatherMap";

    /**
     * Compared only against StringRes.mode_brandenburg; any other value, including the default 0,
     * selects the Berlin constants and image.
     */
    public int mode = 0;

    public WeatherMap(Context context) {
        this(context, null, 0);
    }

    public WeatherMap(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WeatherMap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs configure to have built the widgets; until then every lookup by tag finds nothing and
     * each item is skipped. Items are applied in list order, so a later item with the same key
     * overwrites an earlier one's icon and text.
     */
    public void updateTemperatures(final List<WeatherTemperatureDataObject> temperatures) {
        SubAreaPosition position;
        for (WeatherTemperatureDataObject temperature : temperatures) {
            // Outside Brandenburg mode, or when the key is no Brandenburg name, the Berlin names
            // are tried. containsName guards valueOf, which throws on names that are not
            // constants. In Brandenburg mode a key that only names a Berlin area resolves to a
            // Berlin constant, but no container carries that tag, so the null check below skips
            // it.
            if (mode == StringRes.mode_brandenburg && BrandenburgSubArea.containsName(temperature.getK2Key())) {
                position = BrandenburgSubArea.valueOf(temperature.getK2Key());
            } else if (BerlinSubArea.containsName(temperature.getK2Key())) {
                position = BerlinSubArea.valueOf(temperature.getK2Key());
            } else {
                Log.d(TAG, "found no matching display position for sub area: " + temperature.getK2());
                continue;
            }
            // Finds the container tagged in configure; tags are compared with equals, so a
            // constant from the other enum never matches.
            LinearLayout subArea = (LinearLayout) findViewWithTag(position);
            if (subArea == null) {
                continue;
            }
            // Ids 1, 2 and 3 are the icon, max and min views that configure assigned inside each
            // container; searching within subArea keeps the repeated ids of different areas apart.
            ImageView iconView = (ImageView) subArea.findViewById(1);
            iconView.setImageResource(temperature.getIconResourceId(this.getContext()));
            TextView tempMaxView = (TextView) subArea.findViewById(2);
            tempMaxView.setText(getContext().getString(StringRes.temperature_format, temperature.getTemperatureMax()));
            TextView tempMinView = (TextView) subArea.findViewById(3);
            tempMinView.setText(getContext().getString(StringRes.temperature_format, temperature.getTemperatureMin()));
        }
    }

    /**
     * Each call adds a fresh container per constant to this layout. The map image view with
     * IdRes.weather_map_image must already be a child, and this view must already have layout
     * params, since both are read and changed here.
     */
    public void configure(boolean networkMenuIsVisible, int mode, View.OnClickListener mapClickListener) {
        this.mode = mode;
        final int mapBaseWidth = 330;
		final int mapBaseHeight = 269;

        ImageView mapView = (ImageView) findViewById(IdRes.weather_map_image);
        mapView.setImageResource(mode == StringRes.mode_brandenburg ? DrawableRes.weather_map_brandenburg : DrawableRes.weather_map_berlin);

        Context context = getContext();
		float scaleFactor;
		int offsetX = 0;
		int offsetY = 0;
		// With the network menu visible the map fits a box 330 dp wide by the sidebar map height;
		// otherwise it takes a height scaled from the 324 by 269 base and the global scale factor,
		// with no offset.
		if (networkMenuIsVisible) {
			// scale the map to the available size and center it along the remaining axis
			int availableWidth = DimensionUtils.dpToPx(context, mapBaseWidth);
			int availableHeight = Application.getDimensionHelper(getContext()).getSidebarWeatherMapHeight();
			int baseWidth = DimensionUtils.dpToPx(getContext(), 324);
			int baseHeight = DimensionUtils.dpToPx(getContext(), mapBaseHeight);
			// The axis with the larger shortfall of base minus available size decides the scale.
			// With widths 324 and 330 px and heights 269 and 300 px, 324-330 = -6 exceeds 269-300
			// = -31, so the width branch runs and the leftover height becomes a top offset.
			if ((baseWidth - availableWidth) > (baseHeight - availableHeight)) {
				// Height of the map once scaled to the available width; half the unused height
				// becomes offsetY so the map and its markers sit vertically centered.
				offsetY = ((int) (baseHeight * DimensionUtils.getRatio(availableWidth, baseWidth)));
				offsetY = availableHeight - offsetY;
				offsetY /= 2;
				scaleFactor = DimensionUtils.getRatio(availableWidth, 324);
			} else {
				// Mirror case: width after fitting the available height, with half the leftover
				// width as offsetX for horizontal centering.
				offsetX = ((int) (baseWidth * DimensionUtils.getRatio(availableHeight, baseHeight)));
				offsetX = (availableWidth - offsetX);
				offsetX /= 2;
				scaleFactor = DimensionUtils.getRatio(availableHeight, mapBaseHeight);
			}
		} else {
			int scaledHeight = DimensionUtils.getScaledHeight(context, 324, mapBaseHeight, 0);
			scaleFactor = DimensionUtils.getScaleFactor(getContext());
			// The image and this layout get the same scaled height so the markers placed below
			// line up with the drawn map.
			mapView.getLayoutParams().height = scaledHeight;
			getLayoutParams().height = scaledHeight;
		}
		mapView.invalidate();

		findViewById(IdRes.weather_map_image).setOnClickListener(mapClickListener);

		// Capped at 1 so icons and text shrink on small maps but never grow past their styled
		// size, while marker positions still use the full scaleFactor.
		float viewScale = Math.min(1f, scaleFactor);
		final int iconSize = (int) (DimensionUtils.dpToPx(getContext(), 30) * viewScale);
		// Applied further down as the top margin of the temperature row, so the negative value
		// pulls that row up toward the label above it.
		final int iconOffsetY = (int) (DimensionUtils.dpToPx(getContext(), -4) * viewScale);
		SubAreaPosition[] subAreaPositions;
		if (mode == StringRes.mode_brandenburg) {
			subAreaPositions = BrandenburgSubArea.values();
		} else {
			subAreaPositions = BerlinSubArea.values();
		}

        for (SubAreaPosition position : subAreaPositions) {
            LinearLayout weatherWidgetSubAreaContainer = new LinearLayout(getContext());
            weatherWidgetSubAreaContainer.setTag(position);
            weatherWidgetSubAreaContainer.setOrientation(LinearLayout.VERTICAL);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Enum coordinates are in base map units; scaling then adding the centering offset
            // maps them onto the drawn map. For POTSDAM (100, 115) with scaleFactor 1.5 and
            // offsetX 10, left = 150 + 10 = 160 and top = (int) 172.5 = 172.
            layoutParams.leftMargin = (int) (position.getPosX() * scaleFactor) + offsetX;
            layoutParams.topMargin = (int) (position.getPosY() * scaleFactor) + offsetY;
            weatherWidgetSubAreaContainer.setLayoutParams(layoutParams);

            ImageView icon = new ImageView(getContext());
            icon.setId(1);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            // The RelativeLayout params passed here are converted by the LinearLayout into its own
            // params type when the view is added, which is why the cast below succeeds.
            weatherWidgetSubAreaContainer.addView(icon, new LayoutParams(iconSize, iconSize));

            LinearLayout.LayoutParams viewParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
            viewParams.gravity = Gravity.CENTER_HORIZONTAL;
            // A positive offset becomes a left margin and a negative one a right margin of its
            // magnitude, shifting the centered icon right or left; zero leaves both margins
            // untouched.
            if (position.getIconOffsetX() > 0) {
                viewParams.leftMargin = DimensionUtils.dpToPx(getContext(), position.getIconOffsetX());
            } else if (position.getIconOffsetX() < 0) {
                viewParams.rightMargin = DimensionUtils.dpToPx(getContext(), position.getIconOffsetX() * (-1));
            }

            TextView label = new TextView(getContext());
            // The style sets the base text size, which is read back and multiplied by viewScale;
            // doing it in this order keeps the style from overwriting the scaled size. The size is
            // set in pixels because getTextSize already returns pixels, so no second unit
            // conversion happens.
            label.setTextAppearance(getContext(), StyleRes.weather_map_label);
            label.setText(position.getLabelResId());
            float labelSize = label.getTextSize();
            labelSize *= viewScale;
            label.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);
            weatherWidgetSubAreaContainer.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LinearLayout temperatureContainer = new LinearLayout(getContext());
            temperatureContainer.setOrientation(LinearLayout.HORIZONTAL);
            weatherWidgetSubAreaContainer.addView(temperatureContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView tempMax = new TextView(getContext());
            tempMax.setTextAppearance(getContext(), StyleRes.weather_map_temperature_max);

			// Same read, scale and write step as for the label, done after the style is applied.
			labelSize = tempMax.getTextSize();
			labelSize *= viewScale;
			tempMax.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);

            tempMax.setId(2);
            temperatureContainer.addView(tempMax, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            TextView tempMin = new TextView(getContext());
            tempMin.setTextAppearance(getContext(), StyleRes.weather_map_temperature_min);

			labelSize = tempMin.getTextSize();
			labelSize *= viewScale;
			tempMin.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelSize);

            tempMin.setId(3);
            temperatureContainer.addView(tempMin, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) temperatureContainer.getLayoutParams();
            containerParams.gravity = Gravity.CENTER_HORIZONTAL;
            containerParams.topMargin = iconOffsetY;
            // Text offsets follow the same sign rule as the icon offsets, applied to the
            // temperature row.
            if (position.getTextOffsetX() > 0) {
                containerParams.leftMargin = DimensionUtils.dpToPx(getContext(), position.getTextOffsetX());
            } else if (position.getTextOffsetX() < 0) {
                containerParams.rightMargin = DimensionUtils.dpToPx(getContext(), position.getTextOffsetX() * (-1));
            }
            addView(weatherWidgetSubAreaContainer);
        }
    }

    /**
     * Marker placements for the Brandenburg map; constructor arguments are base x, base y, icon
     * offset, text offset and label string. Constant names are matched exactly against data keys
     * by containsName and valueOf, so renaming one stops its data from showing.
     */
    public enum BrandenburgSubArea implements SubAreaPosition {
        PERLEBERG(80, 35, 0, 0, StringRes.label_perleberg),
        GRÜNOW_BEI_PRENZLAU(133, 25, 0, 0, StringRes.label_gruenow_bei_prenzlau),
        BERLIN(157, 90, 0, 0, StringRes.label_berlin),
        POTSDAM(100, 115, 0, 0, StringRes.label_potsdam),
        FRANKFURT__ODER_(185, 128, 0, 0, StringRes.label_frankfurt_oder),
        COTTBUS(170, 185, 0, 0, StringRes.label_cottbus);

        public int posX;
        public int posY;
        public int iconOffsetX;
        public int textOffsetX;
        public int labelResId;

        private BrandenburgSubArea(int posX, int posY, int iconOffsetX, int textOffsetX, int labelResId) {
            this.posX = posX;
            this.posY = posY;
            this.iconOffsetX = iconOffsetX;
            this.textOffsetX = textOffsetX;
            this.labelResId = labelResId;
        }

        /**
         * Returns a new array with the constants in declaration order, the same order as values().
         */
        public static BrandenburgSubArea[] allValues() {
            return new BrandenburgSubArea[]{PERLEBERG, GRÜNOW_BEI_PRENZLAU, BERLIN, POTSDAM, FRANKFURT__ODER_, COTTBUS};
        }

        /**
         * Linear scan comparing exact, case-sensitive names; a null name returns false because
         * equals on a constant's name rejects null.
         */
        public static boolean containsName(String name) {
            for (BrandenburgSubArea area : values()) {
                if (area.name().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getPosX() {
            return posX;
        }

        @Override
        public int getPosY() {
            return posY;
        }

        @Override
        public int getIconOffsetX() {
            return iconOffsetX;
        }

        @Override
        public int getTextOffsetX() {
            return textOffsetX;
        }

        @Override
        public int getLabelResId() {
            return labelResId;
        }
    }

    /**
     * Marker placements for the Berlin map, with the same argument layout and name-matching rule
     * as BrandenburgSubArea; keys in Berlin mode, and Brandenburg-mode keys that match no
     * Brandenburg name, are looked up here.
     */
    public enum BerlinSubArea implements SubAreaPosition {
        MARZAHN(185, 70, 0, 0, StringRes.label_marzahn),
        TEMPELHOF(112, 110, 0, 0, StringRes.label_tempelhof),
        SCHÖNEBERG(41, 125, 0, 0, StringRes.label_schoeneberg),
        ADLERSHOF(232, 145, 0, 0, StringRes.label_adlershof);

        public int posX;
        public int posY;
        public int iconOffsetX;
        public int textOffsetX;
        public int labelResId;

        private BerlinSubArea(int posX, int posY, int iconOffsetX, int textOffsetX, int labelResId) {
            this.posX = posX;
            this.posY = posY;
            this.iconOffsetX = iconOffsetX;
            this.textOffsetX = textOffsetX;
            this.labelResId = labelResId;
        }

        public static BerlinSubArea[] allValues() {
            return new BerlinSubArea[]{MARZAHN, TEMPELHOF, SCHÖNEBERG, ADLERSHOF};
        }

        /**
         * Same exact-name scan as BrandenburgSubArea.containsName, letting callers check a key
         * before valueOf, which would throw.
         */
        public static boolean containsName(String name) {
            for (BerlinSubArea area : values()) {
                if (area.name().equals(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getPosX() {
            return posX;
        }

        @Override
        public int getPosY() {
            return posY;
        }

        @Override
        public int getIconOffsetX() {
            return iconOffsetX;
        }

        @Override
        public int getTextOffsetX() {
            return textOffsetX;
        }

        @Override
        public int getLabelResId() {
            return labelResId;
        }
    }

    /**
     * Common view of a marker's placement, letting configure and updateTemperatures handle both
     * enums the same way and letting a constant serve as a view tag.
     */
    public interface SubAreaPosition {
        public int getLabelResId();

        public int getPosX();

        public int getTextOffsetX();

        public int getIconOffsetX();

        public int getPosY();
    }
}
