/*
 * Called with absolute entry URLs, in the playlist's order.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Receives the entries of a parsed playlist.
 */
public interface PlaylistListener {
    void onPlaylistParsed(ArrayList<String> m3uList);
}
