/*
 * Builds a horizontal row for one recorded file and owns a MediaPlayer while that file plays.
 * player is non-null exactly while playing, and the play button uses that to choose between
 * starting and stopping. Playback ends through stopPlayback after completion, a failure or a
 * second click. The use button hands the file's absolute path to the fragment.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A recording in the recorder's list: its date, a play/stop button and a button that uses it.
 */
public class RecordingItem extends ViewItem {

    public final AudioRecorderFragment fragment;
    public final File file;
    public final Button playButton;
    public MediaPlayer player;

    public RecordingItem(final AudioRecorderFragment fragment, LayoutInflater inflater, final File file, boolean odd) {
        Context context = inflater.getContext();
        this.fragment = fragment;
        this.file = file;
        LinearLayout row = RowViews.column(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Odd rows get a different background from even rows, which stay white.
        row.setBackgroundColor(odd ? Color.rgb(240, 242, 244) : Color.WHITE);
        // The file's last-modified time, formatted day.month.year hours:minutes in the default
        // locale.
        String date = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(new Date(file.lastModified()));
        // Zero width with weight 1 lets the date take the room the buttons leave.
        row.addView(RowViews.text(context, date, 15f, RowViews.TEXT, false), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        playButton = new Button(context);
        playButton.setText("Play");
        playButton.setOnClickListener(v -> {
            if (player != null) {
                stopPlayback();
            } else {
                play();
            }
        });
        row.addView(playButton);
        Button use = new Button(context);
        use.setText("Verwenden");
        use.setOnClickListener(v -> fragment.publishSelection(file.getAbsolutePath()));
        row.addView(use);
        this.view = row;
    }

    public void play() {
        // The fragment stops its playback before this item creates a new player.
        fragment.stopPlayback();
        player = new MediaPlayer();
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(mp -> stopPlayback());
            // prepare is synchronous, so it blocks the calling thread until the file is ready.
            player.prepare();
            player.start();
            playButton.setText("Stop");
        } catch (Exception e) {
            AppLog.error(AudioRecorder.TAG, "can't play " + file, e);
            stopPlayback();
        }
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            // Clearing the field makes the next click start playback again.
            player = null;
        }
        playButton.setText("Play");
    }
}
