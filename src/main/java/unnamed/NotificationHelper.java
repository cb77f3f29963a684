/*
 * Holds what plays in a process-wide singleton and turns it into a notification on each build, so
 * the setters change nothing shown until show or buildNotification runs again. Because show always
 * uses the same id, calling it again replaces the notification on screen, and setOnlyAlertOnce
 * keeps such updates silent. The context comes from setActivity; until an activity has been set,
 * show and dismiss do nothing.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelrivo.android.rbb.tv.library.Player.notification.receiver.MediaActionReceiver;

/**
 * The media notification (id 1, the playback service's foreground notification) on the media
 * channel: title, subtitle and icons of what plays, a tap returns to the activity, a pause button.
 */
public class NotificationHelper {

    public static final int NOTIFICATION_ID = 1;
    public static final String CHANNEL_ID = "10001";
    public static final String ACTION_PAUSE = "com.pelrivo.mediaplayer.state.pause";

    public static NotificationHelper instance;

    public Context context;
    public Activity activity;
    public String title;
    public String subtitle;
    public int icon;
    public Bitmap largeIcon;

    /**
     * Synchronized so two threads asking at once cannot create two instances.
     */
    public static synchronized NotificationHelper getInstance() {
        if (instance == null) {
            instance = new NotificationHelper();
        }
        return instance;
    }

    public NotificationHelper setActivity(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            // Keeps the application context, which outlives the activity; a null activity clears
            // the activity but keeps the last context.
            this.context = activity.getApplicationContext();
        }
        return this;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return subtitle;
    }

    public Bitmap getArtUrl() {
        return largeIcon;
    }

    public NotificationCompat.Builder buildMediaItemInfo() {
        // Ongoing, so the user cannot swipe it away while it is shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(subtitle)
                .setLargeIcon(largeIcon)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (activity != null) {
            // Reopens the activity's class; SINGLE_TOP reuses that activity when it is already on
            // top instead of stacking a new one.
            Intent open = new Intent(context, activity.getClass()).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            builder.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
        }
        // The pause button sends an explicit broadcast with ACTION_PAUSE to MediaActionReceiver;
        // both PendingIntents use request code 0, which does not clash because one is for an
        // activity and one is for a broadcast.
        Intent pause = new Intent(context, MediaActionReceiver.class).setAction(ACTION_PAUSE);
        builder.addAction(0, context.getString(StringRes.PLAYER_PAUSE),
                PendingIntent.getBroadcast(context, 0, pause, PendingIntent.FLAG_IMMUTABLE));
        return builder;
    }

    public Notification buildNotification() {
        return buildMediaItemInfo().build();
    }

    public void show() {
        if (context != null) {
            NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, buildNotification());
        }
    }

    public void dismiss() {
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID);
        }
    }
}
