/*
 * Static switches read by Tracker: until init runs, enabled is false and site is null, so no hit
 * is recorded; after it, hits are prefixed with the package name.
 */
package unnamed;

import android.app.Application;

/**
 * Sets tracking up at the app's start: hits are counted for this app's package.
 */
public class TrackingSetup {

    public static boolean enabled;
    public static String site;

    public static void init(Application application) {
        site = application.getPackageName();
        enabled = true;
    }
}
