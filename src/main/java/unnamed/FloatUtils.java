package unnamed;

/**
 * Float helpers for gestures.
 */
public final class FloatUtils {

    /** Whether a fling moves more vertically than horizontally. */
    public static boolean isVerticalSwipe(float velocityX, float velocityY) {
        // Compares magnitudes only; equal magnitudes count as horizontal.
        return Math.abs(velocityY) > Math.abs(velocityX);
    }
}
