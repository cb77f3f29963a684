/*
 * Checks and requests the notification permission and records in a preference flag that the
 * request was made.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;

public class NotificationPermissions {
    public static boolean hasNotificationPermission(Context ctx) {
        return NotificationManagerCompat.from(ctx).areNotificationsEnabled();
    }
    public static boolean wasNotificationPermissionAsked(Context ctx) {
        return PreferenceStore.getBoolean(ctx, "notification.permission.a13.asked", Boolean.FALSE);
    }
    public static void requestNotificationPermission(Activity activity) {
        // Only Android 13 (API 33) and later ask at runtime; on older versions nothing is
        // requested or recorded, so wasNotificationPermissionAsked stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!hasNotificationPermission(activity)) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    100009);
            }
            // The flag is stored even when notifications were already enabled and no dialog was
            // shown.
            PreferenceStore.putBoolean(activity, "notification.permission.a13.asked", true);
        }
    }
}
