/*
 * Launches MainActivity against the shared backend, selects tabs by tag, and reaches each tab's
 * fragment through tabManager. It checks day paging in the shows tab, the head detail tab, the
 * contact intents, and the settings switches and help row. Fragments fill from background loads,
 * so the tests wait on fragment fields before reading views.
 */
package com.pelrivo.android.rbb.tv.library.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;
import com.pelrivo.android.rbb.tv.library.fragment.DTCDTFragment;
import com.pelrivo.android.rbb.tv.library.fragment.HeadDetailFragment;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DataResult;
import unnamed.IdRes;
import unnamed.PreferenceStore;
import unnamed.SettingsFragment;
import unnamed.SwitchSettingItem;

@RunWith(RobolectricTestRunner.class)
public class ContentTabsTest {

    MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        main = MainScreenTest.launch();
    }

    /**
     * Throws if the id is absent from the view or does not belong to a TextView.
     */
    String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTabPagesByDayNewestFirst() throws Exception {
        main.tabHost.setCurrentTabByTag("shows");
        DTCDTFragment shows = (DTCDTFragment) main.tabManager.getCurrentFragment();
        // Three day groups must be sorted before any date is read.
        TestBackend.await(() -> shows.sortList != null && shows.sortList.size() == 3);
        View view = shows.getView();
        // The newest day is shown first, and the "next" arrow is hidden there. "prev" steps to the
        // older day, which makes "next" visible.
        assertEquals("Wed 17.12.2025", text(view, IdRes.dtc_sort_date));
        assertEquals("Abendschau vom 17.12.", ((DTCDataObject) shows.dataObjects.get(0)).getTitle());
        assertEquals(View.INVISIBLE, view.findViewById(IdRes.dtc_sort_next).getVisibility());
        view.findViewById(IdRes.dtc_sort_prev).performClick();
        assertEquals("Tue 16.12.2025", text(view, IdRes.dtc_sort_date));
        assertEquals("Abendschau vom 16.12.", shows.dataObjects.get(0).getTitle());
        assertEquals(View.VISIBLE, view.findViewById(IdRes.dtc_sort_next).getVisibility());

        // every day's rows are gone when the next update arrives
        Application.getDataManager().db.delete("data", Map.of("_EQ_typ", "dtc_shows"));
        shows.onDataRefresh("dtc_shows", new DataResult<>(DataResult.Status.NEW));
        assertEquals(-1, shows.currentIndex);
    }

    @Test
    public void headDetailTabShowsFirstRowOfNewestDayLarge() throws Exception {
        main.tabHost.setCurrentTabByTag("landschleicher");
        HeadDetailFragment head = (HeadDetailFragment) main.tabManager.getCurrentFragment();
        TestBackend.await(() -> head.items != null && !head.items.isEmpty());
        assertEquals("Landschleicher in Lenzen", text(head.getView(), IdRes.head_detail_title));
        // Only one row appears in the items container.
        assertEquals(1, ((android.widget.LinearLayout) head.getView().findViewById(IdRes.head_detail_items)).getChildCount());

        // a second start shows the stored rows before any update arrives
        MainActivity again = MainScreenTest.launch();
        again.tabHost.setCurrentTabByTag("landschleicher");
        // Read without waiting, so the title must come from rows already stored by the first
        // launch.
        assertEquals("Landschleicher in Lenzen", text(again.tabManager.getCurrentFragment().getView(), IdRes.head_detail_title));

        // every row of the category is gone when the next update arrives
        Application.getDataManager().db.delete("data", Map.of("_EQ_typ", head.category));
        head.onDataRefresh(head.category, new DataResult<>(DataResult.Status.NEW));
        assertEquals(-1, head.currentIndex);
    }

    @Test
    public void contactButtonsDialAndMailTheConfiguredAddresses() throws Exception {
        main.tabHost.setCurrentTabByTag("contact");
        View view = main.tabManager.getCurrentFragment().getView();
        view.findViewById(IdRes.contact_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // The button opens the dialer with the configured number rather than placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+49 30 97993 0", dial.getData().toString());
        view.findViewById(IdRes.contact_mail).performClick();
        assertEquals("mailto:abendschau@example.org", shadowOf(main).getNextStartedActivity().getData().toString());
    }

    @Test
    public void settingsSwitchesStoreTheirPreferencesAndHelpRowOpensHelp() throws Exception {
        // Closes the first-start help so the final check sees the overlay opened again by the help
        // row.
        main.findViewById(IdRes.help_close).performClick();
        main.tabHost.setCurrentTabByTag("settings");
        SettingsFragment settings = (SettingsFragment) main.tabManager.getCurrentFragment();
        ListView list = settings.getListView();
        // Each switch is found by its key among the adapter items and clicked once. The stored
        // boolean must then be the opposite of its value before the click.
        for (String key : new String[] {"SAVE_INPUTS", "SCROLL_TABS", "PUSH_ENABLED"}) {
            boolean before = PreferenceStore.getBoolean(main, key);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                if (item instanceof SwitchSettingItem && key.equals(((SwitchSettingItem) item).key)) {
                    ((SwitchSettingItem) item).toggle.performClick();
                }
            }
            assertEquals(key, !before, PreferenceStore.getBoolean(main, key));
        }
        // The help row is the last adapter item; it is clicked with a view freshly created for
        // that position.
        int help = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(help, null, list), help, help);
        assertEquals(View.VISIBLE, main.helpOverlay.getVisibility());
    }
}
