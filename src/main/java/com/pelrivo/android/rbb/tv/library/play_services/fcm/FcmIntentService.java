/*
 * Turns incoming push data into a notification and keeps the push registration in line with the
 * stored PUSH_ENABLED setting. onNewToken passes that setting to PushRegistration again each time
 * a token arrives. buildNotification returns null when notifications are not permitted or are
 * switched off. Otherwise it builds a notification whose tap opens one of two MainActivity classes
 * with every data entry as a string extra, taking its title and text from the data map.
 */
package com.pelrivo.android.rbb.tv.library.play_services.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.landscape.MainActivity;

import java.util.Map;

import unnamed.ActivityChecker;
import unnamed.AppLog;
import unnamed.NotificationPermissions;
import unnamed.PreferenceStore;
import unnamed.PushMessagingService;
import unnamed.PushRegistration;
import unnamed.StringRes;
import androidx.core.app.NotificationCompat;

public class FcmIntentService extends PushMessagingService {

    public static final String TAG = FcmIntentService.class.getSimpleName();

    // called when a new Token is received or refreshed
    @Override
    public void onNewToken(String token) {
        AppLog.debug(TAG, "new Token received");

        // The preference defaults to true, so push counts as on until it is turned off.
        if (PreferenceStore.get(this, "PUSH_ENABLED", true)) {
            PushRegistration.setPushEnabled(this,true);
        } else {
            PushRegistration.setPushEnabled(this,false);
        }
    }

    /**
     * @return either a {@code Notification} if the device is eligible to receive push
     * notifications, or {@code null} if that's not the case.
     */
    @Override
    public Notification buildNotification(RemoteMessage message) {

        try {
            // On Android 13 and later, a missing notification permission yields null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !NotificationPermissions.hasNotificationPermission(this)) {
                Log.e(TAG, "getNotification: Permission disabled");
                return null;
            }

            // A disabled preference also yields null and turns push off in PushRegistration. Any
            // exception in these checks is printed, and the notification is still built.
            boolean notificationEnabled = PreferenceStore.get(this, "PUSH_ENABLED", true);
            if (!notificationEnabled) {
                PushRegistration.setPushEnabled(this, false);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The target activity follows the orientation check.
        Intent intent = new Intent(this, ActivityChecker.isLandscape(this) ? MainActivity.class : com.pelrivo.android.rbb.tv.library.activity.MainActivity.class);

        // pass all push data on to the activity
        Bundle bundle = new Bundle();
        Map<String, String> data = message.getData();
        // Every data entry becomes a string extra, so the activity gets the same keys as the push.
        for (String key: data.keySet()) {
            bundle.putString(key, data.get(key));
        }
        intent.putExtras(bundle);

        Uri notificationSound = Settings.System.DEFAULT_NOTIFICATION_URI;
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setSmallIcon(Application.getResourceHelper().getNotificationSmallIcon())
                .setAutoCancel(true)
                .setSound(notificationSound);

        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent. The latest extras replace the earlier ones, as the latest notification
        // replaces the one shown. FLAG_IMMUTABLE is required from Android 12.
        int pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntentFlags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingIntentFlags);

        try {
            // The drawable is cast to BitmapDrawable; if the lookup or the cast fails, the error
            // is logged and the notification has no large icon.
            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(Application.getResourceHelper().getNotificationLargeIcon())).getBitmap();
            if (icon != null) {
                notification.setLargeIcon(icon);
            }
        } catch (NullPointerException npe) {
            AppLog.error(TAG,"NullPointerException while getting large notification bitmap",npe);
        } catch (Exception ex) {
            AppLog.error(TAG,"error while getting large notification bitmap",ex);
        }

        // Without a title key the title stays unset.
        if (message.getData().containsKey("title")) {
            notification.setContentTitle(message.getData().get("title"));
        }

        // The message key takes precedence over body; whichever is used fills both the collapsed
        // text and the expanded big text.
        if (message.getData().containsKey("message")) {
            String messageBody = message.getData().get("message");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            notification.setStyle(bigTextStyle.bigText(messageBody))
                    .setContentText(messageBody);
        } else if (message.getData().containsKey("body")) {
            String messageBody = message.getData().get("body");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            notification.setStyle(bigTextStyle.bigText(messageBody))
                    .setContentText(messageBody);
        }

        // Channels exist only from Android 8, so the channel id is set only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification.setChannelId(getString(StringRes.default_notification_channel_id));
        }

        notification.setContentIntent(pendingIntent);

        return notification.build();
    }
}
