/*
 * Leaves the content of each notification to a subclass: buildNotification returns null here, so
 * without an override nothing is posted. Its id 100 differs from the media notification's id, so
 * push messages do not replace that one.
 */
package unnamed;

import android.app.Notification;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's push service: for each message it asks buildNotification and posts the result, all
 * under one id, so the newest replaces the one shown (their content intents share one PendingIntent).
 */
public abstract class PushMessagingService extends FirebaseMessagingService {

    public static final int NOTIFICATION_ID = 100;

    public Notification buildNotification(RemoteMessage message) {
        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Notification notification = buildNotification(message);
        if (notification != null) {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
        }
    }
}
