/*
 * Drives horizontal drag and settling for a side sheet whose left edge moves between getMinOffset
 * and getMaxOffset. getMinOffset is the fully shown position: parent width minus child width and
 * inner margin, floored at 0. getMaxOffset is the parent width, where the sheet lies past the
 * right edge. On release, findSettleState picks expanded or hidden from the fling velocity and
 * position, and trySettle animates there through the behavior's ViewDragHelper. Every size,
 * threshold and friction comes from the SideSheetBehavior.
 */
package com.google.android.material.sidesheet;

import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import unnamed.FloatUtils;
import unnamed.SheetDragCallback;

public final class SideSheetDragCallback extends SheetDragCallback {
    public final SideSheetBehavior<? extends View> sideSheet;

    public SideSheetDragCallback(SideSheetBehavior<? extends View> sideSheetBehavior) {
        this.sideSheet = sideSheetBehavior;
    }

    @Override
    public int getRightMargin(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.rightMargin;
    }

    @Override
    public float calculateSettlingOffset(int left) {
        // Fraction of travel shown: 0 at the max offset, 1 at the min. E.g. parent 1000, child 300
        // and inner margin 20 give a min of 680, and left 840 gives (1000 - 840) / 320 = 0.5.
        float maxOffset = getMaxOffset();
        return (maxOffset - left) / (maxOffset - getMinOffset());
    }

    @Override
    public int findSettleState(View view, float velocityX, float velocityY) {
        boolean settleExpanded;
        // A leftward fling (negative x velocity) settles expanded whatever the position.
        if (velocityX < 0.0f) {
            settleExpanded = true;
        } else {
            settleExpanded = false;
        }
        if (!settleExpanded) {
            // Even when the projected edge passes the hide threshold, the sheet stays expanded
            // unless it is being swiped out vertically or is already past the midpoint.
            if (shouldHide(view, velocityX)) {
                if (!isSwipingOut(velocityX, velocityY) && !isPastHalfway(view)) {
                    settleExpanded = true;
                } else {
                    settleExpanded = false;
                }
            } else if (velocityX == 0.0f || !FloatUtils.isVerticalSwipe(velocityX, velocityY)) {
                int left = view.getLeft();
                if (Math.abs(left - getMinOffset()) < Math.abs(left - getMaxOffset())) {
                    settleExpanded = true;
                } else {
                    settleExpanded = false;
                }
            } else {
                settleExpanded = false;
            }
        }
        if (settleExpanded) {
            return SideSheetBehavior.STATE_EXPANDED;
        }
        return SideSheetBehavior.STATE_HIDDEN;
    }

    @Override
    public int getMinOffset() {
        return Math.max(0, (getMaxOffset() - this.sideSheet.getChildWidth()) - this.sideSheet.getInnerMargin());
    }

    @Override
    public int getMaxOffset() {
        return this.sideSheet.getParentWidth();
    }

    @Override
    public <V extends View> int getViewOffset(V view) {
        return view.getLeft() - this.sideSheet.getInnerMargin();
    }

    @Override
    public int getCollapsedOffset() {
        return 0;
    }

    @Override
    public boolean trySettle(View view, int state, boolean settleCaptured) {
        int targetLeft = this.sideSheet.getOuterEdgeOffsetForState(state);
        ViewDragHelper dragHelper = this.sideSheet.getViewDragHelper();
        // With no drag helper nothing moves and false is returned; the top is kept, so only the
        // left edge changes.
        if (dragHelper == null) {
            return false;
        }
        if (settleCaptured) {
            return dragHelper.settleCapturedViewAt(targetLeft, view.getTop());
        }
        return dragHelper.smoothSlideViewTo(view, targetLeft, view.getTop());
    }

    @Override
    public void updateRightMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int left, int right) {
        int maxOffset = this.sideSheet.getParentWidth();
        // A left edge past the parent width would give a negative margin, so the margin is then
        // left as it was.
        if (left <= maxOffset) {
            marginLayoutParams.rightMargin = maxOffset - left;
        }
    }

    public final boolean isPastHalfway(View view) {
        // The midpoint uses integer division: min 680 and max 1000 give 840, and only left edges
        // beyond it count.
        return view.getLeft() > (getMaxOffset() + getMinOffset()) / 2;
    }

    public final boolean isSwipingOut(float velocityX, float velocityY) {
        return FloatUtils.isVerticalSwipe(velocityX, velocityY) && velocityY > this.sideSheet.getSignificantVelocityThreshold();
    }

    public boolean shouldHide(View view, float velocityX) {
        // Projects the right edge forward by velocity times hide friction and compares its
        // magnitude with the hide threshold.
        return Math.abs(view.getRight() + velocityX * this.sideSheet.getHideFriction()) > this.sideSheet.getHideThreshold();
    }
}
