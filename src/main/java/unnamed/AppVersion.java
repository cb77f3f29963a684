/*
 * Caches the running app's version name in a static field after the first successful read.
 */
package unnamed;

import android.app.ActivityThread;
import android.app.Application;

/**
 * The running app's version name, read once; "" while it cannot be read.
 */
public class AppVersion {

    public static String version;

    public static String getVersion() {
        if (version == null) {
            try {
                // A failure returns "" without caching anything, so the next call tries again; a
                // null versionName is likewise read again next time.
                Application app = ActivityThread.currentApplication();
                version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            } catch (Exception e) {
                return "";
            }
        }
        return version == null ? "" : version;
    }
}
