/*
 * A plain holder for one media selection: kind, path and remote flag are filled through setters
 * and read as public fields or through getPath.
 */
package com.pelrivo.android.library.data;

/**
 * A chosen media file: its kind, its path and whether it lies on a server.
 */
public class MediaSelectDataObject {

    public enum MediaType { AUDIO, IMAGE, VIDEO }

    public MediaType mediaType;
    public boolean remote;
    public String path;

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
