package unnamed;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * Sets tracking up at the app's start: debuggable builds do not track.
 */
public class TrackingSetup {

    public static boolean enabled = true;

    public static void init(Application application) {
        enabled = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
    }
}
