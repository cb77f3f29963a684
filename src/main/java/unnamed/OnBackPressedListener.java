/*
 * Returning false leaves the back key to the caller.
 */
package unnamed;

/**
 * A screen that handles the back key itself; true when it did.
 */
public interface OnBackPressedListener {
    boolean onBackPressed();
}
