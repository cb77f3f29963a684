/*
 * Keeps a flag, set and cleared by two callbacks, that tells whether the main activity is between
 * resume and pause.
 */
package unnamed;

/**
 * The Android application the app's Application class builds on; it knows whether a main screen
 * is in front.
 */
public abstract class BaseApplication extends android.app.Application {

    /** Whether a main screen is in front. */
    public boolean mainActivityResumed;

    public void onMainActivityResumed() {
        mainActivityResumed = true;
    }

    public void onMainActivityPaused() {
        mainActivityResumed = false;
    }
}
