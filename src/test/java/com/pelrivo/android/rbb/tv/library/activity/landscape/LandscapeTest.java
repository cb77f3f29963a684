package com.pelrivo.android.rbb.tv.library.activity.landscape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.abendschau.activity.SplashActivity;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.fragment.DTCDetailFragment;
import com.pelrivo.android.rbb.tv.library.fragment.TrafficFragment;
import com.pelrivo.android.rbb.tv.library.fragment.landscape.DTCFragmentLandscape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestBackend.await(() -> main.mainMenu.items != null && main.mainMenu.items.size() == 9 && main.tabManager.getCurrentFragment() != null);
    }

    @Test
    public void menuHasOneRowPerTabAndTheFirstTabShowsInTheDetailArea() throws Exception {
        assertEquals("start", main.tabManager.getCurrentTag());
        assertTrue(main.tabManager.getCurrentFragment() instanceof DTCFragmentLandscape);
        assertEquals("dtc_start", ((DTCFragmentLandscape) main.tabManager.getCurrentFragment()).category);

        ListView menu = main.mainMenu.getListView();
        menu.performItemClick(menu.getAdapter().getView(5, null, menu), 5, 5);
        assertEquals("traffic", main.tabManager.getCurrentTag());
        assertTrue(main.tabManager.getCurrentFragment() instanceof TrafficFragment);
        assertSame(main.mainMenu.items.get(5), main.mainMenu.selectedItem);
    }

    /** Draws frames, as the screen would, until the scroller stands at x. */
    void scrolledTo(int x) throws Exception {
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(1280, 800, android.graphics.Bitmap.Config.ARGB_8888);
        TestBackend.await(() -> {
            main.getWindow().getDecorView().draw(new android.graphics.Canvas(frame));
            return main.tabScroll.getScrollX() == x;
        });
    }

    @Test
    public void toggleScrollsToTheMenuAndBack() throws Exception {
        scrolledTo(main.scrollTarget);
        main.findViewById(IdRes.sky_iv_toggle).performClick();
        scrolledTo(0);
        main.findViewById(IdRes.sky_iv_toggle).performClick();
        scrolledTo(main.scrollTarget);
    }

    @Test
    public void sidebarNewsOpensTheNewsTabWithTheItem() throws Exception {
        main.sidebar.getView().findViewById(IdRes.sidebar_news_1_title).performClick();
        assertEquals("news", main.tabManager.getCurrentTag());
        DTCDetailFragment detail = (DTCDetailFragment) main.tabManager.getCurrentFragment();
        assertEquals("BER meldet Rekord", detail.item.getTitle());
    }

    @Test
    public void sidebarMapSelectsTheWeatherTabOnThatMap() throws Exception {
        main.selectWeather(StringRes.weather_map_brandenburg);
        assertEquals("weather", main.tabManager.getCurrentTag());
        assertEquals(2, ((WeatherFragment) main.tabManager.getCurrentFragment()).pager.getCurrentItem());
    }

    @Test
    public void moderatorPictureFallsBackToThePlaceholderWithoutConfig() {
        Application.getDataManager2().db.delete("data", java.util.Map.of("_EQ_typ", "config"));
        main.loadModeratorPic();
        assertNotNull(main.moderatorImage.getDrawable());
    }
}
