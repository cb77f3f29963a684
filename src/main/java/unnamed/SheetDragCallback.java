/*
 * Declares, with no behaviour of its own, what a subclass supplies for a sheet dragged in from one
 * edge: the offset range and collapsed offset, a view's current offset, the 0 to 1 settling
 * fraction, the rest state on release and starting the settle, and reading and updating the right
 * margin of the sheet's layout params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * The geometry and settling of a sheet dragged in from one edge.
 */
public abstract class SheetDragCallback {

    public abstract int getRightMargin(ViewGroup.MarginLayoutParams marginLayoutParams);

    /** How far the sheet is out, from 0 (hidden) to 1 (expanded), at that left edge. */
    public abstract float calculateSettlingOffset(int left);

    /** The state a released sheet settles to. */
    public abstract int findSettleState(View view, float velocityX, float velocityY);

    public abstract int getMinOffset();

    public abstract int getMaxOffset();

    public abstract <V extends View> int getViewOffset(V view);

    public abstract int getCollapsedOffset();

    /** Starts moving the sheet to the state; false when nothing moves. */
    public abstract boolean trySettle(View view, int state, boolean settleCaptured);

    public abstract void updateRightMargin(ViewGroup.MarginLayoutParams marginLayoutParams, int left, int right);
}
