package unnamed;

import com.google.android.exoplayer2.MediaItem;
import com.pelrivo.media.library.service.ExoPlayerService;

/**
 * What a player event listener does by default for the events it does not handle: nothing.
 */
public final class ListenerDefaults {

    public static void mediaItemChanged(ExoPlayerService.PlayerEventListener listener, MediaItem mediaItem, ExoPlayerService.MediaInfo mediaInfo) {
    }

    public static void skipNext(ExoPlayerService.PlayerEventListener listener) {
    }

    public static void skipPrevious(ExoPlayerService.PlayerEventListener listener) {
    }
}
