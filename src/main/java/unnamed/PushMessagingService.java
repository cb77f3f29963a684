package unnamed;

import android.app.Notification;

import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's push service: for each message it asks buildNotification and posts the result, each
 * message under its own id.
 */
public abstract class PushMessagingService extends FirebaseMessagingService {

    public static int nextId = 100;

    public Notification buildNotification(RemoteMessage message) {
        return null;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Notification notification = buildNotification(message);
        if (notification != null) {
            NotificationManagerCompat.from(this).notify(nextId++, notification);
        }
    }
}
