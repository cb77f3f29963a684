/*
 * Tab widget that ignores selection of indices in disabledTabs, which ConfigurableTabHost fills
 * through addDisabledTab. It can also give each added tab a fixed size, computed once in the
 * constructor from the screen width.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

import unnamed.Attrs;

/**
 * A {@link TabWidget} with optional disabled tabs and a configurable tab size.
 */
public class ConfigurableTabWidget extends TabWidget {

    public List<Integer> disabledTabs = null;
    public int tabWidth = 0;

    public ConfigurableTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurableTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        disabledTabs = new ArrayList<Integer>();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.CONFIGURABLE_TAB_WIDGET);
        int divisor = typedArray.getInt(Attrs.TAB_WIDTH_DIVISOR, -1);
        typedArray.recycle();

        // A missing divisor leaves tabWidth at -1, meaning tabs keep their own layout size.
        // Otherwise a 1080-pixel-wide screen with a divisor of 4 gives 270.
        if (divisor == -1) {
        	tabWidth = -1;
        }
        else {
        	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        	tabWidth = metrics.widthPixels / divisor;
        }
    }

    public void addDisabledTab(int index) {
        disabledTabs.add(index);
    }
    
    @Override
    public void addView(View child) {
    	super.addView(child);

    	if (tabWidth != -1) {
    		LayoutParams lp = (LayoutParams)child.getLayoutParams();
    		// Width and height both get tabWidth, so the tabs are square. The params are changed
    		// in place after the child has been added.
    		lp.width = lp.height = tabWidth;
    	}
    }

    @Override
    public void setCurrentTab(int index) {
        // A disabled index is ignored silently and the current tab stays selected.
        if (disabledTabs.contains(index)) {
            return;
        }

        super.setCurrentTab(index);
    }
}
