/*
 * Robolectric test of the traffic tab: four title views switch between child list fragments, each
 * list builds header and traffic rows from the traffic feed, and a changed feed pushed through the
 * data manager's refresh grows the list on screen. rows reduces a list to its items' class names,
 * so whole row sequences compare as plain strings.
 */
package com.pelrivo.android.rbb.tv.library.activity;

import static org.junit.Assert.*;

import android.view.View;

import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.fragment.TrafficFragment;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.HeaderItem;
import unnamed.ListItem;
import unnamed.StreakerItem;
import unnamed.TrafficItem;

@RunWith(RobolectricTestRunner.class)
public class TrafficTabTest {

    /**
     * Only simple class names are kept, so rows of the same class compare equal whatever they
     * show.
     */
    static List<String> rows(List<ListItem> items) {
        List<String> rows = new ArrayList<>();
        for (ListItem item : items) {
            rows.add(item.getClass().getSimpleName());
        }
        return rows;
    }

    @Test
    public void trafficTabPagesRowsUnderHeadersSpeedCamerasAndRefresh() throws Exception {
        Backend backend = TestBackend.get();
        MainActivity main = MainScreenTest.launch();
        main.tabHost.setCurrentTabByTag("traffic");
        TrafficFragment traffic = (TrafficFragment) main.tabManager.getCurrentFragment();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, traffic.titles[i].getVisibility());
            titles.add(traffic.titles[i].getText().toString());
        }
        // The four titles in order; index 3 is the speed camera list used below.
        assertEquals(List.of("BERLIN", "BRANDENBURG", "ÖPNV", "BLITZER"), titles);

        TestBackend.await(() -> traffic.getCurrentFragment() != null);
        TrafficFragment.TrafficListFragment berlin = (TrafficFragment.TrafficListFragment) traffic.getCurrentFragment();
        TestBackend.await(() -> berlin.items.size() == 5);
        // Two headers, each followed by its traffic rows; the first header's view shows the road
        // A100.
        assertEquals(List.of("HeaderItem", "TrafficItem", "TrafficItem", "HeaderItem", "TrafficItem"), rows(berlin.items));
        assertEquals("A100", ((android.widget.TextView) ((HeaderItem) berlin.items.get(0)).view).getText().toString());

        traffic.titles[3].performClick();
        TestBackend.await(() -> traffic.getCurrentFragment() != null && traffic.getCurrentFragment().getView() != null);
        TrafficFragment.TrafficListFragment cameras = (TrafficFragment.TrafficListFragment) traffic.getCurrentFragment();
        TestBackend.await(() -> cameras.items.size() == 3);
        // Row 1 of the camera list must be a StreakerItem.
        assertTrue(cameras.items.get(1) instanceof StreakerItem);

        traffic.titles[0].performClick();
        // The Berlin list must be shown and resumed again before the refresh, so the update
        // reaches a live fragment.
        TestBackend.await(() -> berlin.getView() != null && berlin.isResumed());
        // put returns the previous feed, kept in old and restored in finally so later tests get
        // the usual data; the new feed carries one berlin row.
        String old = backend.feeds.put("traffic", "{\"typ\":\"traffic\",\"ver\":\"9\",\"minver\":\"1\",\"eof\":1,\"data\":["
                + "{\"i\":\"tr9\",\"s\":\"9\",\"v\":\"9\",\"k1\":\"berlin\",\"k2\":\"Innenstadt\",\"d\":{\"t\":\"Innenstadt\",\"d\":\"Demo am Alex\"}}]}");
        try {
            Application.getDataManager().refresh(null, "traffic", false);
            // The list grows from five rows to six, the new one at index 5.
            TestBackend.await(() -> berlin.items.size() == 6);
        } finally {
            backend.feeds.put("traffic", old);
        }
        assertTrue(berlin.items.get(5) instanceof TrafficItem);
    }
}
