/*
 * Horizontal scroll view that starts polling its scroll position every 100 ms after a finger lifts
 * and keeps polling until the position stops changing. In snap mode 1 it also nudges the view to
 * the nearest multiple of gridItemWidth. The touch listener starts the polling, and the runnable
 * reposts itself while the view still moves. lastScrollX and lastScrollY carry the previous poll's
 * position between runs. Snap mode and the enabled flag come from layout attributes.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import unnamed.ActivityChecker;
import unnamed.Attrs;

public class ConfigurableHorizontalScrollView extends HorizontalScrollView {

    public Runnable  scrollRunnable;
    public int       lastScrollX;
    public int       lastScrollY;
    /**
     * Only 1 turns on grid snapping; any other value just polls until scrolling settles.
     */
    public int       snapMode    = 0;
    public boolean   snapEnabled = true;
    /**
     * Snap step in pixels. It must be set above zero before mode 1 polls, because the snap
     * calculation divides by it.
     */
    public int       gridItemWidth   = 0;
    /**
     * Largest per-poll movement, 5 dp in pixels, at which the scroll counts as slow enough to
     * snap.
     */
    public int       snapThreshold = 0;

    public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, Attrs.CONFIGURABLE_HORIZONTAL_SCROLL_VIEW);
        snapMode = typedArray.getInt(Attrs.SNAP_MODE, 0);
        snapEnabled = typedArray.getBoolean(Attrs.SNAP_ENABLED, true);
        typedArray.recycle();

        this.snapThreshold = ActivityChecker.dpToPixels(context, 5f);

        initSnapScroll(context, attrs);
    }

    public static interface ScrollListener {
    }

    public void setConfigurableHorizontalScrollViewListener(ScrollListener l) {
    }

    public int getGridItemWidth() {
        return gridItemWidth;
    }

    public void setGridItemWidth(int gridItemWidth) {
        this.gridItemWidth = gridItemWidth;
    }

    public final void initSnapScroll(final Context context, final AttributeSet attrs) {
        if (!this.snapEnabled) {
            return;
        }

        // polls the scroll position until it settles; in grid mode snaps to the nearest item
        scrollRunnable = new Runnable() {

            @Override
            public void run() {
                int newX = ConfigurableHorizontalScrollView.this.getScrollX();
                int newY = ConfigurableHorizontalScrollView.this.getScrollY();

                int dx = lastScrollX - newX;
                int dy = lastScrollY - newY;

                boolean horizontalScrollEnd = true;

                if (snapMode == 1 && Math.abs(dx) <= snapThreshold) {
                    horizontalScrollEnd = true;

                    // Rounds the previous poll's position to the nearest grid item. With a width
                    // of 200, lastScrollX 330 gives (330+100)/200*200 = 400, while 290 gives 200.
                    int scrollX = ((lastScrollX + (gridItemWidth / 2)) / gridItemWidth) * gridItemWidth;

                    if (scrollX != newX) {
                        horizontalScrollEnd = false;

                        smoothScrollTo(scrollX, 0);
                    }
                }

                // Keeps polling while the view moved since the last poll or a snap was just
                // started. Polling stops once two polls agree and no snap is needed.
                if (!horizontalScrollEnd || dx != 0 || dy != 0) {
                    lastScrollX = ConfigurableHorizontalScrollView.this.getScrollX();
                    lastScrollY = ConfigurableHorizontalScrollView.this.getScrollY();
                    postDelayed(scrollRunnable, 100);
                }
            }
        };

        this.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    lastScrollX = ConfigurableHorizontalScrollView.this.getScrollX();
                    lastScrollY = ConfigurableHorizontalScrollView.this.getScrollY();

                    postDelayed(scrollRunnable, 100);
                }

                return false;
            }
        });
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With snapping disabled the view consumes no touches and intercepts none from its
        // children, so it can't be dragged.
        return this.snapEnabled ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.snapEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
}
