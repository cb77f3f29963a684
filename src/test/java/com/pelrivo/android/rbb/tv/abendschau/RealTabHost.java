/*
 * Neither shadow overrides anything, so no TabHost or TabSpec call is intercepted.
 */
package com.pelrivo.android.rbb.tv.abendschau;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the framework's own TabHost and TabSpec run under Robolectric in place of their recording shadows. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Nested because TabSpec is itself an inner class of TabHost.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
