/*
 * Thin static wrappers over android.util.Log that all check one switch. The short names d, i, w
 * and e forward to the long ones, so clearing the switch silences every call.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log: writes to android.util.Log while {@link #enabled} is set.
 */
public class AppLog {

    /**
     * Starts on; setting it false drops every message, errors included, since no level skips the
     * check.
     */
    public static boolean enabled = true;

    public static void verbose(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        if (enabled) Log.e(tag, msg, t);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
