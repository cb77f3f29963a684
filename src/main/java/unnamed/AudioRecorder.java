/*
 * Wraps MediaRecorder for one output path. start configures and starts a recorder and marks the
 * state Recording; stop finalises and releases it and returns to None; the listener hears about
 * both. The state guards the order: stop does nothing unless a start succeeded, and getDuration
 * counts only while recording.
 */
package unnamed;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

/**
 * Records audio from the microphone into a file (MPEG-4 with AAC) and tells its listener when it
 * starts and stops.
 */
public class AudioRecorder {

    public static final String TAG = "AudioRecorder";

    public enum RecorderState { None, Recording }

    public final String path;
    public RecorderState state = RecorderState.None;
    public RecorderCallback listener;
    public MediaRecorder mediaRecorder;
    public long startedAt;

    public AudioRecorder(String path) {
        this.path = path;
    }

    /** Minutes and seconds, e.g. "01:05". */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        // Whole seconds split into minutes and seconds, e.g. 65000 ms gives 65 s and "01:05";
        // minutes never wrap into hours, so 3 hours gives "180:00".
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    public void setListener(RecorderCallback listener) {
        this.listener = listener;
    }

    public RecorderState getState() {
        return state;
    }

    public long getDuration() {
        // elapsedRealtime keeps counting through sleep and clock changes; outside a recording the
        // result is 0.
        return state == RecorderState.Recording ? SystemClock.elapsedRealtime() - startedAt : 0;
    }

    public void start() {
        mediaRecorder = new MediaRecorder();
        // MediaRecorder needs this order: source, format, encoder, output file, then prepare and
        // start.
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            AppLog.error(TAG, "can't record to " + path, e);
            // A failed setup releases the recorder and deletes any partial file; the state stays
            // None and the listener is not told.
            mediaRecorder.release();
            mediaRecorder = null;
            new File(path).delete();
            return;
        }
        startedAt = SystemClock.elapsedRealtime();
        state = RecorderState.Recording;
        if (listener != null) {
            listener.onRecordingStarted();
        }
    }

    public void stop() {
        if (state != RecorderState.Recording) {
            return;
        }
        try {
            // stop throws when no valid data was recorded, e.g. when it is called right after
            // start; the recorder is released either way.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            AppLog.warn(TAG, "recording without data: " + path);
        }
        mediaRecorder.release();
        mediaRecorder = null;
        state = RecorderState.None;
        if (listener != null) {
            listener.onRecordingStopped();
            // The listener hears stopped, then released, both after the state is back to None.
            listener.onRecordingReleased();
        }
    }

    /** Recordings of older versions (.3gp) are renamed so the list shows them. */
    public void handleLegacyFile() {
        if (path.endsWith(".3gp")) {
            // Replaces the last four characters, so a.3gp becomes a.mpg4; the path field is not
            // changed and still names the old file.
            new File(path).renameTo(new File(path.substring(0, path.length() - 4) + ".mpg4"));
        }
    }
}
