/*
 * Checks a side sheet drag callback against a behaviour with fixed measurements: a parent 1000
 * wide, a sheet 300 wide and no inner margin. The offsets run from 700 to 1000. Each layout call
 * places the sheet's left edge at a chosen point before the test asks which state a release at a
 * given velocity settles to, where 3 is the expanded state and 5 the hidden one.
 */
package com.google.android.material.sidesheet;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SideSheetDragCallbackTest {

    @Test
    public void settlesExpandedOrHiddenByVelocityAndPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View sheet = new View(activity);
        // The sheet's geometry as the behaviour measures it in a 1000 wide parent: 300 wide, no margin.
        SideSheetBehavior<View> behavior = new SideSheetBehavior<View>() {
            @Override int getParentWidth() { return 1000; }
            @Override int getChildWidth() { return 300; }
            @Override int getInnerMargin() { return 0; }
        };

        SideSheetDragCallback callback = new SideSheetDragCallback(behavior);
        // The maximum equals the parent width, and the minimum of 700 equals 1000 minus the
        // sheet's 300.
        assertEquals(1000, callback.getMaxOffset());
        assertEquals(700, callback.getMinOffset());

        // A left edge of 720, near the open offset, released with a leftward velocity of -50
        // settles expanded.
        sheet.layout(720, 0, 1020, 800);
        assertEquals(3, callback.findSettleState(sheet, -50f, 0f));
        // A slow release settles open before halfway between the offsets (850) and hidden past it.
        sheet.layout(760, 0, 1060, 800);
        assertEquals(3, callback.findSettleState(sheet, 0f, 0f));
        sheet.layout(900, 0, 1200, 800);
        assertEquals(5, callback.findSettleState(sheet, 0f, 0f));
        // A left edge of 100 lies beyond the open offset and still settles expanded when released
        // at rest.
        sheet.layout(100, 0, 400, 800);
        assertEquals(3, callback.findSettleState(sheet, 0f, 0f));
        // From the same position, a release with a small horizontal and a large vertical velocity
        // settles hidden instead.
        assertEquals(5, callback.findSettleState(sheet, 20f, 3000f));
        // 850 gives 0.5, matching (1000 - 850) / (1000 - 700).
        assertEquals(0.5f, callback.calculateSettlingOffset(850), 1e-6);
    }
}
