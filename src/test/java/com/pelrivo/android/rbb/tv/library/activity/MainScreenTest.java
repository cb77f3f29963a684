/*
 * Robolectric tests of the main screen: the splash screen starts the main activity, which builds
 * one tab per stored tab config, and these tests check tab order, deep links and push extras, the
 * detail panel, the first-start help overlay and the start tab's list-to-detail flow. Every test
 * goes through launch, which runs the splash activity, builds the main activity from the intent
 * the splash started and waits until the tabs are loaded; the other tab tests in this package
 * reuse it. The tests read the activity's fields and the data manager directly as well as the
 * screen.
 */
package com.pelrivo.android.rbb.tv.library.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.abendschau.activity.SplashActivity;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.TabConfigDataObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.maps.model.Marker;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;
import com.pelrivo.android.rbb.tv.library.data.NewsDataObject;
import com.pelrivo.android.rbb.tv.library.fragment.DTCDetailFragment;
import com.pelrivo.android.rbb.tv.library.fragment.DTCFragment;

import unnamed.BigPicItem;
import unnamed.BigPicOverlayItem;
import unnamed.IdRes;
import unnamed.PreferenceStore;
import unnamed.SelectorDrawables;
import unnamed.SmallPicItem;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        // Gets the test backend before any activity starts, so the screens launched by the test
        // load their data after it exists.
        TestBackend.get();
    }

    public static MainActivity launch() throws Exception {
        return launch(new Intent());
    }

    /**
     * Builds the main activity from the intent the splash started next, so a deep link given as
     * launchIntent reaches the main screen only if the splash passes it on, which
     * deepLinkAndPushExtrasSelectTabs relies on.
     */
    public static MainActivity launch(Intent launchIntent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launchIntent).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The splash must finish itself after starting the main screen instead of staying behind
        // it.
        assertTrue(splash.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Waits for all nine tab configs, a shown fragment and the end of tab loading; returning
        // earlier would let the tests race the tab setup.
        TestBackend.await(() -> main.tabConfigs != null && main.tabConfigs.size() == 9 && main.tabManager.getCurrentFragment() != null
                && !main.tabsLoading);
        return main;
    }

    @Test
    public void splashOpensMainScreenWithOneTabPerConfigInSortOrder() throws Exception {
        MainActivity main = launch();
        assertEquals(MainActivity.class, main.getClass());
        List<String> tags = new ArrayList<>();
        for (TabConfigDataObject config : main.tabConfigs) tags.add(config.getKey1());
        assertEquals(List.of("start", "news", "shows", "landschleicher", "weather", "traffic", "reporter", "contact", "settings"), tags);
        assertEquals(9, main.tabHost.getTabWidget().getTabCount());
        // Selecting each index must report the tag at the same position, so tab index and config
        // order line up; the loop ends with index 8, "settings", selected.
        for (int i = 0; i < tags.size(); i++) {
            main.tabHost.setCurrentTab(i);
            assertEquals(tags.get(i), main.tabHost.getCurrentTabTag());
        }
        TabWidget widget = main.tabHost.getTabWidget();
        // Because the loop left index 8 selected, the drawable for that tab's current state
        // carries the selected color, while tab 0 shows the unselected one; getCurrent returns the
        // state-list entry that matches the view's present state.
        assertEquals(main.getColor(SelectorDrawables.tab_selected), ((ColorDrawable) widget.getChildTabViewAt(8).getBackground().getCurrent()).getColor());
        assertEquals(main.getColor(SelectorDrawables.tab_unselected), ((ColorDrawable) widget.getChildTabViewAt(0).getBackground().getCurrent()).getColor());
        // The configs read back from the data manager also start with "start", so the order holds
        // in storage as well as in the activity's list.
        assertEquals("start", Application.getDataManager().getData("tabconfig", TabConfigDataObject.class).get(0).getKey1());
    }

    @Test
    public void selectedTabHandsItsCategoryToItsFragment() throws Exception {
        MainActivity main = launch();
        main.tabHost.setCurrentTabByTag("news");
        // The news fragment's category field must equal the tab tag it was opened under.
        assertEquals("news", ((DTCFragment) main.tabManager.getCurrentFragment()).category);
    }

    @Test
    public void deepLinkAndPushExtrasSelectTabs() throws Exception {
        // The deep link names the traffic tab, and after launch that tab must be the current one.
        MainActivity main = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("abendschau://open/traffic")));
        assertEquals("traffic", main.tabManager.getCurrentTag());

        // onNewIntent is called directly, as for a push arriving while the screen is open: tablink
        // selects the tab, and title plus message open an alert showing the message text.
        main.onNewIntent(new Intent().putExtra("tablink", "contact").putExtra("title", "Eilmeldung").putExtra("message", "Sperrung aufgehoben"));
        assertEquals("contact", main.tabManager.getCurrentTag());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sperrung aufgehoben", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w800dp-h1280dp-port")
    public void pushTabLinkSelectsItsTabOnAPortraitTablet() throws Exception {
        MainActivity main = launch();
        main.onNewIntent(new Intent().putExtra("tablink", "contact"));
        assertEquals("contact", main.tabManager.getCurrentTag());
    }

    @Test
    public void dtcDetailsFillThePanelAndBackHidesIt() throws Exception {
        MainActivity main = launch();
        // The map and at least two dtc_start items load apart from the tabs, so both are awaited;
        // item index 1 is used below.
        TestBackend.await(() -> main.googleMap != null && Application.getDataManager().getList("dtc_start", DTCDataObject.class).size() > 1);
        DTCDataObject item = Application.getDataManager().getList("dtc_start", DTCDataObject.class).get(1);
        main.showDtcDetails(item);
        assertEquals(View.VISIBLE, main.detailPanel.getVisibility());
        assertEquals("Neuer Radweg am Kanal", main.titleView.getText().toString());
        assertEquals("Der Senat gibt die Strecke frei.", main.contentView.getText().toString().trim());
        assertEquals(View.VISIBLE, main.shareButton.getVisibility());
        Marker marker = main.googleMap.markers.get(0);
        // The first marker must sit at the item's latitude, compared within 1e-6 degrees.
        assertEquals(52.4986, marker.position.latitude, 1e-6);
        main.shareButton.performClick();
        // Share starts a chooser intent rather than one share target.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        // The help overlay shown on first start is closed before the back key is sent.
        main.findViewById(IdRes.help_close).performClick();
        // onKeyDown returning true means the activity used back to hide the panel instead of
        // passing it on.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, main.detailPanel.getVisibility());

        // a shows item without a sort value still fills the panel
        main.tabHost.setCurrentTabByTag("shows");
        // An empty string stands for the missing sort value; showDtcDetails must still make the
        // panel visible.
        item.setValue("sort", "");
        main.showDtcDetails(item);
        assertEquals(View.VISIBLE, main.detailPanel.getVisibility());

        // the image of a news item shown after this video item plays nothing
        main.showNewsDetails(Application.getDataManager().getList("news", NewsDataObject.class).get(0));
        main.detailImage.performClick();
        // A null next started activity proves the image click launched nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void helpOverlayShowsOnFirstStartOnly() throws Exception {
        MainActivity first = launch();
        assertEquals(View.VISIBLE, first.helpOverlay.getVisibility());
        first.findViewById(IdRes.help_close).performClick();
        assertEquals(View.GONE, first.helpOverlay.getVisibility());
        // Closing stores SHOW_HELP as true; the second launch in the same test reads it and keeps
        // the overlay gone.
        assertTrue(PreferenceStore.getBoolean(first, "SHOW_HELP"));
        assertEquals(View.GONE, launch().helpOverlay.getVisibility());
    }

    @Test
    public void dtcTabListsRowsByPictureStyleAndOpensTappedItem() throws Exception {
        MainActivity main = launch();
        DTCFragment list = (DTCFragment) main.tabManager.getCurrentFragment();
        // Waits for the start tab's three rows, whose classes differ by picture style: small, big
        // with overlay, plain big.
        TestBackend.await(() -> list.items.size() == 3);
        assertEquals(List.of(SmallPicItem.class, BigPicOverlayItem.class, BigPicItem.class),
                List.of(list.items.get(0).getClass(), list.items.get(1).getClass(), list.items.get(2).getClass()));
        ListView listView = list.getListView();
        // Clicks row 2, the BigPicItem, passing a freshly made view for it; the tab manager then
        // shows a detail fragment for that item.
        listView.performItemClick(listView.getAdapter().getView(2, null, listView), 2, 2);
        DTCDetailFragment detail = (DTCDetailFragment) main.tabManager.getCurrentFragment();
        assertEquals("Weihnachtsmarkt eröffnet", ((TextView) detail.getView().findViewById(IdRes.dtc_detail_title)).getText().toString());
        assertEquals("Buden am Gendarmenmarkt.", ((TextView) detail.getView().findViewById(IdRes.dtc_detail_description)).getText().toString());
        // popTabStack must bring back the very same list fragment instance, not a new one.
        main.popTabStack();
        assertSame(list, main.tabManager.getCurrentFragment());
    }
}
