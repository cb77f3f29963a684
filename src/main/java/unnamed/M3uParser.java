/*
 * Reads the list line by line on a new thread, keeps each non-comment line as an absolute URL, and
 * posts the collected list back through a Handler bound to the main looper. The listener is called
 * exactly once per parse call, on the main thread, whatever happened while reading.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Fetches an M3U list off the main thread and hands its entries, resolved against the list's URL,
 * to the listener on the main thread; comments and blank lines are skipped. A list that can't be
 * read gives no entries.
 */
public class M3uParser {

    public static final String TAG = "M3uParser";

    public final String url;

    public M3uParser(String url) {
        this.url = url;
    }

    public void parse(final PlaylistListener listener) {
        // Created on the calling thread but tied to the main looper, so parse may be called from
        // any thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<String> entries = new ArrayList<String>();
                try {
                    URL base = new URL(url);
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(base.openStream(), StandardCharsets.UTF_8))) {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // Removes a byte-order mark, which would otherwise make the first line
                            // neither empty nor start with "#".
                            line = line.replace("\uFEFF", "").trim();
                            if (!line.isEmpty() && !line.startsWith("#")) {
                                // A relative line such as seg1.ts replaces the last path segment
                                // of the list URL, while an absolute line is kept as it is.
                                entries.add(new URL(base, line).toString());
                            }
                        }
                    }
                } catch (Exception e) {
                    AppLog.error(TAG, "can't read playlist " + url, e);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPlaylistParsed(entries);
                    }
                });
            }
        }).start();
    }
}
