/*
 * Shows weather for one region, keyed by a string resource id. The layout is either a map of
 * temperatures with a hidden detail panel, or, when it has no map view, the day tabs and forecast
 * table shown directly. loadDayList fills days; populateDayTabs labels the tabs and calls
 * selectDay, which sets selectedDay and drives showForecastForDay to fill the table from the data
 * manager. While the fragment is resumed, data updates arrive through onDataRefresh and go to
 * applyWeatherData or to a tab rebuild, depending on whether the map exists. Page tracking runs
 * from several paths, split between tablets and phones.
 */
package com.pelrivo.android.rbb.tv.library.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.WeatherTemperatureDataObject;
import com.pelrivo.android.rbb.tv.library.widget.util.WeatherMap;

import java.util.List;

import unnamed.ActivityChecker;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.DateUtils;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.OnBackPressedListener;
import unnamed.SelectorDrawables;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.StyleRes;

public class WeatherMapFragment extends Fragment implements DataSource2.DataListener<WeatherTemperatureDataObject>, View.OnClickListener, OnBackPressedListener {

    public static final String TAG = WeatherMapFragment.class.getSimpleName();

    /**
     * View references stay null until onCreateView. Whether weatherMap is null decides, throughout
     * the class, between the map layout and the plain tab layout.
     */
    public WeatherMap weatherMap = null;
    public RelativeLayout detailLayout = null;
    public TableLayout forecastTable = null;
    /**
     * Both arrays have seven slots, and index i holds the icon and label of day tab i. Each
     * label's tag is set to i so onClick can turn a tap back into that index.
     */
    public ImageView[] dayIcons = null;
    public TextView[] dayLabels = null;

    public LayoutInflater layoutInflater;
    /**
     * Rows that carry only the distinct sort date values, in ascending order; every loadDayList
     * call replaces the whole list.
     */
    public List<DataObject> days = null;

    /**
     * A string resource id. It is compared against region constants, and getString turns it into
     * the k1 region key used in queries and the tracking title.
     */
    public int pageId;

    /**
     * The sort value of the chosen day, as stored in the data rows. It stays null until selectDay
     * finds a matching entry in days.
     */
    public String selectedDay = null;
    public int currentPage = 0;

    public static WeatherMapFragment newInstance(Fragment parent, int pageId) {
        WeatherMapFragment f = new WeatherMapFragment();

        // supply the page id as an argument
        Bundle args = new Bundle();
        // onCreate reads this key back and sets pageId to 0 when the fragment has no arguments.
        args.putInt("weatherMapPageId", pageId);
        f.setArguments(args);

        return f;
    }

    public void hideDetailLayout() {
        if (weatherMap != null && detailLayout != null) {
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press only while the detail panel is open over the map. Returning
        // false lets the host handle it.
        if (weatherMap != null && detailLayout.getVisibility() == View.VISIBLE) {
            detailLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Either map button opens the detail panel, rebuilding the tabs first so the panel opens
        // on the first day.
        if (viewId == IdRes.weather_map_button1 || viewId == IdRes.weather_map_button) {
            populateDayTabs();
            detailLayout.setVisibility(View.VISIBLE);
            return;
        }

        // Day labels carry their index as a tag; a view with a null tag does nothing.
        Integer index = (Integer)v.getTag();
        if (index != null) {
            selectDay(index);
            // On tablets tracking happens here, after the selection; on phones showForecastForDay
            // does the tracking instead.
            if (getActivity() != null && ActivityChecker.isTablet(getActivity())) {
                trackWeatherView();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pageId = getArguments() == null ? 0 : getArguments().getInt("weatherMapPageId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutRes.fragment_weather_map, container, false);

        weatherMap = (WeatherMap) view.findViewById(IdRes.weather_map);
        detailLayout = (RelativeLayout) view.findViewById(IdRes.weather_map_detail_layout);
        forecastTable = (TableLayout) view.findViewById(IdRes.weather_map_table);

        if (weatherMap != null) {
            weatherMap.configure(false, pageId, this);

            // pageId also selects the region, so the button title follows whichever region string
            // id was passed to newInstance.
            if (pageId == StringRes.weather_map_brandenburg) {
                ((TextView)view.findViewById(IdRes.weather_map_button)).setText(StringRes.weather_map_brandenburg_title);
            } else {
                ((TextView)view.findViewById(IdRes.weather_map_button)).setText(StringRes.weather_rbb_title);
            }
            view.findViewById(IdRes.weather_map_button).setOnClickListener(this);
        }

        dayIcons = new ImageView[7];
        dayIcons[0] = (ImageView) view.findViewById(IdRes.weather_icon1);
        dayIcons[1] = (ImageView) view.findViewById(IdRes.weather_icon2);
        dayIcons[2] = (ImageView) view.findViewById(IdRes.weather_icon3);
        dayIcons[3] = (ImageView) view.findViewById(IdRes.weather_icon4);
        dayIcons[4] = (ImageView) view.findViewById(IdRes.weather_icon5);
        dayIcons[5] = (ImageView) view.findViewById(IdRes.weather_icon6);
        dayIcons[6] = (ImageView) view.findViewById(IdRes.weather_icon7);

        dayLabels = new TextView[7];
        dayLabels[0] = (TextView) view.findViewById(IdRes.weather_day_1);
        dayLabels[1] = (TextView) view.findViewById(IdRes.weather_day_2);
        dayLabels[2] = (TextView) view.findViewById(IdRes.weather_day_3);
        dayLabels[3] = (TextView) view.findViewById(IdRes.weather_day_4);
        dayLabels[4] = (TextView) view.findViewById(IdRes.weather_day_5);
        dayLabels[5] = (TextView) view.findViewById(IdRes.weather_day_6);
        dayLabels[6] = (TextView) view.findViewById(IdRes.weather_day_7);

        // Tag values 0 to 6 match the dayIcons indices that selectDay shows and hides.
        for (int i = 0; i < dayLabels.length; i++) {
            dayLabels[i].setOnClickListener(this);
            dayLabels[i].setTag(i);
        }

        // Filled here so days is non-null before onViewCreated or any tab or map update reads it.
        loadDayList();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops refresh callbacks while paused, and closes the panel so the map shows again on
        // return.
        Application.getDataManager().removeListener(this, "weather_temperature");
        if (weatherMap != null && detailLayout != null) {
            detailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Application.getDataManager().addListener(this, "weather_temperature", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Queried again so that rows stored since onCreateView appear in the day list.
        loadDayList();

        // Without a map the tabs are shown at once. With a map only the temperatures are drawn,
        // and the tabs wait for a button press.
        if (weatherMap == null) {
            populateDayTabs();
        } else {
            applyWeatherData(null);
        }
    }

    public final void populateDayTabs() {

        // Tab i reuses the i-th child of this container, so the container needs at least as many
        // children as days has entries.
        ViewGroup container = detailLayout.findViewById(IdRes.weather_map_detail_days);

        for (int i = 0; i < days.size(); i++) {

            String dateValue = days.get(i).getValue("sort");
            // Pattern E gives the abbreviated weekday name of the stored date as the tab caption.
            String caption = DateUtils.format(dateValue, "E", false);
            TextView tab = (TextView)container.getChildAt(i);
            tab.setText(caption);
            // Tab 0 is styled as selected so it matches the selectDay(0) call below.
            tab.setTextAppearance(layoutInflater.getContext(), i == 0 ? StyleRes.day_tab_selected : StyleRes.day_tab);
            tab.setBackgroundResource(i == 0 ? SelectorDrawables.day_tab_selected : SelectorDrawables.day_tab);
        }

        selectDay(0);
        // On tablets, tabs rebuilt here are tracked only when pageId equals the rbb region string
        // id.
        if (getActivity() != null && ActivityChecker.isTablet(getActivity()) && this.pageId == StringRes.weather_map_rbb) {
            trackWeatherView();
        }
    }

    public final void showForecastForDay() {

        // Needs a chosen day, a live view and an activity. If any is missing the whole update is
        // skipped and the table stays as it was.
        if (this.selectedDay == null || getView() == null || getActivity() == null) {
            return;
        }

        // The tab-only layout has a big header with the full weekday; the map layout has a shorter
        // one.
        if (this.weatherMap == null) {
            ((TextView)getView().findViewById(IdRes.weather_map_header_big)).setText(DateUtils.format(this.selectedDay, "EEEE | dd.MM.yyyy", false));
        } else {
            ((TextView)getView().findViewById(IdRes.weather_map_header)).setText(DateUtils.format(this.selectedDay, "EEE dd.MM.yyyy", false));
        }
        if (!ActivityChecker.isTablet(getActivity())) {
            trackWeatherView();
        }

        // Cleared first so rows from the previously selected day do not remain.
        forecastTable.removeAllViews();

        // Fetches the rows for the selected date and this page's region, ordered by k2, which is
        // the name shown in each row.
        List<WeatherTemperatureDataObject> data = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='temp' AND sort='" + this.selectedDay + "' AND k1 = '" + layoutInflater.getContext().getString(pageId) + "' ORDER BY k2", WeatherTemperatureDataObject.class);

        for (WeatherTemperatureDataObject o : data) {
            View dataRow = layoutInflater.inflate(LayoutRes.table_row_weather_map, forecastTable, false);

            // An i1 value of 1 (compared ignoring case) adds a trailing asterisk to the name.
            if (StringUtils.isNotEmpty(o.getI1()) && o.getI1().equalsIgnoreCase("1")) {
                ((TextView)dataRow.findViewById(IdRes.table_row_weather_map_name)).setText(o.getK2() + "*");
            } else {
                ((TextView)dataRow.findViewById(IdRes.table_row_weather_map_name)).setText(o.getK2());
            }
            ((ImageView)dataRow.findViewById(IdRes.table_row_weather_icon)).setImageResource(o.getIconResourceId(layoutInflater.getContext()));
            ((TextView)dataRow.findViewById(IdRes.table_row_weather_temperature)).setText(getString(StringRes.weather_temp_format, o.getTemperatureMax()));
            ((TextView)dataRow.findViewById(IdRes.table_row_weather_tempmin)).setText(getString(StringRes.weather_temp_format, o.getTemperatureMin()));
            ((TextView)dataRow.findViewById(IdRes.table_row_weather_water)).setText(getString(StringRes.weather_rainfall_format, o.getBrollability()));
            ((TextView)dataRow.findViewById(IdRes.table_row_weather_wind)).setText(getString(StringRes.weather_wind_format, o.getWindSpeed()));

            forecastTable.addView(dataRow);

        }
    }

    public final void applyWeatherData(final DataResult<WeatherTemperatureDataObject> results) {
        // There is nothing to draw when the call has no result and no days are known, as on first
        // view creation with an empty store.
        if (results == null && (this.days == null || this.days.isEmpty())) {
            return;
        }

        // A NEW result can add or drop dates, so the day list is rebuilt before its first entry is
        // read.
        if (results != null && DataResult.Status.NEW.equals(results.getStatus())) {
            loadDayList();
        }

        // Tab-only layouts have no map to update; onDataRefresh rebuilds their tabs instead.
        if (this.weatherMap == null) {
            return;
        }

        if (!this.days.isEmpty()) {

            // Fetches temperatures for the earliest date only, for this page's region.
            List<WeatherTemperatureDataObject> data = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='temp' AND sort='" + this.days.get(0).getValue("sort") + "' AND k1 = '" + layoutInflater.getContext().getString(pageId) + "'", WeatherTemperatureDataObject.class);
            // the Brandenburg map also shows the Berlin value
            if (pageId == StringRes.weather_map_brandenburg) {
                // The rows are ordered by sort, so element 0 is the earliest Tempelhof row. Its k2
                // is overwritten so the map point is labelled Berlin.
                List<WeatherTemperatureDataObject> berlinData = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='temp' AND k1 = 'Berlin' AND k2='Tempelhof' ORDER BY sort", WeatherTemperatureDataObject.class);
                if (berlinData != null && !berlinData.isEmpty()) {
                    berlinData.get(0).setK2("Berlin");
                    data.add(berlinData.get(0));
                }
            }

            weatherMap.updateTemperatures(data);
        }
    }

    @Override
    public void onDataRefresh(final String typ, final DataResult<WeatherTemperatureDataObject> results) {
        // Without an activity there is no UI thread to post to, so the refresh is dropped.
        if (getActivity() == null) return;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The view may be destroyed between posting and running; returning here keeps the
                // task away from released views.
                if (getView() == null) {
                    Log.d(TAG, "return in onDataRefresh as view is destroyed");
                    return;
                }

                // Results with any other status are ignored, so only NEW results redraw.
                if (DataResult.Status.NEW.equals(results.getStatus())) {
                    if (weatherMap == null) {
                        loadDayList();
                        populateDayTabs();
                    } else {
                        applyWeatherData(results);
                    }
                }
            }
        });
    }

    public final void loadDayList() {
        // The dates are distinct across all regions and not filtered by k1, so every page uses the
        // same day list.
        days = Application.getDataManager().query("db", "SELECT DISTINCT sort FROM data WHERE typ='weather' AND subtyp='temp' ORDER BY sort", DataObject.class);
    }

    public final void selectDay(int index) {

        if (getActivity() != null) {

            // Loops over all seven label slots no matter how many days exist; only the selected
            // index shows its icon.
            for (int i = 0; i < dayLabels.length; i++) {
                dayIcons[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
                dayLabels[i].setTextAppearance(getActivity(), i == index ? StyleRes.day_tab_selected : StyleRes.day_tab);
                dayLabels[i].setBackgroundResource(i == index ? SelectorDrawables.day_tab_selected : SelectorDrawables.day_tab);
            }
        }

        // An index past the end of days leaves selectedDay and the table unchanged while still
        // restyling the tabs. For example, tapping tab 6 when only 4 dates exist does this.
        if (this.days != null && index < this.days.size()) {
            this.selectedDay = this.days.get(index).getValue("sort");
            showForecastForDay();
        }
    }

    public void trackWeatherView() {
        // Tracks when the fragment is the visible page, and on tablets even when it is not.
        if (getActivity() == null || (!getUserVisibleHint() && !ActivityChecker.isTablet(getActivity()))) {
            return;
        }

        String day = DateUtils.format(selectedDay, "EEEE", false);

        // If the selected day formats to a weekday name W, the page is tracked as title and
        // title::W. An empty format result falls back to the plain Wetter section.
        if (!day.isEmpty()) {
            String title = "Wetter::" + getString(pageId);
            Application.getTrackingHelper().trackPage(title, title + "::" + day);
        } else {
            String title = "Wetter::" + getString(pageId);
            Application.getTrackingHelper().trackPage("Wetter", title);
        }
    }
}
