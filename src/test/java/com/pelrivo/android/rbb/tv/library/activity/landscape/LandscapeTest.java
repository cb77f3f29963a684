/*
 * Robolectric tests of the landscape tablet layout, where a menu list stands in for the tab bar, a
 * detail area shows the tab's fragment and a sidebar shows news and weather map pages. setUp
 * repeats the splash-to-main launch itself, waiting instead for nine menu rows and a current
 * fragment. The tests cover menu selection, paging the shows tab by day, the scroller toggle,
 * sidebar links into tabs, sidebar maps filled from stored data and the moderator picture
 * fallback.
 */
package com.pelrivo.android.rbb.tv.library.activity.landscape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.abendschau.activity.SplashActivity;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.fragment.DTCDetailFragment;
import com.pelrivo.android.rbb.tv.library.fragment.TrafficFragment;
import com.pelrivo.android.rbb.tv.library.fragment.landscape.DTCDTFragmentLandscape;
import com.pelrivo.android.rbb.tv.library.fragment.landscape.DTCFragmentLandscape;
import com.pelrivo.android.rbb.tv.library.fragment.landscape.SidebarFragment;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.DataResult;
import unnamed.IdRes;
import unnamed.StringRes;
import unnamed.WeatherFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class LandscapeTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must start MainActivity in this layout as well.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestBackend.await(() -> main.mainMenu.items != null && main.mainMenu.items.size() == 9 && main.tabManager.getCurrentFragment() != null);
    }

    @Test
    public void menuHasOneRowPerTabAndTheFirstTabShowsInTheDetailArea() throws Exception {
        assertEquals("start", main.tabManager.getCurrentTag());
        assertTrue(main.tabManager.getCurrentFragment() instanceof DTCFragmentLandscape);
        // The start tab's fragment is the landscape variant, with category "dtc_start".
        assertEquals("dtc_start", ((DTCFragmentLandscape) main.tabManager.getCurrentFragment()).category);

        ListView menu = main.mainMenu.getListView();
        // Row 5 follows the tab order start, news, shows, landschleicher, weather, traffic, so it
        // selects traffic; the menu then holds that row as selectedItem.
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        assertEquals("traffic", main.tabManager.getCurrentTag());
        assertTrue(main.tabManager.getCurrentFragment() instanceof TrafficFragment);
        assertSame(main.mainMenu.items.get(5), main.mainMenu.selectedItem);
    }

    @Test
    public void showsTabPagesByDayUntilItsDaysAreGone() throws Exception {
        main.selectTab("shows");
        DTCDTFragmentLandscape shows = (DTCDTFragmentLandscape) main.tabManager.getCurrentFragment();
        // Waits for three days in sortList; the date view shows one day and btnPrevious moves it
        // one day back.
        TestBackend.await(() -> shows.sortList != null && shows.sortList.size() == 3);
        assertEquals("Wed 17.12.2025", shows.dateView.getText().toString());
        shows.getView().findViewById(IdRes.btnPrevious).performClick();
        assertEquals("Tue 16.12.2025", shows.dateView.getText().toString());

        // every day's rows are gone when the next update arrives
        Application.getDataManager().db.delete("data", Map.of("_EQ_typ", "dtc_shows"));
        // With every dtc_shows row deleted, a NEW refresh leaves no day to show, and sortIndex
        // must become -1.
        shows.onDataRefresh("dtc_shows", new DataResult<>(DataResult.Status.NEW));
        assertEquals(-1, shows.sortIndex);
    }

    /** Draws frames, as the screen would, until the scroller stands at x. */
    void scrolledTo(int x) throws Exception {
        // One bitmap is reused as the drawing target for every frame.
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(1280, 800, android.graphics.Bitmap.Config.ARGB_8888);
        // Each poll draws the whole window, which advances a running scroll animation, and
        // succeeds once scrollX equals x.
        TestBackend.await(() -> {
            main.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            return main.tabScroll.getScrollX() == x;
        });
    }

    @Test
    public void toggleScrollsToTheMenuAndBack() throws Exception {
        // After launch the scroller first settles at scrollTarget; each toggle click then moves it
        // to 0 and back.
        scrolledTo(main.scrollTarget);
        main.findViewById(IdRes.sky_iv_toggle).performClick();
        scrolledTo(0);
        main.findViewById(IdRes.sky_iv_toggle).performClick();
        scrolledTo(main.scrollTarget);
    }

    @Test
    public void sidebarNewsOpensTheNewsTabWithTheTappedItem() throws Exception {
        TextView title = main.sidebar.getView().findViewById(IdRes.sidebar_news_1_title);
        // Waits for the first sidebar news title to load.
        TestBackend.await(() -> title.length() > 0);
        assertEquals("Spree-Pegel sinkt", title.getText().toString());
        // the slideshow's next tick stays on the last of the two items
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertEquals("Spree-Pegel sinkt", title.getText().toString());
        // Clicking the title selects the news tab and opens a detail fragment for that item.
        title.performClick();
        assertEquals("news", main.tabManager.getCurrentTag());
        DTCDetailFragment detail = (DTCDetailFragment) main.tabManager.getCurrentFragment();
        assertEquals("Spree-Pegel sinkt", detail.item.getTitle());
    }

    static SidebarFragment.WeatherMapFragment page(SidebarFragment sidebar, int position) {
        // The same adapter tag lookup as in WeatherTabTest, against the sidebar's viewPager.
        return (SidebarFragment.WeatherMapFragment) sidebar.getChildFragmentManager().findFragmentByTag("android:switcher:" + sidebar.viewPager.getId() + ":" + position);
    }

    /** Whether a temperature (the views with id 2 of the map's areas) is shown below the view. */
    static boolean showsTemperature(View view) {
        // Searches the children depth first, then checks the view itself.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsTemperature(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return view.getId() == 2 && ((TextView) view).length() > 0;
    }

    @Test
    public void sidebarMapSelectsTheWeatherTabOnThatMap() throws Exception {
        SidebarFragment.WeatherMapFragment map = page(main.sidebar, 1);
        // Sidebar page 1 holds the Berlin-Brandenburg map.
        assertEquals(StringRes.weather_map_berlin_brandenburg, map.mapId);
        map.getView().findViewById(IdRes.weather_map_details_button).performClick();
        assertEquals("weather", main.tabManager.getCurrentTag());
        // The details button selects the weather tab with its pager on page 2.
        assertEquals(2, ((WeatherFragment) main.tabManager.getCurrentFragment()).pager.getCurrentItem());
    }

    @Test
    public void sidebarMapsShowTemperaturesStoredBeforeTheScreenOpened() throws Exception {
        // Waits until weather temperature rows are in the database before the second activity is
        // built.
        TestBackend.await(() -> !Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='temp'", DataObject.class).isEmpty());
        // A second main activity is created, started and resumed, but made visible only after its
        // listener is removed.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).create().start().resume();
        SidebarFragment sidebar = again.get().sidebar;
        // the backend's answer came before the map pages, so it fills nothing
        Application.getDataManager().removeListener(sidebar.weatherListener, "weather_temperature");
        again.visible();
        // After visible, waits for sidebar page 1 and its view; both pages must then show a
        // temperature taken from the stored rows.
        TestBackend.await(() -> page(sidebar, 1) != null && page(sidebar, 1).getView() != null);
        assertTrue(showsTemperature(page(sidebar, 0).getView()));
        assertTrue(showsTemperature(page(sidebar, 1).getView()));
    }

    @Test
    public void moderatorPictureFallsBackToThePlaceholderWithoutConfig() {
        // Removes every config row, so loadModeratorPic finds none and must still set a drawable.
        Application.getDataManager().db.delete("data", java.util.Map.of("_EQ_typ", "config"));
        main.loadModeratorPic();
        assertNotNull(main.moderatorImage.getDrawable());
    }
}
