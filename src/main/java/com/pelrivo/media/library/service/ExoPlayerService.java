/*
 * Runs an ExoPlayer instance inside an Android Service and keeps it in step with a
 * MediaSessionCompat, audio focus, a foreground notification and broadcasts to the app. Clients
 * bind through LocalBinder, hand over a MediaInfo (optionally with a playlist) and call
 * startPlayback. ensurePlayer builds the player lazily, playAudio picks a path from the current
 * player state, and preparePlayer obtains audio focus, loads media when needsPreparing is set and
 * applies pending seeks and speed. Player.Listener callbacks feed updatePlayerState, which passes
 * changes on to PlayerEventListener objects, the session playback state and metadata broadcasts.
 * Session callbacks, media buttons, local broadcasts and focus changes lead into the pause, stop,
 * seek and skip methods, which save position and duration into the current MediaInfo.
 */
package com.pelrivo.media.library.service;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.session.MediaButtonReceiver;
import unnamed.StringUtils;
import com.pelrivo.android.rbb.tv.abendschau.R;
import androidx.core.app.NotificationCompat;

/**
 * The service is its own Player.Listener, audio focus listener and MetadataOutput, so player
 * events, focus changes and ICY metadata arrive as calls on this one instance and share its fields
 * without further wiring.
 */
@SuppressWarnings({"unused", "WeakerAccess", "UnusedReturnValue"})
public class ExoPlayerService extends Service implements Player.Listener, AudioManager.OnAudioFocusChangeListener, MetadataOutput {
    // Intent extra key read by onBind; a Notification stored under it puts the service into the
    // foreground with id 1 as soon as a client binds.
    public static String CUSTOM_NOTIFICATION_KEY = "KEY_CUSTOM_NOTIFICATION";


    // Created lazily by ensurePlayer and set back to null by releasePlayer. Many methods check it
    // for null, but playAudio and the skip cases of handleMediaButtonIntent use it directly, so
    // ensurePlayer must have run before them.
    public ExoPlayer player;
    // Built by initTrackSelector for each new player; its video bitrate cap is later adjusted by
    // updateTrackSelectorParameters when connectivity changes.
    public DefaultTrackSelector trackSelector;
    // Built by initMediaSourceFactory before each new player, taking the user agent from whichever
    // MediaInfo is current at that moment; later MediaInfo changes do not rebuild it.
    public DefaultMediaSourceFactory mediaSourceFactory;
    // Items for playlist mode; when empty, prepareMediaSource loads only currentMediaInfo. Its
    // size also decides whether onMediaItemTransition acts at all.
    public List<MediaInfo> playlist = new ArrayList<>();
    // The item being played. In playlist mode onMediaItemTransition replaces it with the MediaInfo
    // stored as the tag of the player's current MediaItem.
    public MediaInfo currentMediaInfo;
    // The MediaInfo last handed to the player by preparePlayer, the READY branch of playAudio or a
    // transition. stopPlayer clears it, so a later playAudio in READY state reloads instead of
    // resuming; focus loss reads it to choose between pause and stop.
    public MediaInfo lastMediaInfo = null;

    // Last playback state and playWhenReady seen by updatePlayerState; they exist to detect real
    // changes and are not read back from the player.
    public int playerState;
    // Values held before the most recent change, kept up to date by updatePlayerState.
    public int previousState = 0;
    public boolean playWhenReady;
    public boolean previousPlayWhenReady = false;
    // Set whenever the loaded media cannot simply continue: a new player, a stop, the end of
    // media, an error, or playAudio choosing to reload. preparePlayer runs prepareMediaSource
    // while it is set and then clears it.
    public boolean needsPreparing;
    // Set only by a transient focus loss, to whether the player was playing; the next
    // AUDIOFOCUS_GAIN restarts playback and clears it, and a pausePlayback call with isAbandoned
    // clears it too.
    public boolean resumeAfterFocusLoss;
    // Set when the music stream volume was lowered for a duckable focus loss, so the next gain
    // raises it by one step.
    public boolean ducked;

    // Told only about the first rendered frame. CopyOnWriteArrayList lets a listener unregister
    // from inside its callback while the loop is running.
    public CopyOnWriteArrayList<StateListener> stateListeners;
    // Created in onCreate. Every loop that notifies these listeners walks a copy, so a listener
    // may register or unregister listeners during a callback.
    public List<PlayerEventListener> listeners;

    // Returned from onBind; LocalBinder.getService gives in-process clients direct access to this
    // instance.
    public final IBinder binder = new LocalBinder();
    public AudioManager audioManager;
    // Global speed used when an item's own playbackSpeed is 1.0 or less; built in onCreate through
    // SpeedBuilder, so it is at least 1.0.
    public PlaybackSpeed speedConfig;

    // Asks the next IDLE or READY handling in handlePlayerStateChange to post one metadata
    // broadcast. Set for idle or paused-ready states, headphone-noise pauses and seek-caused
    // transitions, and cleared when that broadcast is posted.
    public boolean pendingPlayStart = false;
    // True while a wall-clock seek from seekToUnixTime waits for a timeline or a window start
    // time; onTimelineChanged retries the seek while it is set.
    public boolean seekPending = false;

    public ConnectivityManager connectivityManager = null;
    public ConnectivityReceiver connectivityReceiver;
    // Main-looper handler for the debounced trackUpdater; created in onCreate and set to null in
    // onDestroy.
    public Handler mainHandler = null;

    public MediaSessionCompat mediaSession;
    // Reused across updateSessionMetadata calls, so keys a later call does not set keep their
    // earlier values.
    public MediaMetadataCompat.Builder metadataBuilder;
    // Replaced on each updateSessionPlaybackState call; setPlaybackSpeed builds it again to read
    // back the last published state.
    public PlaybackStateCompat.Builder playbackStateBuilder;
    public MediaSessionCompat.Token sessionToken;
    // Counts calls to handleReconnect since the last READY state with playWhenReady, or since the
    // retry limit was last exceeded.
    public int reconnectCount;

    // Receives transport controls from the session set up in onCreate, including media button
    // intents passed on by MediaButtonReceiver.handleIntent. Each override maps the command onto
    // this service's own methods and then calls the superclass method.
    public final MediaSessionCompat.Callback sessionCallback =
            new MediaSessionCompat.Callback() {
                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onMediaButtonEvent :: " + mediaButtonEvent.getAction());
                    // Only logs the key code; the superclass call below still turns the key event
                    // into onPlay, onPause and the other callbacks of this object.
                    KeyEvent event = (KeyEvent) mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                    if (event != null) {
                        Log.w("ExoPlayerService", "Key Event Code :: " + event.getKeyCode());
                    }
                    else {
                        Log.w("ExoPlayerService", "KeyEvent is null");
                    }

                    return super.onMediaButtonEvent(mediaButtonEvent);
                }

                @Override
                public void onPrepare() {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onPrepare");
                    super.onPrepare();
                }

                @Override
                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onPlayFromMediaId :: " + mediaId);
                    super.onPlayFromMediaId(mediaId, extras);
                }

                @Override
                public void onPlayFromSearch(String query, Bundle extras) {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onPlayFromSearch ");
                    super.onPlayFromSearch(query, extras);
                }

                @Override
                public void onPlay() {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onPlay");
                    // startPlayback does nothing when neither a current MediaInfo nor a playlist
                    // entry is set.
                    startPlayback();
                    super.onPlay();
                }

                @Override
                public void onPause() {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onPause");
                    // isAbandoned true clears resumeAfterFocusLoss and takes the service out of
                    // the foreground, while isRemoving false keeps its notification.
                    pausePlayback(true, false);
                    super.onPause();
                }

                @Override
                public void onStop() {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onStop");
                    // Stopping rather than pausing sets needsPreparing, so the next play loads the
                    // media again; the notification stays.
                    stopPlayer(true, false);
                    super.onStop();
                }

                @Override
                public void onSeekTo(long pos) {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onSeekTo :: " + pos);
                    // An absolute seek: seekPosition adds getWindowOffset to pos. The long
                    // position is narrowed to int before the call.
                    seekPosition(false, (int) pos);
                    super.onSeekTo(pos);
                }

                @Override
                public void onRewind() {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onRewind");
                    // While nothing plays, the service leaves the foreground but keeps its
                    // notification.
                    if (!isPlaying()) {
                        stopForeground(false);
                    }

                    // The step comes from the seek_step integer resource and is negated for
                    // rewinding; nothing moves unless isSeekable() holds.
                    int rewindIncrement = getResources().getInteger(R.integer.seek_step);
                    if (isSeekable()) {
                        seekPosition(true, -rewindIncrement);
                    }

                    super.onRewind();
                }

                @Override
                public void onFastForward() {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onFastForward");

                    if (!isPlaying()) {
                        stopForeground(false);
                    }

                    // Same step as rewinding, applied forward; seekPosition clamps the result to
                    // the known duration.
                    int fastForwardIncrement = getResources().getInteger(R.integer.seek_step);
                    if (isSeekable()) {
                        seekPosition(true, fastForwardIncrement);
                    }

                    super.onFastForward();
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onCustomAction :: " + action);

                    // These action strings are the custom actions that updateSessionPlaybackState
                    // publishes, so tapping them runs the same code as the standard fast forward
                    // and rewind commands.
                    if (StringUtils.equals(action, "com.pelrivo.mediasession.action.fastfwd")) {
                        onFastForward();
                    }
                    else if (StringUtils.equals(action, "com.pelrivo.mediasession.action.rewind")) {
                        onRewind();
                    }

                    super.onCustomAction(action, extras);
                }

                @Override
                public void onSkipToNext() {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onSkipToNext");
                    // skipToNext saves the outgoing item's progress before moving; for live media
                    // it also notifies listeners.
                    skipToNext();
                    super.onSkipToNext();
                }

                @Override
                public void onSkipToPrevious() {
                    Log.i("ExoPlayerService", "MediaSessionCallback <-> onSkipToPrevious");
                    skipToPrevious();
                    super.onSkipToPrevious();
                }
            };
    // Posted by ConnectivityReceiver with a one second delay and removed in onDestroy; it
    // re-evaluates the bitrate cap for the network now in use.
    public final Runnable trackUpdater = this::updateTrackSelectorParameters;

    // Retries preparing the player after a reconnect delay
    public Handler retryHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Message 1 is the only one sent here, by handleReconnect. onPlayerError has already
            // set needsPreparing, so this call runs prepareMediaSource again and restarts with
            // playWhenReady true.
            preparePlayer(true);
            return false;
        }
    });

    // Registered through LocalBroadcastManager in onCreate for the pause action only; the action
    // check below repeats that filter.
    public final BroadcastReceiver playerControlReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        Log.e("ExoPlayerService", "mPlayerControlReceiver intent NULL");

                        return;
                    }

                    Log.d("ExoPlayerService", "onReceive :: " + intent.getAction() + " Package :: " + intent.getPackage());

                    if (StringUtils.equals("com.pelrivo.mediaplayer.state.pause", intent.getAction())) {
                        // Pauses as if the user had asked: focus-resume is cancelled and the
                        // service leaves the foreground with its notification kept.
                        pausePlayback(true, false);
                    }
                }
            };

    // Handles local metadata-update broadcasts carrying title, artist and cover URL extras. It
    // replaces the current MediaInfo's metadata, publishes the text at once, and then either
    // downloads the new cover or runs updateMetadata. Failures are gathered in failMessage and
    // logged once at the end.
    public final BroadcastReceiver metadataReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String failMessage = null;

                    if (intent != null) {
                        Log.d("ExoPlayerService", "onReceive :: " + intent.getAction() + " Package :: " + intent.getPackage());

                        if (!StringUtils.areEqual("com.pelrivo.mediasession.metadata.update", intent.getAction())) {
                            return;
                        }

                        if (player == null || mediaSession == null) {
                            failMessage = "PLAYER or MEDIA SESSION is NULL, can't update Metadata...";
                        }
                        else if (currentMediaInfo == null || currentMediaInfo.metadata == null) {
                            failMessage = "CurrentMediaInfos or it's Metadata is NULL, can't update Metadata...";
                        }
                        else {
                            String title = intent.getStringExtra("metaTitle");
                            String artist = intent.getStringExtra("metaArtist");
                            String artUrl = intent.getStringExtra("metaCover");
                            // Argument order is title, artist, artUrl, cover, coverSource,
                            // pending, so the previous coverSource serves as both the shown cover
                            // and the fallback until a download replaces it.
                            TrackMetadata metadata = new TrackMetadata(title, artist, artUrl, currentMediaInfo.metadata.coverSource,
                                    currentMediaInfo.metadata.coverSource, false);

                            currentMediaInfo.setMetadata(metadata);
                            updateSessionMetadata(metadata.title, metadata.artist, metadata.cover, isSeekable());

                            if (StringUtils.isNotEmpty(metadata.artUrl)) {
                                // The download runs on the shared thread pool; CoverLoadTask then
                                // copies the metadata, swaps in the bitmap and calls
                                // updateMetadata, whose new cover reference makes isSameAs fail
                                // and republishes the session metadata.
                                new CoverLoadTask(ExoPlayerService.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, metadata.artUrl);
                            }
                            else {
                                // setMetadata above already stored this same object, so isSameAs
                                // holds inside updateMetadata and the session is not touched
                                // again; the updateSessionMetadata call above has already
                                // published it.
                                updateMetadata(metadata);
                            }
                        }
                    }
                    else {
                        failMessage = "mMetadataReceiver intent NULL";
                    }

                    if (StringUtils.isNotEmpty(failMessage)) {
                        Log.e("ExoPlayerService", failMessage);
                    }
                }
            };

    // Downloads a cover bitmap off the main thread and applies it in onPostExecute. The service is
    // held through a WeakReference, so a task finishing after the service is gone drops its
    // result.
    public static class CoverLoadTask extends AsyncTask<String, Void, Bitmap> {
        public final WeakReference<ExoPlayerService> serviceRef;

        public CoverLoadTask(ExoPlayerService context) {
            serviceRef = new WeakReference<>(context);
        }

        @Override
        public Bitmap doInBackground(String... strings) {
            // No argument or an empty URL yields null, and onPostExecute then leaves the metadata
            // alone.
            if (strings.length <= 0) {
                return null;
            }

            String strCoverUrl = strings[0];
            if (StringUtils.isEmpty(strCoverUrl)) {
                return null;
            }

            // try-with-resources closes the stream; decodeStream returns null for data it cannot
            // decode, and an IOException is printed and also ends as null.
            try (InputStream in = new URL(strCoverUrl).openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
            catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            ExoPlayerService service = serviceRef.get();
            if (service == null) {
                return;
            }

            if (bitmap != null && service.currentMediaInfo != null) {
                TrackMetadata prevMetadata = service.currentMediaInfo.getMetadataInfo();
                // The copy keeps title, artist, artUrl and coverSource, takes the new bitmap as
                // cover and clears pending, so onMediaItemTransition will not start another
                // download for this metadata.
                TrackMetadata updatedMetadata = new TrackMetadata(prevMetadata);
                updatedMetadata.cover = bitmap;
                updatedMetadata.pending = false;

                service.updateMetadata(updatedMetadata);
            }
        }
    }


    public boolean isSeekable() {
        // Needs the item's needsSeek flag and the player's own report that the current item is
        // seekable; false without a player or a current item.
        return currentMediaInfo != null && currentMediaInfo.needsSeek && player != null && player.isCurrentMediaItemSeekable();
    }

    public boolean isLive() {
        return player != null && player.isCurrentMediaItemLive();
    }

    public MediaInfo getCurrentMediaInfo() {
        return currentMediaInfo;
    }

    public List<MediaInfo> getPlaylist() {
        // A fresh copy, so callers cannot change the service's playlist through the returned list.
        return new ArrayList<>(playlist);
    }

    // Returns 0 without a current item or player, in IDLE, or with an empty timeline. Items
    // without a clipping start (startPositionMs 0 or less) report player.getCurrentPosition()
    // directly. Otherwise the window position becomes a period position: getPeriodPositionUs adds
    // the window's offset in its period, so a window starting 120000 ms into the period at
    // position 5000 gives 125000.
    public long getPlaybackPosition() {
        if (currentMediaInfo != null && player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            Timeline timeline;
            if ((timeline = player.getCurrentTimeline()) == null || timeline.isEmpty()) {
                return 0;
            }

            MediaItem mediaItem;
            if ((mediaItem = player.getCurrentMediaItem()) != null) {
                if (mediaItem.clippingConfiguration.startPositionMs <= 0) {
                    return player.getCurrentPosition();
                }
            }

            Timeline.Period period = timeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period());
            Timeline.Window window = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
            Pair<Object, Long> pair = timeline.getPeriodPositionUs(window, period, player.getCurrentMediaItemIndex(),
                    Util.msToUs(player.getCurrentPosition()));

            if (pair != null) {
                // pair.second is in microseconds; a null pair falls through to 0.
                return Util.usToMs(pair.second);
            }
        }

        return 0;
    }

    // Mirrors getPlaybackPosition. Unclipped items return player.getDuration(), which is
    // C.TIME_UNSET (negative) while unknown. For clipped items a known window duration selects the
    // period's duration, and an unknown window duration falls back to player.getDuration().
    public long getDuration() {
        if (currentMediaInfo != null && player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            Timeline timeline;
            if ((timeline = player.getCurrentTimeline()) != null && !timeline.isEmpty()) {
                MediaItem item;
                if ((item = player.getCurrentMediaItem()) != null) {
                    if (item.clippingConfiguration.startPositionMs <= 0) {
                        return player.getDuration();
                    }
                }

                Timeline.Period period = timeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period());
                Timeline.Window window = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());

                return window.getDurationMs() > 0 ? (period != null ? period.getDurationMs() : 0L) : player.getDuration();
            }
        }

        return 0L;
    }

    public MediaSessionCompat.Token getSessionToken() {
        // Null once the session has been released in onDestroy or onTaskRemoved, although the
        // token field itself is kept.
        return mediaSession == null ? null : sessionToken;
    }

    // Returns 0 in the same cases as getPlaybackPosition, and also when the clipping start is 0 or
    // less.
    public final long getWindowOffset() {
        if (currentMediaInfo != null && player != null && player.getPlaybackState() != Player.STATE_IDLE) {
            Timeline timeline;
            if ((timeline = player.getCurrentTimeline()) == null || timeline.isEmpty()) {
                return 0L;
            }

            MediaItem mediaItem;
            if ((mediaItem = player.getCurrentMediaItem()) != null) {
                if (mediaItem.clippingConfiguration.startPositionMs <= 0) {
                    return 0L;
                }
            }

            Timeline.Period period = timeline.getPeriod(player.getCurrentPeriodIndex(), new Timeline.Period());

            // getPositionInWindowMs is the start of the period relative to the start of the
            // window, so it is zero or negative when the window begins inside the period;
            // seekPosition adds it to absolute targets.
            return period.getPositionInWindowMs();
        }

        return 0L;
    }

    public int getPlayerState() {
        // -1 stands for no player; otherwise one of the Player.STATE_* values.
        return player == null ? -1 : player.getPlaybackState();
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public MediaInfo getLastMediaInfo() {
        return lastMediaInfo;
    }

    public class LocalBinder extends Binder {
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }


    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public boolean isPlayWhenReady() {
        return player != null && player.getPlayWhenReady();
    }

    public boolean isBuffering() {
        // Also true while a reconnect retry (message 1) waits in retryHandler, when the player
        // itself may be idle after the error.
        return player != null && (player.getPlaybackState() == Player.STATE_BUFFERING ||
                retryHandler.hasMessages(1));
    }

    public void registerListener(PlayerEventListener playerEventListener) {
        Log.d("ExoPlayerService", "registerListener: " + playerEventListener);
        // No duplicate check, so adding the same listener twice delivers each event to it twice.
        listeners.add(playerEventListener);
    }

    public void unregisterListener(PlayerEventListener listener) {
        Log.v("ExoPlayerService", "unregisterListener " + listener);
        listeners.remove(listener);
    }


    // Ignored without a player, current item or metadata. A null cover falls back to coverSource
    // before the comparison, and the new metadata is stored in both branches; the session is
    // republished only when isSameAs reports a difference, which for bitmaps means a different
    // object.
    public void updateMetadata(TrackMetadata metaData) {
        if (player != null && currentMediaInfo != null && metaData != null) {
            TrackMetadata oldMetadata = currentMediaInfo.getMetadataInfo();

            if (metaData.cover == null) {
                metaData.cover = metaData.coverSource;
            }

            if (oldMetadata != null && oldMetadata.isSameAs(metaData)) {
                currentMediaInfo.setMetadata(metaData);
            }
            else {
                currentMediaInfo.setMetadata(metaData);
                updateSessionMetadata(metaData.title, metaData.artist, metaData.cover, isSeekable());
            }
        }
    }

    // isAbandoned means playback ends for now: focus-resume is cancelled and the service leaves
    // the foreground. isRemoving also removes the notification when leaving it. A pending
    // reconnect retry is cancelled first, so it cannot restart playback after the pause.
    public void pausePlayback(boolean isAbandoned, boolean isRemoving) {
        retryHandler.removeMessages(1);

        if (player == null) {
            return;
        }

        // Only the transient focus loss pauses without abandoning; any other pause must not be
        // undone by a later focus gain.
        if (isAbandoned) {
            resumeAfterFocusLoss = false;
        }

        Log.i("ExoPlayerService", (currentMediaInfo != null ? "called pause: " + currentMediaInfo + " (" :
                "called preparePlayer: null (") + player.getPlaybackState() + ")");

        if (player.getPlaybackState() == Player.STATE_IDLE) {
            Log.i("ExoPlayerService", "pause called in state '" + player.getPlaybackState() + "' => do nothing");
        }

        if (player != null) {
            Log.i("ExoPlayerService", "called pause while playing with MediaPlayer => player.pause()");

            player.pause();

            if (currentMediaInfo != null) {
                // Position and duration are stored after pausing so broadcasts, clients and a
                // later prepare see where playback stopped; lastPosition is the value
                // prepareMediaSource uses as start position when the media is loaded again.
                currentMediaInfo.lastPosition = (int) getPlaybackPosition();
                currentMediaInfo.positionMs = currentMediaInfo.lastPosition;
                currentMediaInfo.durationMs = getDuration();
            }

            for (PlayerEventListener listener : new ArrayList<>(listeners)) {
                listener.onPaused();
            }

            // Focus is kept while resumeAfterFocusLoss is set, which happens only after a
            // transient loss, so the gain callback that resumes playback can still arrive.
            abandonAudioFocusIfIdle();

            if (isAbandoned) {
                stopForeground(isRemoving);
            }
        }
    }

    public void startPlayback() {
        startPlaybackInternal(true);
    }

    // With isRelative, duration is a signed step in ms added to the current position; otherwise it
    // is an absolute target to which getWindowOffset is added. Refused when the current item has
    // needsSeek false; with no current item the seek goes ahead.
    public void seekPosition(boolean isRelative, int duration) {
        if (currentMediaInfo != null && !currentMediaInfo.needsSeek) {
            Log.e("ExoPlayerService", "seek is only supported, if 'needsSeek' in media infos is set to true");
            return;
        }

        Log.i("ExoPlayerService", "seek " + (isRelative ? "by " : "to ") + duration + " milliseconds");

        long playTime = player.getDuration();
        if (playTime > 0) {
            long oldPosition = player.getCurrentPosition();
            long windowOffset = getWindowOffset();
            long newPosition;
            if (isRelative) {
                newPosition = oldPosition + duration;
            }
            else {
                newPosition = duration + windowOffset;
            }

            // Only the upper bound is clamped. Example: length 600000, position 590000 and step
            // 30000 give 620000, so the seek goes to 600000.
            long seekToPosition = Math.min(newPosition, playTime);
            player.seekTo(seekToPosition);
            // While paused the new position is saved at once, because no onIsPlayingChanged(true)
            // follows to refresh it.
            if (currentMediaInfo != null && !isPlaying()) {
                currentMediaInfo.lastPosition = (int) getPlaybackPosition();
                currentMediaInfo.positionMs = currentMediaInfo.lastPosition;
                currentMediaInfo.durationMs = playTime;
            }
        }
        else {
            // Without a known length, player.getDuration() is not positive and no clamp is
            // possible; an exception from the player stops it instead of seeking.
            try {
                long oldPosition = player.getCurrentPosition();
                long windowOffset = getWindowOffset();
                long newPosition;
                if (isRelative) {
                    newPosition = oldPosition + duration;
                }
                else {
                    newPosition = duration + windowOffset;
                }

                player.seekTo(newPosition);
                if (currentMediaInfo != null && !isPlaying()) {
                    currentMediaInfo.lastPosition = (int) getPlaybackPosition();
                    currentMediaInfo.positionMs = currentMediaInfo.lastPosition;
                    currentMediaInfo.durationMs = playTime;
                }
            }
            catch (Exception e) {
                player.stop();
                Log.w("ExoPlayerService", "seekTo out of bounds");
            }
        }
    }

    // Single-item mode: the playlist is emptied, so updatePlaylistItems leaves the player's items
    // as they are and prepareMediaSource later loads this item by itself.
    public void setMediaInfo(MediaInfo mediaInfo) {
        setMediaInfoAndPlaylist(mediaInfo, new ArrayList<>());
        ensurePlayer();
    }

    // The list's items are copied into the service's own playlist, and mediaInfo becomes current
    // without being checked against that list. Nothing is prepared here; playback begins with
    // startPlayback.
    public void setMediaInfoAndPlaylist(MediaInfo mediaInfo, List<MediaInfo> mediaInfos) {
        currentMediaInfo = mediaInfo;
        playlist.clear();

        if (mediaInfos != null && mediaInfos.size() > 0) {
            playlist.addAll(mediaInfos);
        }

        ensurePlayer();
        updatePlaylistItems();
    }

    // Replaces the player's items only for a non-empty playlist. setMediaItems does not prepare,
    // so the player.prepare() in prepareMediaSource is still needed before playback.
    public final void updatePlaylistItems() {
        if (player != null && playlist != null) {
            List<MediaItem> items = new ArrayList<>();

            for (MediaInfo info : playlist) {
                items.add(toMediaItem(info));
            }

            if (items.size() > 0) {
                player.setMediaItems(items);
            }
        }
    }

    public final MediaItem toMediaItem(MediaInfo mediaInfo) {
        return buildMediaItem(mediaInfo, true);
    }

    // The MediaInfo itself becomes the item tag, which onMediaItemTransition reads back, and
    // instanceId becomes the media id. A lastPosition of 0 or more adds clipping relative to the
    // live window; only list mode puts lastPosition in it as start, because single-item mode
    // passes the start to setMediaItem. That clipping start is what getPlaybackPosition,
    // getDuration and getWindowOffset test.
    public final MediaItem buildMediaItem(MediaInfo mediaInfo, boolean isListMode) {
        if (StringUtils.isEmpty(mediaInfo.url)) {
            return null;
        }

        MediaItem.Builder builder =
                new MediaItem.Builder()
                        .setUri(mediaInfo.url)
                        .setTag(mediaInfo)
                        .setMediaId(mediaInfo.instanceId);

        if (mediaInfo.lastPosition >= 0) {
            MediaItem.ClippingConfiguration.Builder clipConfigBuilder = new MediaItem.ClippingConfiguration.Builder();
            clipConfigBuilder.setRelativeToLiveWindow(true);

            if (isListMode) {
                clipConfigBuilder.setStartPositionMs(mediaInfo.lastPosition);
            }
            builder.setClippingConfiguration(clipConfigBuilder.build());
        }

        if (mediaInfo.metadata != null) {
            // Only the title reaches the MediaItem; artist and cover go to the session through
            // updateSessionMetadata.
            MediaMetadata metadata = new MediaMetadata.Builder().setTitle(mediaInfo.metadata.title).build();
            builder.setMediaMetadata(metadata);
        }

        if (StringUtils.isNotEmpty(mediaInfo.subtitleUrl)) {
            // One external subtitle track per item, its MIME type chosen from the URL by
            // buildSubtitleConfig.
            List<MediaItem.SubtitleConfiguration> subtitleConfigurationList = Collections.singletonList(buildSubtitleConfig(mediaInfo.subtitleUrl));
            builder.setSubtitleConfigurations(subtitleConfigurationList);
        }

        return builder.build();
    }

    public final MediaItem.SubtitleConfiguration buildSubtitleConfig(String subtitleUrl) {
        // The test uses the part after the final '/'; without any '/', lastIndexOf gives -1 and
        // the whole string is used. A case-insensitive "vtt" selects TEXT_VTT, anything else
        // APPLICATION_SUBRIP.
        String subtitleExt = StringUtils.right(subtitleUrl.substring(subtitleUrl.lastIndexOf('/') + 1), 3);
        String subtitleMimeType = subtitleExt.equalsIgnoreCase("vtt") ? MimeTypes.TEXT_VTT : MimeTypes.APPLICATION_SUBRIP;

        return new MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitleUrl))
                .setMimeType(subtitleMimeType)
                .build();
    }

    // Seeks to a wall-clock time by subtracting window.windowStartTimeMs of the current window. Example:
    // 1000060000 with window.windowStartTimeMs at 1000000000 gives position 60000. If the timeline is empty or
    // window.windowStartTimeMs is C.TIME_UNSET, seekPending is set and onTimelineChanged calls this again. A
    // result below 0 or above Util.usToMs(window.durationUs) is not sought, but the request still counts as
    // done.
    public void seekToUnixTime(long seekToRealTimeMs) {
        if (player == null || currentMediaInfo == null) {
            return;
        }

        if (!currentMediaInfo.needsSeek) {
            Log.e("ExoPlayerService", "seek is only supported, if 'needsSeek' in media infos is set to true");
            seekPending = false;

            return;
        }

        if (seekToRealTimeMs < 0) {
            Log.e("ExoPlayerService", "Invalid seekToRealTimeMs position");
            seekPending = false;

            return;
        }

        Log.d("ExoPlayerService", "seekToUnixTimeStampMs :: " + seekToRealTimeMs);

        Timeline timeline = player.getCurrentTimeline();
        boolean canFind = true;

        if (timeline == null || timeline.isEmpty()) {
            Log.e("ExoPlayerService", "seekToUnixTimeStampMs :: Timeline is EMPTY");
            seekPending = true;

            return;
        }

        Timeline.Window window = timeline.getWindow(player.getCurrentMediaItemIndex(), new Timeline.Window());
        if (window.windowStartTimeMs != C.TIME_UNSET) {
            long seekToPosition = seekToRealTimeMs - window.windowStartTimeMs;
            Log.d("ExoPlayerService", "seekToUnixTimeStampMs :: seekToPosition = " + seekToPosition);

            if (seekToPosition < 0 || seekToPosition > Util.usToMs(window.durationUs)) {
                canFind = false;
            }

            if (canFind) {
                player.seekTo(seekToPosition);
            }
        }
        else {
            Log.e("ExoPlayerService", "HLS playlist don't have EXT-X-PROGRAM-DATE-TIME");
            seekPending = true;

            return;
        }

        seekPending = false;
        // Resetting startTimeMs to C.TIME_UNSET, which is negative, makes later preparePlayer and
        // playAudio calls stop at the negative-value check above, so each wall-clock request is
        // applied once.
        currentMediaInfo.setSeekPosition(C.TIME_UNSET);
    }


    public void startPlaybackInternal(boolean playWhenReady) {
        // Callers need a current MediaInfo or a playlist entry; ensurePlayer must then run because
        // playAudio reads the player state without a null check.
        if (currentMediaInfo == null && getPlaylist().isEmpty()) {
            Log.e("ExoPlayerService", "called playStart without mCurrentMediaInfos => return");
            return;
        }

        ensurePlayer();
        playAudio(playWhenReady);
    }

    // Same flags as pausePlayback, but the media is dropped: the next play reloads it from the
    // start position kept in the MediaInfo.
    public void stopPlayer(boolean isAbandoned, boolean isRemoving) {
        retryHandler.removeMessages(1);

        if (player == null) {
            return;
        }

        Log.i("ExoPlayerService", "called stop: " + (currentMediaInfo != null ? currentMediaInfo :
                "null") + " (" + player.getPlaybackState() + ")");

        if (player.getPlaybackState() == Player.STATE_IDLE) {
            Log.i("ExoPlayerService", "stop called in state '" + player.getPlaybackState() + "' => do nothing");
        }

        if (player != null) {
            Log.i("ExoPlayerService", "called stop while playing with MediaPlayer => set state to IDLE");

            if (currentMediaInfo != null) {
                // Captured before player.stop(): once the player is IDLE, both getters return 0.
                currentMediaInfo.positionMs = getPlaybackPosition();
                currentMediaInfo.durationMs = getDuration();
            }

            player.stop();
            // needsPreparing makes the next preparePlayer reload the media, and clearing
            // lastMediaInfo keeps playAudio from treating the item as still loaded.
            needsPreparing = true;
            lastMediaInfo = null;

            for (PlayerEventListener listener : new ArrayList<>(listeners)) {
                listener.onStopped();
            }

            abandonAudioFocusIfIdle();

            if (isAbandoned) {
                stopForeground(isRemoving);
            }
        }
    }

    public void stopAllPlayback() {
        // Stops, leaves the foreground and removes the notification in one call.
        stopPlayer(true, true);
    }

    // Saves the outgoing item's progress before seeking, since onMediaItemTransition then replaces
    // currentMediaInfo with the next item's MediaInfo. At the last item nothing is sought. For
    // live media, listeners get onSkipNext whether or not the player moved.
    public void skipToNext() {
        if (currentMediaInfo != null && player != null) {
            currentMediaInfo.positionMs = getPlaybackPosition();
            currentMediaInfo.durationMs = getDuration();
        }

        if (player != null) {
            if (player.hasNextMediaItem()) {
                player.seekToNextMediaItem();
            }
        }

        if (currentMediaInfo != null && currentMediaInfo.isLive) {
            for (PlayerEventListener listener : new ArrayList<>(listeners)) {
                listener.onSkipNext();
            }
        }
    }

    // Mirror of skipToNext towards the previous item, with onSkipPrevious for live media.
    public void skipToPrevious() {
        if (currentMediaInfo != null && player != null) {
            currentMediaInfo.positionMs = getPlaybackPosition();
            currentMediaInfo.durationMs = getDuration();
        }

        if (player != null) {
            if (player.hasPreviousMediaItem()) {
                player.seekToPreviousMediaItem();
            }
        }

        if (currentMediaInfo != null && currentMediaInfo.isLive) {
            for (PlayerEventListener listener : new ArrayList<>(listeners)) {
                listener.onSkipPrevious();
            }
        }
    }

    // Requires a built player. IDLE prepares with needsPreparing as it stands; BUFFERING and ENDED
    // force a reload; READY either resumes the same seekable URL in place or rewinds seekable
    // media to 0 and reloads. Any other state is ignored.
    public final void playAudio(boolean playWhenReady) {
        Log.i("ExoPlayerService", "called playAudio: " + (currentMediaInfo != null ?
                currentMediaInfo : "null") + " (" + player.getPlaybackState() + ")");

        switch (player.getPlaybackState()) {
            case Player.STATE_IDLE:
                preparePlayer(playWhenReady);
                break;
            case Player.STATE_BUFFERING:
                Log.i("ExoPlayerService", "called playInternal in playing state => call stop, set " +
                        "state to playStart after stopping and return");
                needsPreparing = true;
                preparePlayer(playWhenReady);
                break;
            case Player.STATE_READY:
                // Same seekable media is already loaded: resume it instead of preparing again
                if (currentMediaInfo != null && lastMediaInfo != null && currentMediaInfo.needsSeek
                        && StringUtils.equals(currentMediaInfo.url, lastMediaInfo.url)) {
                    // A different lastPosition means another resume point was requested; the seek
                    // is clamped to a known duration. Example: duration 300000 and lastPosition
                    // 450000 seek to 300000.
                    if (currentMediaInfo.lastPosition != lastMediaInfo.lastPosition) {
                        try {
                            long duration = getDuration();
                            long seekToPosition = duration > 0 ? Math.min(duration, currentMediaInfo.lastPosition)
                                    : currentMediaInfo.lastPosition;
                            player.seekTo(seekToPosition);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Without audio focus nothing starts, yet the method still returns without
                    // reloading.
                    if (requestAudioFocus()) {
                        player.setPlayWhenReady(playWhenReady);
                        seekToUnixTime(currentMediaInfo.startTimeMs);
                        lastMediaInfo = currentMediaInfo;
                        currentMediaInfo.positionMs = currentMediaInfo.lastPosition;
                        if (mediaSession != null) {
                            mediaSession.setActive(true);
                            if (currentMediaInfo.metadata != null) {
                                updateSessionMetadata(currentMediaInfo.metadata.title, currentMediaInfo.metadata.artist, currentMediaInfo.metadata.cover, isSeekable());
                            }
                        }
                    }
                    return;
                }

                // Seekable media is rewound before reloading so playback does not continue from
                // the old position.
                if (currentMediaInfo != null && currentMediaInfo.needsSeek) {
                    player.seekTo(0L);
                }
                needsPreparing = true;
                preparePlayer(playWhenReady);
                break;
            case Player.STATE_ENDED:
                Log.i("ExoPlayerService", "called playInternal in playing state => call stop, set " +
                        "state to playStart after stopping and return");
                needsPreparing = true;
                preparePlayer(playWhenReady);
                break;
            default:
                Log.i("ExoPlayerService", "playInternal called in state '" + player.getPlaybackState() + "' => do " +
                        "nothing");
                break;
        }
    }

    // Audio focus comes first: if refused, nothing changes and needsPreparing stays set for the
    // next attempt. With a current item, the media is loaded only when needsPreparing is set; then
    // playWhenReady, a pending wall-clock seek and the speed are applied and the session is
    // activated.
    public final void preparePlayer(boolean playWhenReady) {
        ensurePlayer();
        if (currentMediaInfo != null) {
            Log.d("ExoPlayerService", "called preparePlayer: " + currentMediaInfo + " (" + player.getPlaybackState() + ")");
        }
        else {
            Log.e("ExoPlayerService", "called preparePlayer: null (" + player.getPlaybackState() + ")");
        }

        if (!requestAudioFocus()) {
            return;
        }

        if (currentMediaInfo != null) {
            if (needsPreparing) {
                prepareMediaSource();
                needsPreparing = false;
            }

            player.setPlayWhenReady(playWhenReady);
            seekToUnixTime(currentMediaInfo.startTimeMs);
            // An item speed above 1.0 wins; 1.0 or less defers to speedConfig. Example: 1.5 plays
            // at 1.5, while 0.75 plays at speedConfig.speed.
            setPlaybackSpeed(currentMediaInfo.playbackSpeed > 1.0f ? currentMediaInfo.playbackSpeed : speedConfig.speed);
            if (mediaSession != null) {
                mediaSession.setActive(true);
            }
            lastMediaInfo = currentMediaInfo;
        }
    }

    // Builds the player once, with factories and track selector taken from the current item at
    // that moment, registers this service as listener and marks the media for preparing. The
    // current item's views are attached on every call, so switching MediaInfo moves the player
    // onto the new views.
    public final void ensurePlayer() {
        if (player == null) {
            initMediaSourceFactory();
            initTrackSelector();

            ExoPlayer.Builder builder = new ExoPlayer.Builder(this);
            if (mediaSourceFactory != null) {
                builder.setMediaSourceFactory(mediaSourceFactory);
            }
            if (trackSelector != null) {
                builder.setTrackSelector(trackSelector);
            }

            player = builder.build();
            // Network wake mode keeps wake and Wi-Fi locks while playing; noisy-audio handling
            // pauses on headphone disconnect, which onPlayWhenReadyChanged reports with its own
            // reason.
            player.setWakeMode(C.WAKE_MODE_NETWORK);
            player.setHandleAudioBecomingNoisy(true);
            player.addListener(this);
            player.setPauseAtEndOfMediaItems(false);
            needsPreparing = true;
        }

        if (currentMediaInfo != null && currentMediaInfo.playerView != null) {
            currentMediaInfo.playerView.setPlayer(player);
        }
        if (currentMediaInfo != null && currentMediaInfo.controlView != null) {
            currentMediaInfo.controlView.setPlayer(player);
        }

        // The selector is re-evaluated only when the current item caps the bitrate.
        if (currentMediaInfo != null && currentMediaInfo.maxBitrate > 0) {
            updateTrackSelectorParameters();
        }
    }

    // With a playlist, updatePlaylistItems has already set the items and only prepare() runs. In
    // single-item mode a positive lastPosition becomes the start position of an item built without
    // a clipping start; otherwise the item is built in list mode, which for a lastPosition of 0
    // adds clipping that starts at 0.
    public void prepareMediaSource() {
        if (currentMediaInfo == null) {
            return;
        }

        attachAnalyticsListener();

        if (playlist.size() <= 0) {
            if (currentMediaInfo.lastPosition > 0) {
                MediaItem mi = buildMediaItem(currentMediaInfo, false);
                if (mi != null) {
                    player.setMediaItem(mi, currentMediaInfo.lastPosition);
                }
            }
            else {
                player.setMediaItem(toMediaItem(currentMediaInfo));
            }
        }
        player.prepare();
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // needsPreparing is set for any error so the next play reloads. Listeners get onError
        // unless the cause is an HTTP data source failure that handleReconnect takes over.
        needsPreparing = true;

        if (!(error.getCause() instanceof HttpDataSource.HttpDataSourceException && handleReconnect((Exception) error.getCause()))) {
            for (PlayerEventListener listener : new ArrayList<>(listeners)) {
                listener.onError(error);
            }
        }
    }

    // Counts every call and returns true only for HttpDataSourceException failures whose type is
    // TYPE_OPEN or TYPE_READ, which this method then owns. The first 10 such failures each
    // schedule one retry 5000 ms later. The 11th resets the counter to 0 and reports onError. The
    // counter also returns to 0 when the player reaches READY with playWhenReady set, so only
    // failures without a successful start in between add up.
    public final boolean handleReconnect(Exception error) {
        this.reconnectCount++;

        // Update MediaInfos playback position before retrying
        if (getCurrentMediaInfo() != null && getCurrentMediaInfo().needsSeek) {
            try {
                long savedCurrentPosition = getPlaybackPosition();
                if (savedCurrentPosition > 0 && getCurrentMediaInfo() != null) {
                    // lastPosition feeds the start position in single-item prepareMediaSource, so
                    // the retry resumes near the point of failure.
                    getCurrentMediaInfo().setPosition((int) savedCurrentPosition);
                }
            }
            catch (Exception e) {
                Log.e("ExoPlayerService", e.getMessage());
            }
        }

        if (error instanceof HttpDataSource.HttpDataSourceException) {
            if (((HttpDataSource.HttpDataSourceException) error).type == HttpDataSource.HttpDataSourceException.TYPE_OPEN ||
                    ((HttpDataSource.HttpDataSourceException) error).type == HttpDataSource.HttpDataSourceException.TYPE_READ) {
                if (this.reconnectCount <= 10) {
                    Log.d("ExoPlayerService", "tryReconnect - reconnectTryCount:" + reconnectCount);

                    for (PlayerEventListener listener : new ArrayList<>(listeners)) {
                        // Listeners see buffering during the wait; removing message 1 first keeps
                        // just one retry scheduled.
                        listener.onBuffering();
                    }

                    retryHandler.removeMessages(1);
                    retryHandler.sendEmptyMessageDelayed(1, 5000L);
                }
                else {
                    this.reconnectCount = 0;

                    for (PlayerEventListener listener : new ArrayList<>(listeners)) {
                        listener.onError(error);
                    }
                }

                return true;
            }
        }

        return false;
    }

    // Removing before adding leaves one registration when the same item is prepared several times.
    public final void attachAnalyticsListener() {
        if (currentMediaInfo != null && currentMediaInfo.analyticsListener != null) {
            player.removeAnalyticsListener(currentMediaInfo.analyticsListener);
            player.addAnalyticsListener(currentMediaInfo.analyticsListener);
        }
    }

    // Falls back to the system http.agent property when the item gives no user agent.
    // DefaultDataSource serves local and content URIs itself and passes network URIs to the HTTP
    // factory.
    public final void initMediaSourceFactory() {
        String strUserAgent = null;
        if (currentMediaInfo != null) {
            strUserAgent = currentMediaInfo.getUserAgent();
        }
        if (StringUtils.isEmpty(strUserAgent)) {
            strUserAgent = System.getProperty("http.agent");
        }

        Log.d("ExoPlayerService", "User-Agent :: " + strUserAgent);

        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        httpDataSourceFactory.setUserAgent(strUserAgent);
        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this, httpDataSourceFactory);
        mediaSourceFactory = new DefaultMediaSourceFactory(dataSourceFactory);
    }

    @Override
    public void onRenderedFirstFrame() {
        // Called on the player's listener thread; StateListener implementations are given no
        // details, only the event.
        for (StateListener listener : stateListeners) {
            listener.onStateChanged();
        }
    }

    // Requests lasting focus on the music stream through the listener-based API; any result other
    // than granted makes callers give up starting playback.
    public boolean requestAudioFocus() {
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w("ExoPlayerService", "can't start stream/audio as we can't get the audio focus");
            return false;
        }

        return true;
    }

    public final void abandonAudioFocusIfIdle() {
        if (!resumeAfterFocusLoss) {
            audioManager.abandonAudioFocus(this);
        }
    }


    // Permanent loss pauses seekable non-live media, judged by lastMediaInfo, and stops everything
    // else, leaving the foreground. Transient loss does the same with isAbandoned false, so focus
    // and foreground stay for the resume on gain. Duck lowers the stream volume one step while
    // READY. Only the two loss cases reach broadcastMetadataNow.
    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d("ExoPlayerService", "onAudioFocusChange: " + focusChange);

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                if (resumeAfterFocusLoss) {
                    Log.d("ExoPlayerService", "gain audio focus after transient loss => playStart again");
                    resumeAfterFocusLoss = false;
                    startPlaybackInternal(true);
                }
                else if (ducked) {
                    Log.d("ExoPlayerService", "gain audio focus after transient loss with duck => increase volume");
                    ducked = false;
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                }
                else {
                    Log.d("ExoPlayerService", "gain audio focus with no transient loss or lowered " +
                            "volume => do nothing");
                }
                return;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d("ExoPlayerService", "lost audio focus => stop");
                if (getLastMediaInfo() != null && getLastMediaInfo().needsSeek && !isLive()) {
                    pausePlayback(true, false);
                }
                else {
                    stopPlayer(true, false);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player == null) {
                    return;
                }

                if (player.getPlaybackState() == Player.STATE_READY) {
                    Log.d("ExoPlayerService", "transient loss of audio focus with duck => lower volume");
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    ducked = true;
                }
                return;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player == null) {
                    return;
                }

                Log.d("ExoPlayerService", "transient loss of audio focus => pause");
                // Records whether something was actually playing; only then does the next gain
                // restart playback.
                resumeAfterFocusLoss = player.isPlaying();

                if (getLastMediaInfo() != null && getLastMediaInfo().needsSeek && !isLive()) {
                    pausePlayback(false, false);
                }
                else {
                    stopPlayer(false, false);
                }
                break;
            default:
                return;
        }
        broadcastMetadataNow();
    }

    // Runs only when playWhenReady or the state really changes, since both onPlaybackStateChanged and onPlayWhenReadyChanged call it for the
    // same transition. The previous values are saved before handlePlayerStateChange and the fields
    // are updated after it, so inside the handler this.playerState still holds the old state.
    public final void updatePlayerState(boolean playWhenReady, int playerState) {
        boolean oldPlayWhenReady = this.playWhenReady;
        if (oldPlayWhenReady != playWhenReady || this.playerState != playerState) {
            int oldState = this.playerState;
            // previousState and previousPlayWhenReady end up holding the values from before this
            // change.
            if (previousState != oldState) {
                previousState = oldState;
            }
            if (previousPlayWhenReady != oldPlayWhenReady) {
                previousPlayWhenReady = oldPlayWhenReady;
            }
            handlePlayerStateChange(playWhenReady, playerState);
            this.playWhenReady = playWhenReady;
            this.playerState = playerState;
        }
    }

    // Runs before updatePlayerState stores the new values. The listener copy is taken up front;
    // runnables posted to the main looper run after this call returns and see the updated fields.
    public final void handlePlayerStateChange(boolean playWhenReady, int playerState) {
        List<PlayerEventListener> listeners = new ArrayList<>(this.listeners);

        switch (playerState) {
            case Player.STATE_IDLE:
                Log.d("ExoPlayerService", "entered player state STATE_IDLE");
                updateSessionPlaybackState(PlaybackState.STATE_STOPPED);

                if (pendingPlayStart) {
                    pendingPlayStart = false;

                    // The broadcast is posted rather than sent inline, so it reads the player
                    // after this state change has been handled.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ExoPlayerService.this.broadcastMetadataNow();
                        }
                    });
                }
                break;
            case Player.STATE_BUFFERING:
                Log.d("ExoPlayerService", "entered player state STATE_BUFFERING");
                updateSessionPlaybackState(PlaybackState.STATE_BUFFERING);

                for (PlayerEventListener listener : listeners) {
                    listener.onBuffering();
                }
                break;
            case Player.STATE_READY:
                Log.d("ExoPlayerService", "entered player state STATE_READY with playWhenReady " + playWhenReady);

                // READY with playWhenReady counts as a successful start and resets the reconnect
                // budget. onPlay is posted and iterates a fresh copy when it runs, while onPaused
                // goes out immediately.
                if (playWhenReady) {
                    reconnectCount = 0;

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (PlayerEventListener listener : new ArrayList<>(ExoPlayerService.this.listeners)) {
                                listener.onPlay();
                            }
                        }
                    });
                }
                else {
                    for (PlayerEventListener listener : listeners) {
                        listener.onPaused();
                    }
                }

                if (currentMediaInfo.metadata != null) {
                    if (mediaSession != null) {
                        mediaSession.setActive(true);
                    }
                    updateSessionMetadata(currentMediaInfo.metadata.title, currentMediaInfo.metadata.artist, currentMediaInfo.metadata.cover, isSeekable());
                }

                if (playWhenReady) {
                    updateSessionPlaybackState(PlaybackState.STATE_PLAYING);
                }
                else {
                    updateSessionPlaybackState(PlaybackState.STATE_PAUSED);
                }

                // Duration is stored on each READY entry, as it may only now be known.
                currentMediaInfo.durationMs = getDuration();

                if (pendingPlayStart) {
                    pendingPlayStart = false;

                    currentMediaInfo.durationMs = getDuration();

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ExoPlayerService.this.broadcastMetadataNow();
                        }
                    });
                }
                break;
            case Player.STATE_ENDED:
                Log.d("ExoPlayerService", "entered player state STATE_ENDED");
                if (currentMediaInfo != null) {
                    currentMediaInfo.positionMs = getPlaybackPosition();
                    currentMediaInfo.durationMs = getDuration();
                }

                if (mediaSession != null) {
                    mediaSession.setActive(false);
                }

                // needsPreparing makes the next play reload; stopForeground(false) keeps the
                // notification, and the posted completion broadcast sends the positionMs and
                // durationMs captured above.
                needsPreparing = true;

                for (PlayerEventListener listener : listeners) {
                    listener.onEnded();
                }

                abandonAudioFocusIfIdle();
                stopForeground(false);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ExoPlayerService.this.broadcastMetadataCompleted(true);
                    }
                });

                updateSessionPlaybackState(PlaybackState.STATE_STOPPED);
                break;
        }
    }


    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Log.w("ExoPlayerService", "onTimelineChanged :: isTimelineEmpty? - " + timeline.isEmpty());

        // Each timeline change retries a wall-clock seek that waited for a timeline or window
        // start time.
        if (seekPending) {
            if (currentMediaInfo != null) {
                seekToUnixTime(currentMediaInfo.startTimeMs);
            }
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d("ExoPlayerService", "playbackParameters " + String.format("[speed=%.2f, pitch=%.2f]", playbackParameters.speed, playbackParameters.pitch));
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // This callback carries only the state, so playWhenReady is read from the player.
        boolean playWhenReady = isPlayWhenReady();
        boolean stateReadyPaused = !playWhenReady && playbackState == Player.STATE_READY;

        if (playbackState == Player.STATE_IDLE || (stateReadyPaused)) {
            pendingPlayStart = true;
        }

        updatePlayerState(playWhenReady, playbackState);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // A headphone-noise pause leaves the foreground with the notification kept.
        if (!playWhenReady && reason == Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY) {
            stopForeground(false);
            pendingPlayStart = true;
        }

        int playerState = getPlayerState();
        if (playerState == Player.STATE_IDLE || (playerState == Player.STATE_READY && !playWhenReady)) {
            pendingPlayStart = true;
        }

        // The state is read from the player; updatePlayerState ignores the call when
        // onPlaybackStateChanged already reported the same pair.
        updatePlayerState(playWhenReady, playerState);
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Log.d("ExoPlayerService", "onIsPlayingChanged :: " + isPlaying);

        // Acts only when playback starts; stopping is handled through the state callbacks.
        if (isPlaying) {
            if (currentMediaInfo != null) {
                currentMediaInfo.positionMs = getPlaybackPosition();
                currentMediaInfo.durationMs = getDuration();
            }

            updateSessionPlaybackState(PlaybackState.STATE_PLAYING);
            broadcastMetadataNow();
        }
    }

    // Acts only in playlist mode. The notification and NotificationCompat.Builder info of the outgoing MediaInfo move
    // to the incoming one, so the foreground notification carries on. An automatic transition
    // marks the outgoing item as played to its end by setting its position to its duration.
    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        if (player == null) {
            return;
        }

        MediaItem pMediaItem;
        if ((pMediaItem = player.getCurrentMediaItem()) != null && playlist.size() > 0) {
            // An item without a local configuration carries no tag, so there is no MediaInfo to
            // switch to.
            if (pMediaItem.localConfiguration == null) {
                return;
            }

            MediaItem builtItem = pMediaItem.buildUpon().build();
            // The tag is passed to listeners only when it is a MediaInfo; otherwise they receive
            // null.
            Object obj = builtItem.localConfiguration != null && builtItem.localConfiguration.tag instanceof MediaInfo ? builtItem.localConfiguration.tag : null;
            List<PlayerEventListener> listeners = new ArrayList<>(this.listeners);
            for (PlayerEventListener listener : listeners) {
                listener.onMediaItemChanged(builtItem, (MediaInfo) obj);
            }

            Log.w("ExoPlayerService", "onMediaItemTransition :: " + pMediaItem.mediaMetadata.title);
            Log.w("ExoPlayerService", "MediaItemTransitionReason :: " + reason);

            NotificationCompat.Builder currentInfo = null;
            Notification customNotification = null;

            // Notification data is read from the outgoing item before currentMediaInfo is replaced
            // below.
            if (currentMediaInfo != null) {
                if (currentMediaInfo.mediaItemInfo != null) {
                    currentInfo = currentMediaInfo.mediaItemInfo;
                    customNotification = currentMediaInfo.mediaItemInfo.build();
                }
                else {
                    customNotification = currentMediaInfo.getNotification();
                }
            }

            if (currentMediaInfo != null && reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                currentMediaInfo.positionMs = currentMediaInfo.durationMs;
            }

            String recentInstanceId = null;
            if (currentMediaInfo != null) {
                recentInstanceId = currentMediaInfo.instanceId;
                Log.d("ExoPlayerService", "Recent Media Infos :: " + currentMediaInfo.metadata.title + " ==> " + recentInstanceId);
                Log.d("ExoPlayerService", "Recently Played Media Progress :: " + currentMediaInfo.positionMs + " Duration :: " + currentMediaInfo.durationMs);
            }

            currentMediaInfo = (MediaInfo) pMediaItem.localConfiguration.tag;
            lastMediaInfo = currentMediaInfo;

            if (currentMediaInfo == null) {
                return;
            }

            setPlaybackSpeed(currentMediaInfo.playbackSpeed > 1.0f ? currentMediaInfo.playbackSpeed : speedConfig.speed);

            if (customNotification != null) {
                currentMediaInfo.setNotification(customNotification);
            }

            if (currentInfo != null) {
                currentMediaInfo.setMediaItemInfo(currentInfo);
            }

            // A transition back to the same instance, for example a repeat, sends no
            // recently-played id.
            if (StringUtils.areEqual(recentInstanceId, currentMediaInfo.instanceId)) {
                recentInstanceId = null;
            }

            boolean dontUpdateProgress = (reason == Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED);

            // A seek-caused transition broadcasts without updating controls and sets
            // pendingPlayStart for one more broadcast on the next IDLE or READY state. Other
            // reasons update controls, and a playlist change also asks receivers to skip progress
            // when the player is IDLE.
            if (reason == Player.MEDIA_ITEM_TRANSITION_REASON_SEEK) {
                pendingPlayStart = true;
                broadcastMetadata(false, recentInstanceId, false, false);
            }
            else {
                broadcastMetadata(true, recentInstanceId, dontUpdateProgress, false);
            }

            if (player.isPlaying()) {
                if (mediaSession != null) {
                    mediaSession.setActive(true);
                }
                updateSessionPlaybackState(PlaybackState.STATE_PLAYING);

                currentMediaInfo.durationMs = getDuration();
            }

            // Pending metadata is published as it is and its cover downloaded; CoverLoadTask
            // clears pending afterwards.
            if (currentMediaInfo.metadata != null && currentMediaInfo.metadata.pending) {
                TrackMetadata metaData = currentMediaInfo.metadata;

                updateSessionMetadata(metaData.title, metaData.artist, metaData.cover, isSeekable());
                if (StringUtils.isNotEmpty(metaData.artUrl)) {
                    new CoverLoadTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, metaData.artUrl);
                }
            }
        }
    }


    public final boolean isNetworkConnected() {
        // A network that is still connecting counts as connected; without a ConnectivityManager
        // the answer is false.
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public final boolean isMeteredNetwork() {
        // False without a ConnectivityManager, which lifts the bitrate cap in the track selector
        // methods.
        if (connectivityManager == null) {
            return false;
        }

        return connectivityManager.isActiveNetworkMetered();
    }

    public final boolean isMobileNetwork() {
        if (connectivityManager == null) {
            return false;
        }

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    // The cap applies only when maxBitrate is positive (the default Integer.MIN_VALUE means none)
    // and the active network is mobile or metered; otherwise default parameters are used.
    @SuppressWarnings("deprecation")
    public final void initTrackSelector() {
        trackSelector = new DefaultTrackSelector(this);
        DefaultTrackSelector.Parameters.Builder trackSelectorParametersBuilder = new DefaultTrackSelector.Parameters.Builder(this);
        if (currentMediaInfo != null && currentMediaInfo.maxBitrate > 0) {
            if (isMobileNetwork() || isMeteredNetwork()) {
                trackSelectorParametersBuilder.setMaxVideoBitrate(currentMediaInfo.maxBitrate);
            }
        }

        trackSelector.setParameters(trackSelectorParametersBuilder);
    }

    // Re-run after connectivity changes. Returns early when trackSelector.getParameters().maxVideoBitrate already equals the
    // cap. On an unmetered network, or without a cap, new default parameters replace the old ones
    // and drop any earlier cap.
    public final void updateTrackSelectorParameters() {
        if (currentMediaInfo != null && player != null) {
            Log.d("ExoPlayerService", "updateTrackSelectorParameters");

            if (trackSelector == null) {
                initTrackSelector();
            }

            DefaultTrackSelector.Parameters.Builder trackSelectorParametersBuilder;

            if (currentMediaInfo != null && currentMediaInfo.maxBitrate > 0) {
                if (isMobileNetwork() || isMeteredNetwork()) {
                    if (trackSelector.getParameters().maxVideoBitrate == currentMediaInfo.maxBitrate) {
                        return;
                    }

                    trackSelectorParametersBuilder = trackSelector.buildUponParameters();
                    trackSelectorParametersBuilder.setMaxVideoBitrate(currentMediaInfo.maxBitrate);
                }
                else {
                    trackSelectorParametersBuilder = new DefaultTrackSelector.Parameters.Builder(this);
                }
            }
            else {
                trackSelectorParametersBuilder = new DefaultTrackSelector.Parameters.Builder(this);
            }

            trackSelector.setParameters(trackSelectorParametersBuilder);
        }
        else {
            Log.w("ExoPlayerService", "updateTrackSelectorParameters");
        }
    }


    // Display metadata for the session. cover is the bitmap shown, coverSource the fallback
    // updateMetadata uses when cover is null, artUrl a cover still to be downloaded, and pending
    // marks metadata whose download onMediaItemTransition should start.
    public static class TrackMetadata {
        public String title;
        public String artist;
        public Bitmap cover;
        public Bitmap coverSource;
        public String artUrl;
        public boolean pending;


        public TrackMetadata() {
        }

        /**
         * Shallow copy, so both objects share the same bitmaps; a null source leaves every field
         * at its default.
         */
        public TrackMetadata(TrackMetadata copy) {
            if (copy == null) {
                return;
            }

            this.title = copy.title;
            this.artist = copy.artist;
            this.cover = copy.cover;
            this.coverSource = copy.coverSource;
            this.artUrl = copy.artUrl;
            this.pending = copy.pending;
        }

        public TrackMetadata(String title, String artist, String artUrl, Bitmap cover, Bitmap coverSource, boolean pending) {
            this.title = title;
            this.artist = artist;
            this.cover = cover;
            this.coverSource = coverSource;
            this.artUrl = artUrl;
            this.pending = pending;
        }

        /**
         * Strings are compared through StringUtils.equals and bitmaps by reference, so a freshly
         * decoded but identical image counts as different. The argument must not be null.
         */
        public boolean isSameAs(TrackMetadata metadata) {
            return StringUtils.equals(this.title, metadata.title) &&
                    StringUtils.equals(this.artist, metadata.artist) &&
                    StringUtils.equals(this.artUrl, metadata.artUrl) &&
                    this.pending == metadata.pending &&
                    this.cover == metadata.cover &&
                    this.coverSource == metadata.coverSource;
        }
    }

    // Speeds below 1.0, including the builder's unset 0, are raised to 1.0 on build. Example: 0.5
    // builds as 1.0, while 1.25 stays 1.25.
    public static class PlaybackSpeed {
        public float speed = 1.0f;

        public PlaybackSpeed(SpeedBuilder builder) {
            this.speed = builder.speed;
        }

        public static class SpeedBuilder {
            public float speed;

            public SpeedBuilder() {
            }

            public PlaybackSpeed build() {
                if (this.speed < 1.0) {
                    this.speed = 1.0f;
                }

                return new PlaybackSpeed(this);
            }
        }
    }

    public static class ActivityHolder<T extends Activity> {

    }

    // Called from onMetadata with ICY stream titles and ICY headers for the current item's
    // listener.
    public interface MetadataListener {
        void onStreamMetadata(String streamTitle, String streamUrl, HashMap<String, String> customMetadata);
        void onIcyHeaders(int bitrate, String genre, String stationName, String type, boolean isPublic);
    }

    // Callbacks for app components. onPlay is posted to the main looper while the others run
    // inline, and onSkipNext and onSkipPrevious are sent only for live media.
    public interface PlayerEventListener {
        void onBuffering();
        void onPlay();
        void onPaused();
        void onSkipNext();
        void onStopped();
        void onMediaItemChanged(MediaItem mediaItem, MediaInfo mediaInfo);
        void onEnded();
        void onError(Exception error);
        void onSkipPrevious();
    }

    public interface StateListener {
        void onStateChanged();
    }


    // Describes one playable item plus its views, notification and broadcast settings. It is
    // mutable: the service writes positions, metadata, notifications and startTimeMs back into it
    // during playback.
    public static class MediaInfo {
        public final String url;
        public final String subtitleUrl;
        /**
         * Gates seekPosition, seekToUnixTime, isSeekable and the choice between pause and stop on
         * focus loss.
         */
        public final boolean needsSeek;
        public final boolean audioOnly;
        public final boolean muted;
        /**
         * Speeds above 1.0 override speedConfig when the item is prepared or becomes current.
         */
        public float playbackSpeed = 1.0f;
        public final PlayerView playerView;
        public final ViewGroup containerView;
        public Notification customNotification;
        public final String userAgent;
        public final MetadataListener listener;
        public final PlayerControlView controlView;
        public final AnalyticsListener analyticsListener;
        public final String mediaId;
        public final Bundle extras;
        public final Class<?> serviceClass;
        /**
         * Never null after construction, since a missing builder value becomes an empty
         * TrackMetadata.
         */
        public TrackMetadata metadata;
        /**
         * When set, startForegroundNotification rebuilds customNotification from it, and
         * transitions carry it over to the next item.
         */
        public NotificationCompat.Builder mediaItemInfo;
        /**
         * Affects only what the session shows: position, the seek action and the published
         * duration. Seeking itself is gated by needsSeek.
         */
        public final boolean canSeek;
        /**
         * Wall-clock target in ms for seekToUnixTime; C.TIME_UNSET means none, and it is reset to
         * that after use.
         */
        public long startTimeMs = C.TIME_UNSET;
        public int maxBitrate = Integer.MIN_VALUE;
        /**
         * Snapshots in ms written on pause, stop, skip, end and transitions; completion broadcasts
         * send these instead of live values.
         */
        public long positionMs;
        public long durationMs;
        /**
         * Start position in ms for the next prepare, taken from initialPosition and updated on
         * pause, seek, reconnect and release.
         */
        public int lastPosition;
        /**
         * Random per instance, so two MediaInfos with the same URL still differ; used as the media
         * id and as the recently-played id in broadcasts.
         */
        public final String instanceId = UUID.randomUUID().toString();
        public final boolean isLive;


        public MediaInfo(MediaInfoBuilder mediaInfoBuilder) {
            this.url = mediaInfoBuilder.url;
            this.subtitleUrl = mediaInfoBuilder.subtitleUrl;
            this.needsSeek = mediaInfoBuilder.needsSeek;
            this.lastPosition = mediaInfoBuilder.initialPosition;
            this.audioOnly = mediaInfoBuilder.audioOnly;
            this.muted = mediaInfoBuilder.muted;
            this.playbackSpeed = mediaInfoBuilder.playbackSpeed;
            this.playerView = mediaInfoBuilder.playerView;
            this.containerView = mediaInfoBuilder.containerView;
            this.customNotification = mediaInfoBuilder.notification;
            this.userAgent = mediaInfoBuilder.userAgent;
            this.listener = mediaInfoBuilder.listener;
            this.controlView = mediaInfoBuilder.controlView;
            this.analyticsListener = mediaInfoBuilder.analyticsListener;
            this.mediaId = mediaInfoBuilder.mediaId;
            this.extras = mediaInfoBuilder.extras;
            this.serviceClass = mediaInfoBuilder.serviceClass;
            this.metadata = mediaInfoBuilder.metadata != null ? mediaInfoBuilder.metadata : new TrackMetadata();
            this.mediaItemInfo = mediaInfoBuilder.mediaItemInfo;
            this.canSeek = mediaInfoBuilder.canSeek;
            this.startTimeMs = mediaInfoBuilder.startTimeMs;
            this.maxBitrate = mediaInfoBuilder.maxBitrate;
            this.isLive = mediaInfoBuilder.isLive;
        }

        public Notification getNotification() {
            return customNotification;
        }

        public TrackMetadata getMetadataInfo() {
            return metadata;
        }

        public long getPositionMsValue() {
            return positionMs;
        }
        public long getDurationMsValue() {
            return durationMs;
        }

        public String getUserAgent() {
            return userAgent;
        }

        public void setNotification(Notification generatedNotification) {
            customNotification = generatedNotification;
        }

        public void setMetadata(TrackMetadata metadata) {
            this.metadata = metadata;
        }

        public void setMediaItemInfo(NotificationCompat.Builder mediaItemInfo) {
            this.mediaItemInfo = mediaItemInfo;
        }

        public void setSeekPosition(long val) {
            startTimeMs = val;
        }

        public void setPosition(int value) {
            lastPosition = value;
        }

        @Override
        public String toString() {
            return url + " | " + needsSeek + " | ";
        }

        /**
         * Fields without setters are public and set directly. build() insists on a non-empty url
         * and otherwise copies every field as it is.
         */
        public static class MediaInfoBuilder {
            public String url;
            public String subtitleUrl;
            public boolean needsSeek;
            public int initialPosition;
            public boolean audioOnly;
            public boolean muted = false;
            public float playbackSpeed = 1.0f;
            public PlayerView playerView;
            public ViewGroup containerView;
            public Notification notification;
            public String userAgent;
            public MetadataListener listener;
            public PlayerControlView controlView;
            public AnalyticsListener analyticsListener;
            public String mediaId;
            public Bundle extras;
            public Class<?> serviceClass;
            public TrackMetadata metadata;
            public NotificationCompat.Builder mediaItemInfo;
            public boolean canSeek = true;
            public long startTimeMs = C.TIME_UNSET;
            public int maxBitrate = Integer.MIN_VALUE;
            public boolean isLive = false;


            public MediaInfoBuilder(String strUrl, String strSubtitleUrl) {
                url = strUrl;
                subtitleUrl = strSubtitleUrl;
            }

            public MediaInfoBuilder setNotificationBuilder(Notification notification) {
                this.notification = notification;
                return this;
            }

            public MediaInfoBuilder setPlayerView(PlayerView playerView) {
                this.playerView = playerView;
                return this;
            }

            public MediaInfoBuilder setListener(MetadataListener listener) {
                this.listener = listener;
                return this;
            }

            public MediaInfoBuilder setServiceClass(Class<?> serviceClass) {
                this.serviceClass = serviceClass;
                return this;
            }

            public MediaInfoBuilder setMetadataBuilder(TrackMetadata trackMetadata) {
                this.metadata = trackMetadata;
                return this;
            }

            public MediaInfoBuilder setMediaItemInfoBuilder(NotificationCompat.Builder mediaItemInfo) {
                this.mediaItemInfo = mediaItemInfo;
                return this;
            }

            public MediaInfoBuilder setNeedsSeek(boolean needsSeek) {
                this.needsSeek = needsSeek;
                return this;
            }

            public MediaInfoBuilder setInitialPosition(int initialPosition) {
                this.initialPosition = initialPosition;
                return this;
            }

            @Deprecated
            public MediaInfoBuilder setAudioOnly(boolean audioOnly) {
                this.audioOnly = audioOnly;
                return this;
            }

            public MediaInfo build() {
                if (StringUtils.isEmpty(url)) {
                    throw new IllegalStateException("url must be set");
                }

                return new MediaInfo(this);
            }
        }
    }


    public class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Runs on each connectivity broadcast; removing the queued updater before posting again
         * collapses a burst of changes into one update one second after the last.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkConnected()) {
                mainHandler.removeCallbacks(trackUpdater);
                mainHandler.postDelayed(trackUpdater, 1000L);
            }
        }
    }


    // Binding may also start the foreground, using a Notification passed under
    // CUSTOM_NOTIFICATION_KEY with id 1.
    @Override
    public IBinder onBind(Intent intent) {
        Log.w("ExoPlayerService", "inside onBind()");
        if (intent != null && intent.getParcelableExtra(CUSTOM_NOTIFICATION_KEY) != null) {
            if (intent.getParcelableExtra(CUSTOM_NOTIFICATION_KEY) instanceof Notification) {
                startForeground(1, (Notification) intent.getParcelableExtra(CUSTOM_NOTIFICATION_KEY));
            }
        }
        return this.binder;
    }

    // Lists, handler, system services and the connectivity receiver are set up before the session.
    // updateSessionPlaybackState returns early here because no MediaInfo is set yet, so the
    // session starts without a playback state.
    @Override
    public void onCreate() {
        Log.d("ExoPlayerService", "ExoPlayerService created");

        listeners = new ArrayList<>();
        playlist = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());

        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        connectivityReceiver = new ConnectivityReceiver();
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(connectivityReceiver, filter);
        stateListeners = new CopyOnWriteArrayList<>();

        // Create a new Media Session
        mediaSession = new MediaSessionCompat(this, "ExoPlayerService");
        mediaSession.setMediaButtonReceiver(null);

        setSessionToken(mediaSession.getSessionToken());

        mediaSession.setCallback(sessionCallback);
        updateSessionPlaybackState(PlaybackStateCompat.STATE_NONE);

        // Speed 1.0, since the builder's unset speed is raised to 1.0.
        speedConfig = new PlaybackSpeed.SpeedBuilder().build();

        // Both receivers registered through LocalBroadcastManager here are removed through LocalBroadcastManager in onDestroy.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(metadataReceiver, new IntentFilter("com.pelrivo.mediasession.metadata.update"));
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(playerControlReceiver, new IntentFilter("com.pelrivo.mediaplayer.state.pause"));
    }

    // Retries are cancelled first so none prepares again; a playing player is stopped, notifying
    // listeners, and released, which saves lastPosition. Handler, receivers, focus and session are
    // then torn down.
    @Override
    public void onDestroy() {
        Log.w("ExoPlayerService", "onDestroy()");

        retryHandler.removeMessages(1);

        if (player != null) {
            if (player.isPlaying()) {
                stopPlayer(true, false);
            }
            releasePlayer();
        }

        mainHandler.removeCallbacks(trackUpdater);
        mainHandler = null;

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }

        connectivityManager = null;
        trackSelector = null;

        if (audioManager != null) {
            audioManager.abandonAudioFocus(this);
        }

        audioManager = null;
        speedConfig = null;
        playlist.clear();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(metadataReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerControlReceiver);

        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        mediaSession = null;
    }

    // Enters the foreground only with a current item. Media button intents go to the session
    // callback, or to handleMediaButtonIntent when no session exists.
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("ExoPlayerService", "onStartCommand()");

        if (currentMediaInfo != null) {
            startForegroundNotification();
        }

        if (mediaSession != null) {
            MediaButtonReceiver.handleIntent(mediaSession, intent);
        }
        else {
            handleMediaButtonIntent(intent);
        }

        return super.onStartCommand(intent, flags, startId);
    }

    // Cancels notification id 1, the id passed to each startForeground call in this class, then
    // stops the service and releases the session so getSessionToken returns null.
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        stopSelf();

        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
        }
        mediaSession = null;
    }

    // Needs a session and a current MediaInfo. The position is unknown without a player, with a
    // negative duration, or when canSeek is false. Live playback offers stop instead of pause.
    // Skip actions appear for live media or when player.getMediaItemCount() > 1, the same test broadcastMetadata
    // sends as hasPlaylist. Seeking needs both isSeekable() and canSeek. Rewind, fast forward and
    // their custom actions are offered only for seekable, non-live media.
    public final void updateSessionPlaybackState(int state) {
        if (mediaSession == null || currentMediaInfo == null) {
            return;
        }

        Log.d("ExoPlayerService", "setMediaSessionPlaybackState :: " + state);

        long position = player == null || getDuration() < 0 || !currentMediaInfo.canSeek ? PlaybackState.PLAYBACK_POSITION_UNKNOWN : getPlaybackPosition();
        long actions = isLive() ?
                (PlaybackState.ACTION_STOP |
                        PlaybackState.ACTION_PLAY |
                        PlaybackState.ACTION_PLAY_PAUSE) :
                (PlaybackState.ACTION_PAUSE |
                        PlaybackState.ACTION_PLAY |
                        PlaybackState.ACTION_PLAY_PAUSE);

        boolean isSeekable = isSeekable();

        if (currentMediaInfo.isLive || (player != null && player.getMediaItemCount() > 1)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }

        if (isSeekable && currentMediaInfo.canSeek) {
            actions |= PlaybackState.ACTION_SEEK_TO;
        }
        // A fresh builder each time, so the custom actions below are not added again and again.
        playbackStateBuilder = new PlaybackStateCompat.Builder();

        // The reported speed comes from the player so controllers project the position at the real
        // rate.
        float speedForStateBuilder = player != null ? player.getPlaybackParameters().speed : 1.0f;
        playbackStateBuilder.setState(state, position, speedForStateBuilder);
        if (isSeekable && !isLive()) {
            actions |= PlaybackState.ACTION_FAST_FORWARD | PlaybackState.ACTION_REWIND;

            playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.pelrivo.mediasession.action.rewind", "Rewind",
                    com.google.android.exoplayer2.ui.R.drawable.exo_icon_rewind).build());
            playbackStateBuilder.addCustomAction(new PlaybackStateCompat.CustomAction.Builder("com.pelrivo.mediasession.action.fastfwd", "Forward",
                    com.google.android.exoplayer2.ui.R.drawable.exo_icon_fastforward).build());
        }

        playbackStateBuilder.setActions(actions);
        mediaSession.setPlaybackState(playbackStateBuilder.build());
    }

    // Needs a session and a current item. Duration is published only when seeking is possible,
    // otherwise -1. Because the builder is reused, a null cover leaves the previous picture in
    // place.
    public final void updateSessionMetadata(String title, String artist, Bitmap cover, boolean isSeekable) {
        if (mediaSession == null || currentMediaInfo == null) {
            return;
        }
        Log.d("ExoPlayerService", "setMediaSessionMetadata :: " + title + " - " + artist + " (canSeek? :: " + isSeekable + ") -> Cover : " + cover);

        if (metadataBuilder == null) {
            metadataBuilder = new MediaMetadataCompat.Builder();
        }

        metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, artist);

        if (cover != null) {
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, cover);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, cover);
            metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ART, cover);
        }

        metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                isSeekable && currentMediaInfo.canSeek ? getDuration() : -1L);

        mediaSession.setMetadata(metadataBuilder.build());
    }

    @Override
    public void onMetadata(Metadata metadata) {
        // Each ICY title or ICY header entry goes to the current item's listener; other entry
        // types are ignored.
        int count = metadata.length();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof IcyInfo) {
                    IcyInfo icyInfo = (IcyInfo) entry;
                    Log.d("ExoPlayerService", "ICY Metadata :: title " + icyInfo.title);
                    Log.d("ExoPlayerService", "ICY Metadata :: url " + icyInfo.url);
                    MediaInfo info = getCurrentMediaInfo();
                    if (info != null && info.listener != null) {
                        HashMap<String, String> custom = new HashMap<>();
                        custom.put("StreamTitle", icyInfo.title);
                        info.listener.onStreamMetadata(icyInfo.title, icyInfo.url, custom);
                    }
                }
                else if (entry instanceof IcyHeaders) {
                    IcyHeaders icyHeaders = (IcyHeaders) entry;
                    Log.d("IcyHeaders :: ", icyHeaders.name + " " + icyHeaders.url);
                    MediaInfo info = getCurrentMediaInfo();
                    if (info != null && info.listener != null) {
                        info.listener.onIcyHeaders(icyHeaders.bitrate, icyHeaders.genre, icyHeaders.name, icyHeaders.url, icyHeaders.isPublic);
                    }
                }
            }
        }
    }

    // When the media carries NotificationCompat.Builder info, its build() result replaces the stored notification before
    // startForeground. Without a custom notification the service does not enter foreground.
    public final void startForegroundNotification() {
        if (currentMediaInfo == null) {
            Log.e("ExoPlayerService", "CurrentMediaInfos is null, So here we will not startForeground()");
        }
        else {
            if (currentMediaInfo.customNotification != null) {
                Log.w("ExoPlayerService", "inside startForeground with custom Notification");

                if (currentMediaInfo.mediaItemInfo != null) {
                    currentMediaInfo.customNotification = currentMediaInfo.mediaItemInfo.build();
                }

                startForeground(1, currentMediaInfo.customNotification);
            }
            else {
                Log.e("ExoPlayerService", "Neither CustomNotification nor NotificationInfo set -> Could not start as Foreground Service");
            }
        }
    }

    // Saves lastPosition first so a player built later by ensurePlayer resumes there; the field is
    // then nulled so ensurePlayer builds a new one.
    public final void releasePlayer() {
        if (player != null) {
            if (currentMediaInfo != null) {
                currentMediaInfo.lastPosition = (int) getPlaybackPosition();
            }

            player.release();
            player = null;
        }
    }

    public final void setSessionToken(MediaSessionCompat.Token token) {
        if (token == null) {
            throw new IllegalArgumentException("Session token may not be null.");
        }
        sessionToken = token;
    }

    // Keeps the current pitch. After changing speed it republishes the last session state so
    // controllers see the new rate; returns false for speeds of 0 or less or without a player.
    public final boolean setPlaybackSpeed(float speed) {
        if (speed <= 0.0f) {
            Log.e("ExoPlayerService", "Invalid Playback Speed");
            return false;
        }

        if (player != null) {
            PlaybackParameters oldParams = player.getPlaybackParameters();
            PlaybackParameters newParams = new PlaybackParameters(speed, oldParams.pitch);

            player.setPlaybackParameters(newParams);

            if (mediaSession != null && playbackStateBuilder != null) {
                PlaybackStateCompat oldState = playbackStateBuilder.build();

                // Republishing happens only when the framework PlaybackState object is available
                // from the compat state.
                if (oldState.getPlaybackState() instanceof PlaybackState) {
                    updateSessionPlaybackState(((PlaybackState) oldState.getPlaybackState()).getState());
                }
            }

            return true;
        }

        return false;
    }

    // Sends an explicit broadcast to the class in currentMediaInfo.serviceClass; does nothing
    // without that class, a current item or a player. The item's extras go in first, so keys added
    // afterwards replace any of the same name.
    public final void broadcastMetadata(boolean updateControls, String extrasRecentPlayedMediaItemId, boolean dontUpdateProgress, boolean isCompleted) {
        if (currentMediaInfo == null || currentMediaInfo.serviceClass == null || player == null) {
            return;
        }

        try {
            Intent intent = new Intent(getApplicationContext(), currentMediaInfo.serviceClass);
            intent.setAction("com.pelrivo.mediaplayer.update.METADATA");

            if (currentMediaInfo.extras != null) {
                intent.putExtras(currentMediaInfo.extras);
            }

            intent.putExtra("playbackPos", getPlaybackPosition());
            intent.putExtra("playbackLen", getDuration());
            intent.putExtra("isLive", player.isCurrentMediaItemLive());
            intent.putExtra("canSeek", isSeekable());
            intent.putExtra("isPlaying", player.isPlaying());
            intent.putExtra("isCompleted", isCompleted);
            intent.putExtra("hasPlaylist", player.getMediaItemCount() > 1);
            intent.putExtra("updateControls", updateControls);
            if (mediaSession != null) {
                intent.putExtra("mediaSessionActive", mediaSession.isActive());
            }

            if (StringUtils.isNotEmpty(extrasRecentPlayedMediaItemId)) {
                intent.putExtra("recentPlayedMediaItemId", extrasRecentPlayedMediaItemId);
            }

            // The flag is sent only when the caller asks for it and the player is IDLE.
            if (dontUpdateProgress && player.getPlaybackState() == Player.STATE_IDLE) {
                intent.putExtra("dontUpdateProgressAndNotification", true);
            }

            // For completion, the stored snapshot replaces the live values; the ENDED handler
            // captured it before posting this broadcast.
            if (isCompleted) {
                intent.putExtra("playbackPos", currentMediaInfo.getPositionMsValue());
                intent.putExtra("playbackLen", currentMediaInfo.getDurationMsValue());
            }

            Log.i("ExoPlayerService", "Sending Metadata Broadcast to App (" + updateControls + ") :: com.pelrivo.mediaplayer.update.METADATA");
            sendBroadcast(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void broadcastMetadataNow() {
        broadcastMetadata(true, null, false, false);
    }

    public final void broadcastMetadataCompleted(boolean value) {
        broadcastMetadata(true, null, false, value);
    }

    // Fallback for media button intents when no session exists. Play, pause and stop go through
    // the service methods; previous and next call the player directly, without the progress saving
    // and listener calls of skipToPrevious and skipToNext; forward and rewind follow the session
    // callback logic.
    public final void handleMediaButtonIntent(Intent event) {
        if (event == null || !Intent.ACTION_MEDIA_BUTTON.equals(event.getAction()) ||
                !event.hasExtra(Intent.EXTRA_KEY_EVENT)) {
            Log.e("ExoPlayerService", "Can't handle key event here...");

            return;
        }

        KeyEvent keyEvent = (KeyEvent) event.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent == null) {
            return;
        }

        int keyCode = keyEvent.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                Log.i("ExoPlayerService", "handleKeyEvent => playStart");
                startPlayback();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                Log.i("ExoPlayerService", "handleKeyEvent => pause");
                pausePlayback(true, false);
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Log.i("ExoPlayerService", "handleKeyEvent => skip prev");
                player.seekToPreviousMediaItem();
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Log.i("ExoPlayerService", "handleKeyEvent => skip next");
                player.seekToNextMediaItem();
                break;
            case KeyEvent.KEYCODE_MEDIA_STOP:
                Log.i("ExoPlayerService", "handleKeyEvent => stop");
                stopPlayer(true, false);
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD: {
                Log.i("ExoPlayerService", "handleKeyEvent => fast forward");

                if (!isPlaying()) {
                    stopForeground(false);
                }

                int fastForwardIncrement = getResources().getInteger(R.integer.seek_step);
                if (isSeekable()) {
                    seekPosition(true, fastForwardIncrement);
                }
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD: {
                Log.i("ExoPlayerService", "handleKeyEvent => rewind");

                if (!isPlaying()) {
                    stopForeground(false);
                }

                int rewindIncrement = getResources().getInteger(R.integer.seek_step);
                if (isSeekable()) {
                    seekPosition(true, -rewindIncrement);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onIsLoadingChanged(boolean value) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {
    }

    @Override
    public void onRepeatModeChanged(int value) {
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int value) {
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    public interface Marker {
    }

}
