/*
 * Shows a sidebar with two news teasers and a two-page pager of weather maps. News rows are read
 * from the data manager when the view is created and again whenever the news listener reports NEW
 * data. A main-looper handler moves currentPage back and forth every five seconds and redraws the
 * teasers. The weather pages are WeatherMapFragment children, and updateWeatherView finds them by
 * the pager's fragment tags and tells both to load the same date. Listeners and the slide loop are
 * attached in onResume and detached in onPause, and listener callbacks are posted to the UI thread
 * and dropped once the view is gone.
 */
package com.pelrivo.android.rbb.tv.library.fragment.landscape;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.landscape.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;
import com.pelrivo.android.rbb.tv.library.data.WeatherTemperatureDataObject;
import com.pelrivo.android.rbb.tv.library.widget.util.WeatherMap;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.IdRes;
import unnamed.LayoutRes;
import androidx.core.content.ContextCompat;
import unnamed.StringRes;
import androidx.fragment.app.FragmentPagerAdapter;

public class SidebarFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = SidebarFragment.class.getSimpleName();

    public NewsDataListener newsListener = null;

    public WeatherDataListener weatherListener = null;

    /**
     * Cached news rows, null until onCreateView and replaced by updateNewsView when NEW data
     * arrives.
     */
    public List<DTCDataObject> newsItems = null;

    /**
     * Distinct sort values of the stored temperature rows in ascending order, of which only the
     * first is used.
     */
    public List<DataObject> weatherItems = null;

    public ViewPager viewPager = null;

    /**
     * Direction of the news slide: true counts currentPage up, false counts it down.
     */
    public boolean forward = true;

    /**
     * Lowest page the backward slide returns to, 0 or 1 as set by setStartPage.
     */
    public int startPage = 0;

    /**
     * Index of the news item in the first slot before it is clamped to the list end; it starts at
     * 1, so the second item is shown first.
     */
    public int currentPage = 1;

    /**
     * Each message with what 1 steps the slide once and queues the next one 5000 ms later, so one
     * message keeps the loop running until onPause removes it. For example, with 4 items and
     * startPage 0 the turning point is min(5, 3) = 3, so currentPage runs 1, 2, 3, then 2, 1, 0,
     * then climbs again.
     */
    public Handler slideHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "slide news");
            if (forward) {
                // With no list yet the forward step changes nothing, so the page holds.
                if (newsItems != null) {
                    currentPage++;
                    if(currentPage >= Math.min(5,newsItems.size() - 1)) {
                        forward = false;
                    }
                }
            } else {
                currentPage--;
                if (currentPage <= startPage) {
                    forward = true;
                }
            }
            updateNewsView(null);
            slideHandler.sendEmptyMessageDelayed(1,5000);
        }
    };

    /**
     * Replaces weatherItems with a fresh query result; it is called on view creation and on NEW
     * weather data.
     */
    public final void loadWeatherItems() {
        weatherItems = Application.getDataManager().query("db", "SELECT DISTINCT sort FROM data WHERE typ='weather' AND subtyp='temp' ORDER BY sort", DataObject.class);
    }

    /**
     * Sets where the backward slide stops and redraws at once, leaving currentPage as it is.
     */
    public void setStartPage(boolean setFirstPage) {
        startPage = setFirstPage ? 1 : 0;
        updateNewsView(null);
    }

    @Override
    public void onClick(View v) {
        DTCDataObject newsDetails = null;
        // The first-slot views open the item shown there and the second title the one after it,
        // as updateNewsView shows them.
        int shown = newsItems == null ? 0 : Math.min(currentPage, newsItems.size() - 1);
        // Both first-slot views resolve to the same item.
        if (v.getId() == IdRes.sidebar_news_1_container || v.getId() == IdRes.sidebar_news_1_title) {
            if (newsItems != null && !newsItems.isEmpty()) {
                newsDetails = newsItems.get(shown);
            }
        } else if (v.getId() == IdRes.sidebar_news_2_title) {
            // This branch needs an item after the shown one: with 3 items and currentPage 5, shown
            // is 2, so newsDetails stays null.
            if (newsItems != null && newsItems.size() > shown + 1) {
                newsDetails = newsItems.get(shown + 1);
            }
        }
        // A null newsDetails, as for sidebar_news_more or a missing item, only switches to the
        // news tab; otherwise the item's details open as well.
        if (newsDetails == null && getActivity() != null) {
            ((MainActivity)getActivity()).selectTabInMenu("news");
        } else if (getActivity() != null) {
            ((MainActivity)getActivity()).selectTabInMenu("news");
            ((MainActivity)getActivity()).showTabDetails(1,newsDetails);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newsListener = new NewsDataListener();
        weatherListener = new WeatherDataListener();

        // The slide state is reset on each creation, so a recreated fragment starts again at page
        // 1 going forward.
        forward = true;
        startPage = 0;
        currentPage = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_sidebar, container, false);

        viewPager = (ViewPager)view.findViewById(IdRes.sidebar_weather_pager);
        // The pages are WeatherMapFragment instances held by the child fragment manager, which
        // updateWeatherView later looks up by tag.
        viewPager.setAdapter(new SidebarPagerAdapter(getChildFragmentManager()));
        CirclePageIndicator circlePageIndicator = (CirclePageIndicator)view.findViewById(IdRes.sidebar_weather_circles);
        circlePageIndicator.setViewPager(viewPager);
        circlePageIndicator.setSnap(true);

        // All four news views share onClick, which tells them apart by id.
        view.findViewById(IdRes.sidebar_news_1_container).setOnClickListener(this);
        view.findViewById(IdRes.sidebar_news_1_title).setOnClickListener(this);
        view.findViewById(IdRes.sidebar_news_2_title).setOnClickListener(this);
        view.findViewById(IdRes.sidebar_news_more).setOnClickListener(this);

        // Cached data is read here, before the listeners attach in onResume, so onViewCreated can
        // draw at once.
        newsItems = Application.getDataManager().getData("news", DTCDataObject.class);
        loadWeatherItems();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listeners stops refreshes from reaching a paused fragment, and dropping the
        // pending message stops the slide loop.
        Application.getDataManager().removeListener(newsListener, "news");
        Application.getDataManager().removeListener(weatherListener, "weather_temperature");
        slideHandler.removeMessages(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getDataManager().addListener(newsListener, "news", true);
        Application.getDataManager().addListener(weatherListener, "weather_temperature", true);
        // Clearing first leaves a single queued message, so resuming never starts a second loop.
        slideHandler.removeMessages(1);
        slideHandler.sendEmptyMessageDelayed(1,5000);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateNewsView(null);
    }

    /**
     * A null results redraws from the cached list at currentPage. A result with NEW status reloads
     * the list first, and any other status only redraws. It returns at once when no result is
     * passed and the list is empty.
     */
    public final void updateNewsView(DataResult<DTCDataObject> results) {
        if (results == null && (newsItems == null || newsItems.isEmpty())) {
            return;
        }

        if (results != null && DataResult.Status.NEW.equals(results.getStatus())) {
            newsItems = Application.getDataManager().getData("news", DTCDataObject.class);
        }

        if (newsItems != null && !newsItems.isEmpty()) {
            // Clamps to the last item: with 2 items and currentPage 3, the first slot shows index
            // 1.
            int currentNewsIndex = Math.min(currentPage, newsItems.size() - 1);
            // Views are touched only while the fragment is attached to an activity and its view
            // exists.
            if (getActivity() != null && getView() != null) {
                Application.getInstance().getImageLoader().load(newsItems.get(currentNewsIndex).getPicUrl(getActivity()))
                        .placeholder(ContextCompat.getDrawable(getActivity(), Application.getResourceHelper().getPlaceholderImage()))
                        .error(ContextCompat.getDrawable(getActivity(), Application.getResourceHelper().getPlaceholderImage()))
                        .into((ImageView) getView().findViewById(IdRes.sidebar_news_1_image));
                ((TextView)getView().findViewById(IdRes.sidebar_news_1_title)).setText(newsItems.get(currentNewsIndex).getTitle());
                // The second title shows the next item only if one exists; otherwise it keeps the
                // text it had.
                if (newsItems.size() > 1 && newsItems.size() > (currentNewsIndex + 1)) {
                    ((TextView)getView().findViewById(IdRes.sidebar_news_2_title)).setText(newsItems.get(currentNewsIndex+1).getTitle());
                }
            }
        }
    }

    /**
     * Uses the same null and NEW handling as updateNewsView, applied to the weather pages.
     */
    public final void updateWeatherView(DataResult<WeatherTemperatureDataObject> results) {
        if (results == null && (weatherItems == null || weatherItems.isEmpty())) {
            return;
        }

        if (results != null && DataResult.Status.NEW.equals(results.getStatus())) {
            loadWeatherItems();
        }

        if (!weatherItems.isEmpty()) {
            // Because loadWeatherItems orders by sort, the first row holds the lowest sort value,
            // and both maps load that same date.
            String dateString = weatherItems.get(0).getValue("sort");
            // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so
            // these lookups find positions 0 and 1; nothing loads until both pages exist.
            WeatherMapFragment leftFragment = (WeatherMapFragment)getChildFragmentManager().findFragmentByTag("android:switcher:"+viewPager.getId()+":0");
            WeatherMapFragment rightFragment = (WeatherMapFragment)getChildFragmentManager().findFragmentByTag("android:switcher:"+viewPager.getId()+":1");
            if (leftFragment != null && rightFragment != null) {
                leftFragment.loadMap(dateString);
                rightFragment.loadMap(dateString);
            }
        }
    }

    /**
     * Passes news refreshes to updateNewsView on the UI thread.
     */
    public class NewsDataListener implements DataSource2.DataListener<DTCDataObject> {

        @Override
        public void onDataRefresh(final String typ, final DataResult<DTCDataObject> results) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after the view is destroyed are skipped.
                        if (getView() == null) {
                            Log.d(TAG, "return in onDataRefresh as view is destroyed");
                            return;
                        }
                        updateNewsView(results);
                    }
                });
            }
        }
    }

    public class WeatherDataListener implements DataSource2.DataListener<WeatherTemperatureDataObject>{

        @Override
        public void onDataRefresh(final String typ, final DataResult<WeatherTemperatureDataObject> results) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The check is needed because updateWeatherView uses viewPager and the
                        // child pages of the live view.
                        if (getView() == null) {
                            Log.d(TAG, "return in onDataRefresh as view is destroyed");
                            return;
                        }
                        updateWeatherView(results);
                    }
                });
            }
        }
    }

    /**
     * Always two weather pages. getItem runs only when the child fragment manager holds no page
     * under that position's tag.
     */
    public class SidebarPagerAdapter extends FragmentPagerAdapter {

        public SidebarPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE reports every page as changed when notifyDataSetChanged is called.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            int mapId;
            // The order depends on the channel code. For "Abendschau", page 0 is Germany and page
            // 1 is Berlin-Brandenburg. For any other code, page 0 is Berlin-Brandenburg and page 1
            // is Germany.
            if ("Abendschau".equals(getString(StringRes.channel_tv_code)) ? position != 0 : position == 0) {
                mapId = StringRes.weather_map_berlin_brandenburg;
            } else {
                mapId = StringRes.weather_map_germany;
            }
            return WeatherMapFragment.newInstance(mapId);
        }
    }

    /**
     * One weather map page, keyed by a string resource id whose text is also the k1 value it
     * queries.
     */
    public static class WeatherMapFragment extends Fragment implements View.OnClickListener {

        /**
         * The string resource id, restored from the arguments in onCreate, or 0 when there are
         * none.
         */
        public int mapId;

        public WeatherMap map;

        public static WeatherMapFragment newInstance(int mapId) {
            WeatherMapFragment fragment = new WeatherMapFragment();
            Bundle args = new Bundle();
            // Stored as a boxed Integer, which getInt in onCreate reads back.
            args.putSerializable("mapId", mapId);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Needs map from onCreateView and an attached activity; without an activity nothing loads.
         * It queries the rows for this region text and date, both quoted by sqlEscapeString.
         */
        public void loadMap(String dateString) {
            if (getActivity() != null) {
                List<WeatherTemperatureDataObject> tmpTemps = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='temp' AND sort=" + DatabaseUtils.sqlEscapeString(String.valueOf(dateString)) + " AND k1 = " + DatabaseUtils.sqlEscapeString(getActivity().getString(mapId)), WeatherTemperatureDataObject.class);
                // The Berlin-Brandenburg map also gets the Tempelhof row with the lowest sort
                // value, relabelled in k2 as Berlin and appended to the list.
                if (mapId == StringRes.weather_map_berlin_brandenburg) {
                    List<WeatherTemperatureDataObject> berlinTemps = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='temp' AND k1 = 'Berlin' AND k2='Tempelhof' ORDER BY sort", WeatherTemperatureDataObject.class);
                    if (berlinTemps != null && !berlinTemps.isEmpty()) {
                        WeatherTemperatureDataObject berlinTemp = berlinTemps.get(0);
                        berlinTemp.setK2("Berlin");
                        tmpTemps.add(berlinTemp);
                    }
                }
                map.updateTemperatures(tmpTemps);
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == IdRes.weather_map_details_button && getActivity() != null) {
                ((MainActivity)getActivity()).selectWeather(mapId);
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mapId = getArguments() == null ? 0 : getArguments().getInt("mapId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            map = new WeatherMap(getActivity());
            // configure() draws the map into the view with this id.
            ImageView mapImage = new ImageView(getActivity());
            mapImage.setId(IdRes.weather_map_image);
            map.addView(mapImage, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // The details button lies over the image at full size and centred; its clicks open the
            // weather section for mapId.
            ImageView weatherMapDetailsButton = new ImageView(getActivity());
            weatherMapDetailsButton.setId(IdRes.weather_map_details_button);
            map.addView(weatherMapDetailsButton, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            weatherMapDetailsButton.setOnClickListener(this);
            ((RelativeLayout.LayoutParams)weatherMapDetailsButton.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
            return map;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            map.configure(true,mapId,WeatherMapFragment.this);
            // Data stored before this page existed is shown now.
            ((SidebarFragment) getParentFragment()).updateWeatherView(null);
        }
    }
}
