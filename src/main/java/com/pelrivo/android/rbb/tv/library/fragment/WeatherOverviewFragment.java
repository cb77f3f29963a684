/*
 * Shows a Berlin Tempelhof weather summary: full details for the earliest entry, short previews
 * for up to three later entries, and the text stored under Heute. Two inner listeners are created
 * in onCreate, registered in onResume and removed in onPause, so data updates redraw only while
 * the fragment is resumed. Each listener moves to the UI thread and reruns its matching update
 * method. onViewCreated draws once from stored data so the screen is filled before any refresh
 * arrives, and the two buttons track a page and hand navigation to MainActivity.
 */
package com.pelrivo.android.rbb.tv.library.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.WeatherTemperatureDataObject;
import com.pelrivo.android.rbb.tv.library.data.WeatherTextDataObject;

import java.util.List;

import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.StringRes;

public class WeatherOverviewFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = WeatherOverviewFragment.class.getSimpleName();
    /**
     * Kept from onCreateView to supply the context for icon resource lookups.
     */
    public LayoutInflater layoutInflater = null;

    /**
     * removeListener must receive the same instances that addListener got, so they are created
     * once per fragment in onCreate rather than on each resume.
     */
    public WeatherTemperatureDataListener temperatureListener = null;
    public WeatherTextDataListener textListener = null;

    public static WeatherOverviewFragment newInstance(Fragment parent) {
        return new WeatherOverviewFragment();
    }

    @Override
    public void onClick(View v) {
        // Both branches cast the activity to MainActivity, so this fragment needs that host.
        if (getActivity() != null) {
            int viewId = v.getId();

            if (viewId == IdRes.weather_overview_water) {
                // The two buttons both call showTabDetails with tab 1. They differ only in passing
                // an empty DataObject or null.
                Application.getTrackingHelper().trackPage("Wetter", "Biowetter");
                ((MainActivity)getActivity()).showTabDetails(1, new DataObject());
            } else if (viewId == IdRes.weather_overview_develop) {
                Application.getTrackingHelper().trackPage("Wetter", "Aussichten");
                ((MainActivity)getActivity()).showTabDetails(1, null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        temperatureListener = new WeatherTemperatureDataListener();
        textListener = new WeatherTextDataListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.layoutInflater = inflater;

        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutRes.fragment_weather_overview, container, false);
        view.findViewById(IdRes.weather_overview_develop).setOnClickListener(this);
        view.findViewById(IdRes.weather_overview_water).setOnClickListener(this);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.getDataManager().removeListener(temperatureListener, "weather_temperature");
        Application.getDataManager().removeListener(textListener, "weather_text");
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getDataManager().addListener(temperatureListener, "weather_temperature", true);
        Application.getDataManager().addListener(textListener, "weather_text", true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the views from stored data right away; the listeners registered in onResume handle
        // later changes.
        updateTemperatureViews();
        updateTextViews();
    }

    public final void updateTemperatureViews() {

        // The rows are ordered by sort, so element 0 is the earliest Tempelhof row and the later
        // elements are the following dates.
        List<WeatherTemperatureDataObject> list = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='temp' AND k1 = 'Berlin' AND k2='Tempelhof' ORDER BY sort", WeatherTemperatureDataObject.class);

        // With no rows or no view, the layout keeps its previous contents.
        if (getView() != null && list != null && !list.isEmpty()) {
            ((ImageView)getView().findViewById(IdRes.weather_overview_icon1)).setImageResource(list.get(0).getIconResourceId(layoutInflater.getContext()));
            ((TextView)getView().findViewById(IdRes.weather_overview_temp1)).setText(getString(StringRes.weather_temp_format, list.get(0).getTemperatureMax()));
            ((TextView)getView().findViewById(IdRes.weather_overview_tempmin1)).setText(getString(StringRes.weather_temp_format, list.get(0).getTemperatureMin()));
            ((TextView)getView().findViewById(IdRes.weather_overview_wind1)).setText(getString(StringRes.weather_wind_format, list.get(0).getWindSpeed()));
            ((TextView)getView().findViewById(IdRes.weather_overview_water1)).setText(getString(StringRes.weather_rainfall_format, list.get(0).getBrollability()));


            // Slots 2 to 4 show only the icon, the weekday and the temperatures, using the text
            // temperature format. With two rows, for example, only slot 2 is filled and slots 3
            // and 4 keep what the layout already shows.
            if (list.size() > 1) {
                ((ImageView)getView().findViewById(IdRes.weather_overview_icon2)).setImageResource(list.get(1).getIconResourceId(layoutInflater.getContext()));
                ((TextView)getView().findViewById(IdRes.weather_overview_day2)).setText(list.get(1).getDayOfWeek());
                ((TextView)getView().findViewById(IdRes.weather_overview_temp2)).setText(getString(StringRes.weather_text_temp_format, list.get(1).getTemperatureMax()));
                ((TextView)getView().findViewById(IdRes.weather_overview_tempmin2)).setText(getString(StringRes.weather_text_temp_format, list.get(1).getTemperatureMin()));
            }


            if (list.size() > 2) {
                ((ImageView)getView().findViewById(IdRes.weather_overview_icon3)).setImageResource(list.get(2).getIconResourceId(layoutInflater.getContext()));
                ((TextView)getView().findViewById(IdRes.weather_overview_day3)).setText(list.get(2).getDayOfWeek());
                ((TextView)getView().findViewById(IdRes.weather_overview_temp3)).setText(getString(StringRes.weather_text_temp_format, list.get(2).getTemperatureMax()));
                ((TextView)getView().findViewById(IdRes.weather_overview_tempmin3)).setText(getString(StringRes.weather_text_temp_format, list.get(2).getTemperatureMin()));
            }


            if (list.size() > 3) {
                ((ImageView)getView().findViewById(IdRes.weather_overview_icon4)).setImageResource(list.get(3).getIconResourceId(layoutInflater.getContext()));
                ((TextView)getView().findViewById(IdRes.weather_overview_day4)).setText(list.get(3).getDayOfWeek());
                ((TextView)getView().findViewById(IdRes.weather_overview_temp4)).setText(getString(StringRes.weather_text_temp_format, list.get(3).getTemperatureMax()));
                ((TextView)getView().findViewById(IdRes.weather_overview_tempmin4)).setText(getString(StringRes.weather_text_temp_format, list.get(3).getTemperatureMin()));
            }
        }
    }

    public final void updateTextViews() {

        // Only rows with k1 Heute match, and only the first of them is used.
        List<WeatherTextDataObject> list = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='text' AND k1 = 'Heute'", WeatherTextDataObject.class);

        // The header shows the row's k1, which the query fixes to Heute, and the body shows its
        // description.
        if (getView() != null && list != null && !list.isEmpty()) {
            ((TextView)getView().findViewById(IdRes.top_weather_informations_overview)).setText(list.get(0).getK1());
            ((TextView)getView().findViewById(IdRes.weather_overview)).setText(list.get(0).getDescription());
        }
    }

    /**
     * An inner, non-static class, so it can reach the fragment's getActivity, getView and update
     * methods.
     */
    public class WeatherTemperatureDataListener implements DataSource2.DataListener<WeatherTemperatureDataObject> {

        @Override
        public void onDataRefresh(final String typ, final DataResult<WeatherTemperatureDataObject> results) {
            // Without an activity the refresh is dropped; the next onViewCreated redraws from
            // stored data.
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The view may be gone by the time the posted task runs. Unlike the map
                    // fragment, any status triggers a redraw, not only NEW.
                    if (getView() == null) {
                        Log.d(TAG, "return in onDataRefresh as view is destroyed");
                        return;
                    }

                    updateTemperatureViews();
                }
            });
        }
    }

    /**
     * Works like the temperature listener but reruns updateTextViews for weather_text updates.
     */
    public class WeatherTextDataListener implements DataSource2.DataListener<WeatherTextDataObject> {

        @Override
        public void onDataRefresh(final String typ, final DataResult<WeatherTextDataObject> results) {
            if (getActivity() == null) return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getView() == null) {
                        Log.d(TAG, "return in onDataRefresh as view is destroyed");
                        return;
                    }

                    updateTextViews();
                }
            });
        }
    }
}
