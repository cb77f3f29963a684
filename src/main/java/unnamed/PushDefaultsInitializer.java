/*
 * Sets three boolean preferences to true only when the installed package's versionCode is exactly
 * 1, logging each one; any other version leaves stored settings untouched.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class PushDefaultsInitializer {
    public static final String TAG = "PushDefaultsInitializer";

    public static void setDefaultSettings(Context context) {
        try {
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode == 1) {
                PreferenceStore.setBoolean(context, "PUSH_ENABLED", true);
                Log.i(TAG, "enabled setting: PUSH_ENABLED");
                PreferenceStore.setBoolean(context, "SCROLL_TABS", true);
                Log.i(TAG, "enabled setting: SCROLL_TABS");
                PreferenceStore.setBoolean(context, "AUTO_HIDE_MAIN_NAV", true);
                Log.i(TAG, "enabled setting: AUTO_HIDE_MAIN_NAV");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info can't be read, nothing is written and only this log
            // line remains.
            Log.i(TAG, "can't determine versionCode");
        }
    }
}
