/*
 * Routes two broadcast actions. The pause action is sent again on the in-process local bus, and
 * the metadata action decides from its boolean extras whether the notification is dismissed, shown
 * or left alone.
 */
package com.pelrivo.android.rbb.tv.library.Player.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import unnamed.NotificationHelper;

/**
 * Receives the playback service's state broadcasts and keeps the media notification in step: shown
 * while something other than a live stream plays, removed when playback completed or stopped. The
 * notification's pause button also lands here and is handed to the service.
 */
public class MediaActionReceiver extends BroadcastReceiver {

    public static final String ACTION_METADATA = "com.pelrivo.mediaplayer.update.METADATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NotificationHelper.ACTION_PAUSE.equals(intent.getAction())) {
            // Sending it again through LocalBroadcastManager lets listeners registered only on the
            // local bus receive the pause.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NotificationHelper.ACTION_PAUSE));
        } else if (ACTION_METADATA.equals(intent.getAction())) {
            boolean playing = intent.getBooleanExtra("isPlaying", false);
            // Dismissal wins: a completed item, or a stopped one without an active media session,
            // removes the notification whatever the other flags say. Example: isPlaying false with
            // mediaSessionActive true falls through and changes nothing.
            if (intent.getBooleanExtra("isCompleted", false) || (!playing && !intent.getBooleanExtra("mediaSessionActive", false))) {
                NotificationHelper.getInstance().dismiss();
            } else if (playing && !intent.getBooleanExtra("isLive", false)) {
                // Shows only while a non-live item plays; a playing live stream leaves the
                // notification as it is.
                NotificationHelper.getInstance().show();
            }
        }
    }
}
