/*
 * Keeps one process-wide player that connects the current activity to ExoPlayerService and turns
 * stream requests into service media. An activity calls onActivityStart to bind and onActivityStop
 * to stop playback and unbind, while attachViews and detachViews swap the activity and player view
 * that requests use. playStream resolves an .m3u playlist to its first entry, and startStreamFrom
 * builds the media with notification data, then either hands it to a connected service at once or
 * parks it in pendingMedia until the connection callback plays it. Service events show or dismiss
 * the notification for non-live media, and updateTracks toggles a renderer based on the current
 * track selection.
 */
package com.pelrivo.android.rbb.tv.library.Player;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.Player.notification.receiver.MediaActionReceiver;
import com.pelrivo.android.rbb.tv.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.media.library.service.ExoPlayerService;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.DrawableRes;
import unnamed.M3uParser;
import unnamed.NotificationHelper;
import androidx.core.content.ContextCompat;
import unnamed.PlaylistListener;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Single player object that binds to the ExoPlayerService
 * and holds the player state for the attached activity.
 */
public class Player implements ExoPlayerService.PlayerEventListener {
    public static final String TAG = Player.class.getSimpleName();

    /**
     * Created lazily by getInstance, and the service connection callback reaches the player
     * through it.
     */
    public static Player instance = null;
    public ConfigDataListener configListener = null;
    /**
     * Set only when the binding connects and cleared on disconnect or unbind. While it is null,
     * several methods do nothing and startStreamFrom parks media in pendingMedia.
     */
    public ExoPlayerService streamService = null;
    /**
     * Cached so getMediaSessionToken can still answer after the service reference has been
     * cleared.
     */
    public MediaSessionCompat.Token mediaSessionToken;
    public Activity activity;
    /**
     * startStreamFrom stores the title here, not the URL, so getStreamUrl and stopStream's
     * tracking call both use the title.
     */
    public String streamUrl = "";
    /**
     * Set on each request. When true, the media is built audio-only and gets the player view, no
     * foreground service is started, and play, stop and end events leave the notification alone.
     */
    public boolean live = false;
    /**
     * bound turns true as soon as bindService is requested, and serviceConnected turns true only
     * when the connection callback arrives; between the two, streamService is still null.
     */
    public boolean bound = false;
    public boolean serviceConnected;
    public boolean autoPlay;
    public PlayerView playerView;
    /**
     * Media built before the service connected. onServiceBound plays it, and startPlayback clears
     * it so it is not replayed on a later connection.
     */
    public ExoPlayerService.MediaInfo pendingMedia = null;

    /**
     * Set true by openFullscreen; only setFullscreen changes it back.
     */
    public boolean fullscreen;
    public boolean foreground;
    public long pausedAt;
    public long position;
    public Handler handler = new Handler();
    public int retryCount = 0;

    /**
     * Returns a single instance of Player
     */
    static synchronized public Player getInstance() {
        // Synchronized so that concurrent first calls create only one player.
        if (instance == null) {
            instance = new Player();
        }
        return instance;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * To be called when the activity is started
     * Binds the service if not already bound
     */
    public void onActivityStart(final Activity activity) {
        Log.i(TAG, "onActivityStart");
        /* Bind the stream service if not already bound
         */
        Log.d(TAG, "try to bind stream service");
        // The activity is replaced even when a binding already exists, so later notification,
        // service start and unbind calls use the newest activity.
        this.activity = activity;
        Log.d("PLAYERDEBUG", "check for bound");
        // bound stays true until an unbind or a lost connection, so a second start without a stop
        // does not bind again.
        if (!bound) {
            Log.d("PLAYERDEBUG", "do bind");
            bindStreamService();
        }
    }

    /**
     * To be called when the activity is stopped
     * Unbinds the service and removes listeners
     */
    public void onActivityStop() {
        Log.i(TAG, "onActivityStop");
        /* stop running playback, detach listener and unbind
         */
        if (bound && streamService != null) {
            // Playback is stopped only while playing or buffering. The listener is removed before
            // the binding goes away, so no more service events reach this player.
            if (streamService.isPlaying() || streamService.isBuffering()) {
                streamService.stopAllPlayback();
            }
            streamService.unregisterListener(this);
        }
        // A binding still waiting for its connection is released too.
        unbindStreamService();
    }

    /**
     * Start the currently loaded media
     */
    public final void startPlayback() {
        // For non-live media the service is also started so it keeps running after the activity
        // unbinds, in the foreground only when the current media carries a notification. This path
        // uses streamService without a null check, so it needs a connected service.
        if (!live) {
            if (streamService.getCurrentMediaInfo().getNotification() != null) {
                ContextCompat.startForegroundService(activity, new Intent(activity, ExoPlayerService.class));
            } else {
                activity.startService(new Intent(activity, ExoPlayerService.class));
            }
        }
        Log.i(TAG, "startStream PLAY");
        Log.d("PLAYERDEBUG", "play mediainfos");
        streamService.startPlayback();
        // Clearing here stops onServiceBound from starting the same media again on a later
        // connection.
        pendingMedia = null;
    }

    /**
     * Parses m3u file if needed
     */
    public void playStream(final String streamUrl, final boolean live, final String title, final long position, final boolean autoPlay) {
        // Stored before either path runs, so the direct start and the playlist callback see the
        // same value.
        this.autoPlay = autoPlay;
        // The suffix check is case-sensitive. Only the first playlist entry plays; an empty or
        // unreadable playlist is reported as an error.
        if (streamUrl.endsWith(".m3u")) {
            new M3uParser(streamUrl).parse(new PlaylistListener() {
                @Override
                public void onPlaylistParsed(ArrayList<String> m3uList) {
                    if (m3uList.isEmpty()) onError(new java.io.IOException("no entries in " + streamUrl)); else startStreamFrom(m3uList.get(0), live, title, position, autoPlay);
                }
            });
        } else {
            startStreamFrom(streamUrl, live, title, position, autoPlay);
        }
    }

    /**
     * Adds a Stream listener to the currently playing stream
     *
     * @param listener The to-be added listener
     */
    public void addStreamListener(ExoPlayerService.PlayerEventListener listener) {
        // Without a connected service the listener is dropped, not queued.
        if (streamService != null) {
            streamService.registerListener(listener);
        }
    }

    public void detachViews() {
        // Only the references are cleared; playback, the binding and the bound flag are left as
        // they are.
        activity = null;
        playerView = null;
    }

    /**
     * Resume playing a media item
     * Does not resume an active media item
     */
    public void resumePlayback() {
        // Calls the service directly, so it needs a connection. Nothing happens while media is
        // already playing or when no media has been set yet.
        if (!streamService.isPlaying()) {
            if (streamService.getCurrentMediaInfo() != null) {
                streamService.startPlayback();
            }
        }
    }

    /**
     * Play a given URL
     */
    public final void startStreamFrom(final String url, final boolean live, final String title, final long position, final boolean autoPlay) {
        // A request made before the connection starts a bind, and the media built below then waits
        // in pendingMedia until onServiceBound runs.
        if (!serviceConnected) {
            bindStreamService();
        }
        Log.i(TAG, "startStream " + url);
        streamUrl = title;
        // Set even when the URL is null or empty, in which case nothing else happens: no tracking,
        // no media and no playback.
        this.live = live;
        /* Start the playback service and play only if the incoming url is not null or empty */
        if (!StringUtils.isNullOrEmpty(url)) {
            /* Start tracking */
            Application.getTrackingHelper().startTracking(title, 0, autoPlay);
            ExoPlayerService.MediaInfo.MediaInfoBuilder builder = new ExoPlayerService.MediaInfo.MediaInfoBuilder(url, "");
            // The shared notification helper is pointed at the current activity, whose strings and
            // resources are read next, so activity must be non-null here.
            NotificationHelper notificationHelper = NotificationHelper.getInstance()
                    .setActivity(activity);
            notificationHelper.setTitle(activity.getString(StringRes.PLAYER_NOTIFICATION_TITLE));
            notificationHelper.setSubtitle(title);
            notificationHelper.setIcon(DrawableRes.NOTIFICATION_ICON_RESOURCE);
            notificationHelper.setLargeIcon(BitmapFactory.decodeResource(activity.getResources(), Application.getResourceHelper().getPlaceholderResId()));

            // Live requests are marked audio-only, and seeking stays off unless the live branch
            // below turns it on.
            builder.setAudioOnly(live);
            builder.setNeedsSeek(false);
            ExoPlayerService.TrackMetadata metadata = new ExoPlayerService.TrackMetadata(NotificationHelper.getInstance().getTitle(),
                    NotificationHelper.getInstance().getArtist(), null, NotificationHelper.getInstance().getArtUrl(),
                    notificationHelper.getArtUrl(), true);
            // Both callbacks are empty, so stream metadata and ICY headers are ignored.
            ExoPlayerService.MetadataListener metaListener = new ExoPlayerService.MetadataListener() {
                @Override
                public void onStreamMetadata(String trackId, String imageUrl, HashMap<String, String> metadata) {

                }

                @Override
                public void onIcyHeaders(int index, String genre, String name, String url, boolean isPublic) {

                }

            };
            builder.setListener(metaListener);
            // Only live media get the player view and a start position. With autoPlay false,
            // seeking is enabled, and a position of 30000 becomes the initial position 30000,
            // while 0 or less keeps the default start. The int cast keeps only the low 32 bits of
            // larger values.
            if (live) {
                builder.setPlayerView(playerView);
                if (!autoPlay) {
                    builder.setNeedsSeek(true);
                    if (position > 0) {
                        builder.setInitialPosition((int) position);
                    }
                }
            }

            builder.setServiceClass(MediaActionReceiver.class);
            builder.setNotificationBuilder(notificationHelper.buildNotification());
            builder.setMediaItemInfoBuilder(notificationHelper.buildMediaItemInfo());
            builder.setMetadataBuilder(metadata);
            ExoPlayerService.MediaInfo mediaInfo = builder.build();
            // With a connected service the media is set and played at once. Otherwise it waits in
            // pendingMedia, and onServiceBound later hands it to startPlayback.
            if (streamService != null) {
                if (!live) {
                    ContextCompat.startForegroundService(activity, new Intent(activity, ExoPlayerService.class));
                }
                // startPlayback reads this notification to choose between a foreground start and a
                // plain service start.
                mediaInfo.setNotification(notificationHelper.buildNotification());
                mediaInfo.setMediaItemInfo(notificationHelper.buildMediaItemInfo());
                streamService.setMediaInfo(mediaInfo);
                startPlayback();
                Log.d("PLAYERDEBUG", "play media");
            } else {
                Log.d("PLAYERDEBUG", "start foreground");
                pendingMedia = mediaInfo;
            }
        }
    }

    /* Get current playback position */
    public long getPosition() {
        // Returns 0 while no service is connected, for example before the binding completes.
        return streamService != null ? streamService.getPlaybackPosition() : 0l;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public void setPausedAt(long pausedAt) {
        this.pausedAt = pausedAt;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isLivePlaying() {
        // Both conditions must hold, so a live request that is still buffering or has stopped
        // reports false.
        return live && isStreamPlaying();
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void attachViews(final Activity activity, PlayerView playerView, ViewGroup coverLayer) {
        this.activity = activity;
        this.playerView = playerView;
        // Each attach replaces the previous config listener with a new one.
        this.configListener = new ConfigDataListener();
    }

    /**
     * Starts Fullscreen activity
     */
    public void openFullscreen(Context context, String streamUrl, String playerTitle, boolean noLiveIndicator, String streamTrackingChapter, String streamTrackingPage,
                               String streamTrackingArticleId, String streamTrackingStoryId, String streamTrackingPubDate, String streamTrackingCategories) {
        // Any loading or playing stream is stopped, with its tracking ended, before the fullscreen
        // activity is started.
        if (getInstance().isStreamLoading() || getInstance().isStreamPlaying()) {
            getInstance().stopStream();
        }
        Intent fullscreenPlayer = new Intent(context, FullscreenVideoPlayerActivity.class);
        fullscreenPlayer.putExtra("streamURL", streamUrl);
        fullscreenPlayer.putExtra("title", playerTitle);
        // The "live" extra carries the noLiveIndicator argument.
        fullscreenPlayer.putExtra("live", noLiveIndicator);
        fullscreenPlayer.putExtra("trackingChapter", streamTrackingChapter);
        fullscreenPlayer.putExtra("trackingPage", streamTrackingPage);
        fullscreenPlayer.putExtra("trackingArticleId", streamTrackingArticleId);
        fullscreenPlayer.putExtra("trackingStoryId", streamTrackingStoryId);
        fullscreenPlayer.putExtra("trackingPubDate", streamTrackingPubDate);
        fullscreenPlayer.putExtra("trackingCategories", streamTrackingCategories);
        this.fullscreen = true;
        // Only the activity and view references are dropped, and the binding stays in place.
        getInstance().detachViews();
        context.startActivity(fullscreenPlayer);
    }

    /**
     * Stops the stream playback and stops the service from playing
     */
    public void stopStream() {
        Log.i(TAG, "stopStream");
        if (streamService != null) {
            // Tracking stops only when something was loading or playing, but stopAllPlayback is
            // always sent to a connected service.
            if (isStreamLoading() || isStreamPlaying()) {
                Application.getTrackingHelper().stopTracking(streamUrl, autoPlay);
            }
            Log.i(TAG, "stopStream im if");
            streamService.stopAllPlayback();
        }
    }

    /* Remove a registered player event listener */
    public void removeStreamListener(ExoPlayerService.PlayerEventListener listener) {
        if (streamService != null) {
            streamService.unregisterListener(listener);
        }
    }

    @Override
    public void onMediaItemChanged(MediaItem mediaItem, ExoPlayerService.MediaInfo mediaInfo) {
    }

    @Override
    public void onBuffering() {
        // Dismisses the notification for live and non-live media alike, unlike onStopped and
        // onEnded, and onPlay shows it again for non-live media.
        NotificationHelper.getInstance().dismiss();
    }

    @Override
    public void onPlay() {
        Log.v(TAG, "onStreamStart");
        if (!live) {
            NotificationHelper.getInstance().show();
        }
    }

    @Override
    public void onPaused() {
        Log.v(TAG, "onStreamPause");
    }

    @Override
    public void onStopped() {
        if (!live) {
            NotificationHelper.getInstance().dismiss();
        }
    }

    @Override
    public void onEnded() {
        if (!live) {
            NotificationHelper.getInstance().dismiss();
        }
    }

    @Override
    public void onSkipNext() {
    }

    @Override
    public void onSkipPrevious() {
    }

    @Override
    public void onError(Exception ex) {
        Log.v(TAG, "onStreamError");
        // Logs only when both the exception and its message are present. playStream also reports
        // an empty playlist through this method.
        if (ex != null && ex.getMessage() != null) {
            Log.e(TAG, ex.getMessage());
        }
    }

    public String getStreamUrl() {
        return this.streamUrl;
    }

    /**
     * Indicates playing status of stream
     *
     * @return True if a stream is being played
     */
    public boolean isStreamPlaying() {
        return streamService != null && streamService.isPlaying();
    }

    /**
     * Indicates loading status of stream
     *
     * @return True if a stream is being loaded
     */
    public boolean isStreamLoading() {
        return streamService != null && streamService.isBuffering();
    }

    public MediaSessionCompat.Token getMediaSessionToken() {
        // Refreshes the cached token while connected; otherwise it returns the last cached token,
        // which is null before the first connection.
        if (streamService != null) {
            mediaSessionToken = streamService.getSessionToken();
        }
        return mediaSessionToken;
    }

    /**
     * Defines service connection callbacks
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d("PLAYERDEBUG", "service connected");
            // onServiceBound must run before the following lines because they dereference
            // streamService, which it assigns; any pending media starts inside that call.
            serviceConnected = true;
            /* We've bound to a ExoPlayerService, cast the IBinder and get the service object  from it */
            getInstance().onServiceBound(((ExoPlayerService.LocalBinder) service).getService());

            /* and set the listener */
            streamService.registerListener(Player.this);

            /* notify current activity */
            if ((Player.this.activity instanceof FullscreenVideoPlayerActivity)) {
                ((FullscreenVideoPlayerActivity) Player.this.activity).startPlayback();
            }
            // Cached here so the token stays available after later unbinds.
            mediaSessionToken = streamService.getSessionToken();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("PLAYERDEBUG", "service disconnected");
            // The platform calls this only when the service's process is lost, not on
            // unbindService; clearing bound lets the next onActivityStart bind again.
            serviceConnected = false;
            streamService = null;
            bound = false;
        }
    };

    public void onServiceBound(Service service) {
        // A service of any other type leaves streamService unchanged.
        if (service instanceof ExoPlayerService) {
            this.streamService = (ExoPlayerService) service;
        }
        Log.d("PLAYERDEBUG", "check for pending play: " + pendingMedia);
        // Queued media is handed over and started as soon as the connection exists.
        if (pendingMedia != null) {
            streamService.setMediaInfo(pendingMedia);
            startPlayback();
        }
    }

    /**
     * Binds to the player service
     */
    public final void bindStreamService() {
        // BIND_AUTO_CREATE creates the service if it is not running. The connection arrives later
        // on the main thread through serviceConnection, so streamService is still null when this
        // returns, and a non-null activity is required.
        activity.bindService(new Intent(activity.getApplicationContext(), ExoPlayerService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
        Log.d("PLAYERDEBUG", "service bound");
        // Set at request time, so onActivityStart does not bind again while the connection is
        // pending.
        bound = true;
    }

    /**
     * Unbinds stream service
     */
    public final void unbindStreamService() {
        // The platform does not call onServiceDisconnected for an unbind, so the connection state
        // is reset here instead.
        if (bound) {
            Log.d("PLAYERDEBUG", "service unbound");
            activity.unbindService(serviceConnection);
            bound = false;
            // As after a lost connection: the next start binds again.
            serviceConnected = false;
            streamService = null;
        }
    }

    /* Update the track selection if the service is available */
    public void updateTracks(boolean showCc) {
        // The check guards updateTrackSelection, which uses the service without one.
        if (streamService != null) {
            updateTrackSelection(showCc);
        }
    }

    public void updateTrackSelection(boolean showCc) {

        /* get current mapped track info */
        MappingTrackSelector.MappedTrackInfo info = null;
        // The mapped info is null until the player has mapped its tracks, and in that case nothing
        // changes.
        DefaultTrackSelector trackSelector = (DefaultTrackSelector) streamService.getPlayer().getTrackSelector();
        if (trackSelector != null) {
            info = trackSelector.getCurrentMappedTrackInfo();
        }

        if (info != null) {
            /* track groups of renderer 1 */
            TrackGroupArray trackGroups = info.getTrackGroups(1);
            TrackSelectionArray currentSelections = streamService.getPlayer().getCurrentTrackSelections();
            // A selection for renderer 1 is needed, so fewer than two entries means no change.
            if (currentSelections.length >= 2) {
                TrackSelection selection = currentSelections.get(1);
                for (int groupIndex = 0; groupIndex < trackGroups.length; ++groupIndex) {
                    final TrackGroup group = trackGroups.get(groupIndex);
                    for (int trackIndex = 0; trackIndex < group.length; ++trackIndex) {
                        // A track counts as matched when the selected group's format at the same
                        // index is the very same object, since the comparison is by reference.
                        final Format currentFormat = group.getFormat(trackIndex);

                        /* match against the currently selected track */
                        if (selection != null && selection.getTrackGroup().getFormat(trackIndex) == currentFormat) {
                            /* set renderer 2 disabled flag */
                            Context context = playerView.getContext();
                            // Each match builds parameters from defaults with renderer 2 disabled
                            // when showCc is true and enabled when it is false. For example,
                            // showCc true with one matching track gives one setParameters call
                            // that disables renderer 2. playerView must have been set by
                            // attachViews.
                            if (context != null) {
                                trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(context)
                                        .setRendererDisabled(2, showCc)
                                        .build());
                            }
                        }
                    }
                }
            }
        }
    }

    public class ConfigDataListener implements DataSource2.DataListener<ConfigDataObject> {
        @Override
        public void onDataRefresh(String dataSourceName, DataResult<ConfigDataObject> result) {
            // checks whether new data was provided; nothing is done with it
            if (DataResult.Status.NEW.equals(result.getStatus())) {
            }
        }
    }
}
