/*
 * Sets the scroll position instead of adding to it: the x offset runs from 0 to distance as the
 * interpolated time goes from 0 to 1, and y stays 0.
 */
package unnamed;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.HorizontalScrollView;

/**
 * Scrolls a horizontal scroller by the interpolated share of a distance.
 */
public class ScrollAnimation extends Animation {

    public final HorizontalScrollView scroller;
    public final int distance;

    public ScrollAnimation(HorizontalScrollView scroller, int distance) {
        this.scroller = scroller;
        this.distance = distance;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // With distance 300, time 0.5 scrolls to x 150.
        scroller.scrollTo((int) (interpolatedTime * distance), 0);
    }
}
