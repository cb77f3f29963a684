/*
 * Tab host that can report a reselected tab. When notifyOnReselect is set from the layout,
 * choosing the current tab again calls the tab-change listener with the current tag instead of
 * switching. Tabs can also be added as disabled in a ConfigurableTabWidget, which then refuses to
 * select them.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TabHost;

import unnamed.Attrs;

public class ConfigurableTabHost extends TabHost {

    public boolean notifyOnReselect;
    public OnTabChangeListener tabChangeListener;

    public ConfigurableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.CONFIGURABLE_TAB_HOST);
        notifyOnReselect = typedArray.getBoolean(Attrs.NOTIFY_ON_RESELECT, false);
        typedArray.recycle();
    }

    public void addTrackedTab(TabSpec tabSpec, boolean isTrackedTab) {
        super.addTab(tabSpec);

        if (isTrackedTab) {
            // The new tab is the last one. The cast requires the tab widget to be a
            // ConfigurableTabWidget.
            int lastTab = getTabWidget().getTabCount() - 1;
            ((ConfigurableTabWidget) getTabWidget()).addDisabledTab(lastTab);
        }
    }

    public boolean isNotifyOnReselect() {
        return notifyOnReselect;
    }

    @Override
    public void setCurrentTab(int index) {
        // Reselecting never reaches the superclass, and the stored listener is called only when
        // notifyOnReselect is on.
        if (index == this.getCurrentTab()) {
            if (notifyOnReselect) {
                if (tabChangeListener != null) {
                    tabChangeListener.onTabChanged(getCurrentTabTag());
                }
            }
        }
        else {
            super.setCurrentTab(index);
        }
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        super.setOnTabChangedListener(l);

        // The listener is kept only if notifyOnReselect was already true, which the constructor
        // settles before any listener can be registered.
        if (notifyOnReselect) {
            tabChangeListener = l;
        }
    }
}
