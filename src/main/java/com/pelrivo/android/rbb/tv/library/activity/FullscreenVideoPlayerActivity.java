/*
 * Drives the shared Player singleton through this screen's lifecycle. onCreate reads the intent
 * extras, onStart attaches this screen's views and starts playback if the service is already
 * bound, and onStop saves the position before detaching. The position lives in Player, so it
 * survives this activity being recreated.
 */
package com.pelrivo.android.rbb.tv.library.activity;

import android.os.Bundle;

import com.pelrivo.android.rbb.tv.library.Player.Player;

import unnamed.BaseActivity;
import unnamed.IdRes;
import unnamed.LayoutRes;

/**
 * Plays a video or a live stream full screen in its PlayerView. It reads the extras Player puts,
 * starts playback once the playback service is bound (a video opened anew at 0), and on leaving
 * hands the position back to Player, where it resumes when it comes back, and stops.
 */
public class FullscreenVideoPlayerActivity extends BaseActivity {

    public String streamUrl;
    public String title;
    public boolean live;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_fullscreen_video_player);
        streamUrl = getIntent().getStringExtra("streamURL");
        title = getIntent().getStringExtra("title");
        live = getIntent().getBooleanExtra("live", false);
        // Only a fresh launch resets the position to 0; after recreation the position kept in
        // Player is left alone, so playback continues from it.
        if (savedInstanceState == null) {
            Player.getInstance().setPosition(0);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Player player = Player.getInstance();
        player.attachViews(this, findViewById(IdRes.player_view), findViewById(IdRes.cover_layer));
        player.setFullscreen(true);
        player.onActivityStart(this);
        // A service that is still connected does not call back, so playback starts here.
        if (player.serviceConnected && player.streamService != null) {
            startPlayback();
        }
    }

    public void startPlayback() {
        Player player = Player.getInstance();
        // Uses Player's stored position as the start point, so the value saved in onStop is picked
        // up when the screen starts again.
        player.playStream(streamUrl, true, title, player.position, live);
    }

    @Override
    public void onStop() {
        Player player = Player.getInstance();
        // Saves the current position before the activity stops and the views are detached, so the
        // next start resumes from it.
        player.setPosition(player.getPosition());
        player.onActivityStop();
        player.setFullscreen(false);
        player.detachViews();
        super.onStop();
    }
}
