/*
 * Builds ConfigurableTabHost and ConfigurableTabWidget by hand from Robolectric attribute sets and
 * checks two behaviours. A tab host reports a reselected tab only when notifyOnReselect is set,
 * and a tab widget refuses to select a tab marked disabled.
 */
package com.pelrivo.android.library.widget;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pelrivo.android.rbb.tv.abendschau.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Assembles the view tree that TabHost.setup needs: a child with the id tabs and one with
     * tabcontent, attached to the activity before setup is called. It then adds tabs "a" and "b",
     * passing true to addTrackedTab only for "b".
     */
    ConfigurableTabHost host(Activity a, String notifyOnReselect) {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.notifyOnReselect, notifyOnReselect).build();
        ConfigurableTabHost host = new ConfigurableTabHost(a, attrs);
        ConfigurableTabWidget widget = new ConfigurableTabWidget(a, Robolectric.buildAttributeSet().build());
        widget.setId(android.R.id.tabs);
        FrameLayout content = new FrameLayout(a);
        content.setId(android.R.id.tabcontent);
        host.addView(widget);
        host.addView(content);
        a.setContentView(host);
        host.setup();
        for (String tag : new String[] {"a", "b"}) {
            host.addTrackedTab(host.newTabSpec(tag).setIndicator(tag).setContent(t -> new View(a)), "b".equals(tag));
        }
        return host;
    }

    @Test
    public void reselectIsReportedOnlyWithNotifyOnReselect() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The same activity is reused; each pass replaces its content view with a freshly built
        // host.
        for (String notify : new String[] {"true", "false"}) {
            ConfigurableTabHost host = host(a, notify);
            List<String> changes = new ArrayList<>();
            host.setOnTabChangedListener(changes::add);
            // Tab 0 is already current after the tabs are added, so this is a reselect. The
            // listener hears "a" with notifyOnReselect "true" and nothing with "false".
            host.setCurrentTab(0);
            assertEquals(notify.equals("true") ? List.of("a") : List.of(), changes);
        }
    }

    @Test
    public void disabledTabCannotBeSelectedThroughTheWidget() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // With a divisor of 4, each child tab gets a quarter of the screen width; on a
        // 1080-pixel-wide display that is 270 pixels.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.tabWidthDivisor, "4").build();
        ConfigurableTabWidget widget = new ConfigurableTabWidget(a, attrs);
        widget.addView(new View(a));
        widget.addView(new View(a));
        assertEquals(a.getResources().getDisplayMetrics().widthPixels / 4, widget.getChildTabViewAt(1).getLayoutParams().width);
        widget.addDisabledTab(1);
        // Selecting the disabled index leaves it unselected, while index 0 can still be selected
        // normally afterwards.
        widget.setCurrentTab(1);
        assertFalse(widget.getChildTabViewAt(1).isSelected());
        widget.setCurrentTab(0);
        assertTrue(widget.getChildTabViewAt(0).isSelected());
    }
}
