/*
 * One callback carrying the chosen media file's data object.
 */
package unnamed;

import com.pelrivo.android.library.data.MediaSelectDataObject;

/**
 * Receives the media file the user chose.
 */
public interface MediaSelectListener {
    void onMediaSelected(MediaSelectDataObject data);
}
