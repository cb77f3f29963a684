/*
 * Every public method reduces to track with a kind and a hit text joined by ::, so trackScreen,
 * trackPageView and trackView record exactly what trackPage does. track adds site:kind:hit to the
 * in-memory list and logs kind: hit, but only after TrackingSetup.init has run.
 */
package unnamed;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Page and event tracking: each hit is kept in memory and logged, none while the user has switched
 * tracking off (TRACKING_DISABLED).
 */
public class Tracker {

    public static final String TAG = "Tracker";

    public Application application;
    public List<String> hits = new ArrayList<String>();

    public Tracker(Application application) {
        this.application = application;
    }

    public void trackPage(String section, String page) {
        // For example, trackPage("news", "list") stores site:page:news::list.
        track("page", section + "::" + page);
    }

    public void trackScreen(String section, String page) {
        trackPage(section, page);
    }

    public void trackPageView(String section, String page) {
        trackPage(section, page);
    }

    public void trackView(String section, String page) {
        trackPage(section, page);
    }

    public void trackEvent(String category, String action) {
        track("event", category + "::" + action);
    }

    public void trackEvent(String category, String action, String label) {
        // The label is appended to the action, so ("video", "play", "x") records the event
        // video::play::x.
        trackEvent(category, action + "::" + label);
    }

    public void trackPlaybackEnd() {
        track("playback", "end");
    }

    public void startTracking(String title, int position, boolean autoPlay) {
        // For example, startTracking("Clip", 12, true) records playback start::Clip::12::auto;
        // without autoPlay the ::auto suffix is left off.
        track("playback", "start::" + title + "::" + position + (autoPlay ? "::auto" : ""));
    }

    public void stopTracking(String title, boolean autoPlay) {
        track("playback", "stop::" + title + (autoPlay ? "::auto" : ""));
    }

    /**
     * Synchronized so that concurrent callers never add to the plain ArrayList at the same time.
     */
    public synchronized void track(String kind, String hit) {
        // The preference is read on every hit, so switching tracking off takes effect with the
        // next call.
        if (TrackingSetup.enabled && !PreferenceStore.getBoolean(application, "TRACKING_DISABLED")) {
            hits.add(TrackingSetup.site + ":" + kind + ":" + hit);
            AppLog.info(TAG, kind + ": " + hit);
        }
    }
}
