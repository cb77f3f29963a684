package unnamed;

import android.app.ActivityThread;
import android.app.Application;

/**
 * The running app's version name, "" when it cannot be read.
 */
public class AppVersion {

    public static String getVersion() {
        try {
            Application app = ActivityThread.currentApplication();
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }
}
