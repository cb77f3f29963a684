/*
 * Drives Player against a real ExoPlayerService built by Robolectric. The shadow application hands
 * this service's binder to any bind request, so Player talks to the service the test inspects. The
 * static instances of Player and NotificationHelper are cleared before each test so no state
 * carries over, and the service is destroyed afterwards. playing() reads the URI of the current
 * media item, which lets tests wait for playback to switch.
 */
package com.pelrivo.android.rbb.tv.library.Player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import android.support.v4.media.session.PlaybackStateCompat;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.library.Player.notification.receiver.MediaActionReceiver;
import com.pelrivo.android.rbb.tv.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.media.library.service.ExoPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import unnamed.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * The same host and port that AppStartTest expects as the base URL, so media requests reach
     * the shared backend.
     */
    static final String BASE = "http://127.0.0.1:8089/";
    ServiceController<ExoPlayerService> controller;
    ExoPlayerService service;
    Context app;

    @Before
    public void setUp() throws Exception {
        TestBackend.get();
        Player.instance = null;
        NotificationHelper.instance = null;
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(ExoPlayerService.class).create();
        service = controller.get();
        // Any bindService call for this component receives the binder returned by the created
        // service's onBind.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoPlayerService.class), service.onBind(new Intent()));
    }

    @After
    public void tearDown() {
        controller.destroy();
        Player.instance = null;
    }

    /**
     * Null while the service has no player or no current item, so waits on a URL simply keep
     * polling.
     */
    String playing() {
        return service.player == null || service.player.getCurrentMediaItem() == null ? null
                : service.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    @Test
    public void openFullscreenStartsPlayerActivityThatPlaysTheUrl() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A leftover position from earlier playback; the check below expects the new video to
        // start at 0 regardless.
        Player.getInstance().setPosition(42000); // where the last video stopped
        Player.getInstance().openFullscreen(host, BASE + "video?vid=501", "Radweg", false, "", "", "", "", "", "");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(FullscreenVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Radweg", started.getStringExtra("title"));
        // The default is true, so a missing "live" extra would fail this check rather than pass
        // it.
        assertFalse(started.getBooleanExtra("live", true));

        // Creating the activity from the captured intent is what starts playback of the URL.
        Robolectric.buildActivity(FullscreenVideoPlayerActivity.class, started).setup();
        TestBackend.await(() -> (BASE + "video?vid=501").equals(playing()));
        assertEquals(0, service.player.getCurrentPosition());
        assertTrue(Player.getInstance().serviceConnected);
        assertNotNull(Player.getInstance().playerView);

        // the session offers rewind and forward once, however often its state is updated
        TestBackend.await(() -> service.isSeekable());
        // Two identical updates in a row; a count of 2 shows the second replaced the actions
        // rather than adding to them.
        service.updateSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        service.updateSessionPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals(2, service.mediaSession.getController().getPlaybackState().getCustomActions().size());
    }

    @Test
    public void m3uListPlaysItsFirstEntryAndBadListsAreReported() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Player player = Player.getInstance();
        // Connects Player to the bound service; the third test waits for serviceConnected right
        // after this call.
        player.onActivityStart(host);
        player.playStream(BASE + "media/live.m3u", true, "Radio", 0, true);
        // The list's first entry is what gets played, not the list URL itself.
        TestBackend.await(() -> (BASE + "media/audio.wav").equals(playing()));

        // Clears earlier log lines so the wait below matches only the message logged for the
        // missing list.
        ShadowLog.clear();
        player.playStream(BASE + "media/missing.m3u", true, "Radio", 0, true);
        TestBackend.await(() -> ShadowLog.getLogsForTag(Player.TAG).stream().anyMatch(l -> l.msg.contains("no entries")));
        // A list with no entries leaves the previous stream playing.
        assertEquals(BASE + "media/audio.wav", playing());
    }

    @Test
    public void serviceStateReachesReceiverPauseBroadcastPausesAndForegroundNotificationShowsTitle() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Player player = Player.getInstance();
        player.onActivityStart(host);
        TestBackend.await(() -> player.serviceConnected);
        player.playStream(BASE + "media/audio.wav", false, "Radio Eins", 0, true);
        // The start command moves the service to the foreground, and its notification carries the
        // stream title as text.
        controller.startCommand(0, 1);
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertEquals("Radio Eins", foreground.extras.getString(Notification.EXTRA_TEXT));

        // The service's state reaches the receiver as a metadata broadcast addressed explicitly to
        // MediaActionReceiver.
        TestBackend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i ->
                MediaActionReceiver.ACTION_METADATA.equals(i.getAction())
                        && MediaActionReceiver.class.getName().equals(i.getComponent().getClassName())));
        assertTrue(service.isPlayWhenReady());

        // A local broadcast with the pause action clears playWhenReady on the service's player.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.pelrivo.mediaplayer.state.pause"));
        TestBackend.await(() -> !service.isPlayWhenReady());

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        NotificationHelper.getInstance().show();
        assertNotNull(shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID));
        // A metadata broadcast flagged isCompleted removes the notification that show() posted
        // under NOTIFICATION_ID.
        app.sendBroadcast(new Intent(app, MediaActionReceiver.class).setAction(MediaActionReceiver.ACTION_METADATA)
                .putExtra("isCompleted", true));
        TestBackend.await(() -> shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID) == null);
    }
}
