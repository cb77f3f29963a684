/*
 * Robolectric tests of the weather tab: a pager whose pages are an overview text with the next
 * days' values and a map of area temperatures with a per-day table, plus a forecast list opened
 * from the overview. setUp launches the main screen and selects the weather tab; page finds a
 * pager page by the tag the pager adapter gives it and waits for its view, because pages are built
 * only when needed.
 */
package com.pelrivo.android.rbb.tv.library.activity;

import static org.junit.Assert.*;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.library.fragment.WeatherDataListFragment;
import com.pelrivo.android.rbb.tv.library.fragment.WeatherMapFragment;
import com.pelrivo.android.rbb.tv.library.widget.util.WeatherMap;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DataResult;
import unnamed.IdRes;
import unnamed.ListItem;
import unnamed.StringRes;
import unnamed.WeatherFragment;
import unnamed.WeatherTemperatureItem;

@RunWith(RobolectricTestRunner.class)
public class WeatherTabTest {

    MainActivity main;
    WeatherFragment weather;

    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        main = MainScreenTest.launch();
        main.tabHost.setCurrentTabByTag("weather");
        weather = (WeatherFragment) main.tabManager.getCurrentFragment();
    }

    View page(int position) throws Exception {
        // Waits for both the page fragment and its view, since the fragment can exist before its
        // view is created.
        TestBackend.await(() -> page(weather, position) != null && page(weather, position).getView() != null);
        return page(weather, position).getView();
    }

    static androidx.fragment.app.Fragment page(WeatherFragment weather, int position) {
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
        // position, so this finds a page without a reference held by WeatherFragment.
        return weather.getChildFragmentManager().findFragmentByTag("android:switcher:" + weather.pager.getId() + ":" + position);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewShowsTodaysTextAndTheNextDays() throws Exception {
        View overview = page(0);
        // Waits for temp3 to be non-empty before reading the overview fields.
        TestBackend.await(() -> text(overview, IdRes.weather_overview_temp3).length() > 0);
        assertEquals("Wolkig, am Abend Regen. Höchstwerte um 5 Grad.", text(overview, IdRes.weather_overview));
        // Today's values carry a unit after a space, "5 °C" and "20 %", while the next days show a
        // bare degree sign, "6°" and "7°".
        assertEquals("5 °C", text(overview, IdRes.weather_overview_temp1));
        assertEquals("20 %", text(overview, IdRes.weather_overview_water1));
        assertEquals("6°", text(overview, IdRes.weather_overview_temp2));
        assertEquals("7°", text(overview, IdRes.weather_overview_temp3));
    }

    @Test
    public void mapPlacesEachAreasTemperaturesAndDayTabsSwitchTheTable() throws Exception {
        // Selecting the rbb map entry brings up pager page 1.
        weather.selectItem(StringRes.weather_map_rbb);
        View map = page(1);
        WeatherMap weatherMap = (WeatherMap) map.findViewById(IdRes.weather_map);
        // Each area is a LinearLayout tagged with its sub-area; its child with id 2 is expected to
        // read "5°" and its child with id 3 "1°" for Tempelhof.
        TestBackend.await(() -> ((TextView) weatherMap.findViewWithTag(WeatherMap.BerlinSubArea.TEMPELHOF).findViewById(2)).getText().length() > 0);
        LinearLayout tempelhof = (LinearLayout) weatherMap.findViewWithTag(WeatherMap.BerlinSubArea.TEMPELHOF);
        assertEquals("5°", ((TextView) tempelhof.findViewById(2)).getText().toString());
        assertEquals("1°", ((TextView) tempelhof.findViewById(3)).getText().toString());
        assertEquals("4°", ((TextView) ((LinearLayout) weatherMap.findViewWithTag(WeatherMap.BerlinSubArea.MARZAHN)).findViewById(2)).getText().toString());

        // The map button switches to the table, and day 2 fills it with that day's values per
        // area.
        map.findViewById(IdRes.weather_map_button).performClick();
        map.findViewById(IdRes.weather_day_2).performClick();
        TableLayout table = (TableLayout) map.findViewById(IdRes.weather_map_table);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            // Each row joins name, temperature and water with spaces, for example "Tempelhof* 6 °C
            // 30 %".
            rows.add(text(row, IdRes.table_row_weather_map_name) + " " + text(row, IdRes.table_row_weather_temperature) + " " + text(row, IdRes.table_row_weather_water));
        }
        // rows.toString is the failure message, so a miss lists every row.
        assertTrue(rows.toString(), rows.contains("Tempelhof* 6 °C 30 %"));
        // onBackPressed returning true means the map page handled back itself.
        assertTrue(((WeatherMapFragment) page(weather, 1)).onBackPressed());
    }

    @Test
    public void overviewOpensForecastListAndItsButtonReturns() throws Exception {
        page(0).findViewById(IdRes.weather_overview_develop).performClick();
        WeatherDataListFragment list = (WeatherDataListFragment) main.tabManager.getCurrentFragment();
        TestBackend.await(() -> list.items != null && list.items.size() > 5);
        int temperatures = 0;
        for (ListItem item : list.items) {
            if (item instanceof WeatherTemperatureItem) temperatures++;
        }
        // Exactly three temperature rows among more than five items.
        assertEquals(3, temperatures);
        list.actionButton.performClick();
        // The action button returns the tab to the same WeatherFragment instance.
        assertSame(weather, main.tabManager.getCurrentFragment());

        // a refresh dispatched before the list left its activity is dropped
        main.getSupportFragmentManager().beginTransaction().remove(list).commitNow();
        // No assertion follows: the test passes as long as this late onDataRefresh returns without
        // throwing.
        list.textListener.onDataRefresh("weather_text", new DataResult<>(DataResult.Status.NEW));
    }
}
