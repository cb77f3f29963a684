/*
 * Wraps one shared-preferences file with small typed getters and setters; several methods are
 * plain aliases, e.g. setBoolean forwards to putBoolean, and getBoolean without a default reads
 * false.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its shared preferences.
 */
public class PreferenceStore {

    static SharedPreferences prefs(Context context) {
        // The name is the package name plus "_preferences", the same file that PreferenceManager's
        // default preferences use, so values are shared with it.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean get(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return get(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
        return get(context, key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes in the background; the new value can be read at once through the same
        // preferences.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static boolean contains(Context context, String key) {
        return prefs(context).contains(key);
    }

    public static String getString(Context context, String key) {
        // Null when the key is absent.
        return prefs(context).getString(key, null);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
