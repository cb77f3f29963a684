/*
 * One method per recorder state change, from start to release.
 */
package unnamed;

/**
 * Hears of an audio recorder's state changes.
 */
public interface RecorderCallback {
    void onRecordingStarted();

    void onRecordingStopped();

    void onRecordingReset();

    void onRecordingReleased();
}
