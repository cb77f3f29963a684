/*
 * Starts camera and picker flows through Activity Result launchers and sends every result into
 * openForm, which writes the path and type code into static fields and asks MainActivity for tab
 * detail 2. Camera results land in a FileProvider URI that is created before the launch. Picker
 * results are first copied into internal storage. Recordings arrive through the listener that
 * onCreate registers with AudioRecorderFragment. A disclaimer comes in through receiveDetailData
 * and is shown once, on the next resume.
 */
package com.pelrivo.android.rbb.tv.library.fragment;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.MediaSelectDataObject;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.TextsDataObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import unnamed.AppLog;
import unnamed.AudioRecorderFragment;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.MediaSelectListener;
import unnamed.TabsAndDetailsManager;

/**
 * The reporter tab's start: take a photo or a video, pick an image, video or audio from the
 * device, or open the audio recorder. The chosen file (copied to an app file) becomes the upload
 * form's file: its path and type (1 photo, 2 video, 3 recording, 4 image, 5 video, 6 audio picked)
 * are kept here and the form opens. A disclaimer handed back by the form is shown here.
 */
public class ReporterFragment extends Fragment implements View.OnClickListener, MediaSelectListener, TabsAndDetailsManager.DetailDataListener {

    public static final String TAG = "ReporterFragment";

    /**
     * Static, so they outlive this fragment instance and hold the last chosen file until the next
     * choice overwrites them.
     */
    public static String currentFilePath;
    public static int currentFileType;

    /**
     * The file the camera writes to; captureUri sets it just before a launch, and onCaptured reads
     * it when the result arrives.
     */
    public File captureFile;
    public TextsDataObject disclaimer;

    /**
     * Launchers have to be registered while the fragment is being created, hence field
     * initialisers; the number each one passes on is the type code stored for the form.
     */
    public final ActivityResultLauncher<Uri> takePicture = registerForActivityResult(new ActivityResultContracts.TakePicture(),
            taken -> onCaptured(taken, 1));
    public final ActivityResultLauncher<Uri> captureVideo = registerForActivityResult(new ActivityResultContracts.CaptureVideo(),
            taken -> onCaptured(taken, 2));
    public final ActivityResultLauncher<String> pickImage = registerForActivityResult(new ActivityResultContracts.GetContent(),
            uri -> onPicked(uri, 4));
    public final ActivityResultLauncher<String> pickVideo = registerForActivityResult(new ActivityResultContracts.GetContent(),
            uri -> onPicked(uri, 5));
    public final ActivityResultLauncher<String> pickAudio = registerForActivityResult(new ActivityResultContracts.GetContent(),
            uri -> onPicked(uri, 6));

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this instance statically so a finished recording reaches onMediaSelected; a
        // later instance replaces it.
        AudioRecorderFragment.mediaSelectListener = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_reporter, container, false);
        for (int id : new int[] {IdRes.reporter_photo, IdRes.reporter_video, IdRes.reporter_gallery_image,
                IdRes.reporter_gallery_video, IdRes.reporter_gallery_audio, IdRes.reporter_audio}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown only once: the field is cleared right after, so later resumes show nothing until a
        // new disclaimer arrives.
        if (disclaimer != null) {
            new AlertDialog.Builder(getActivity()).setTitle(disclaimer.getTitle())
                    .setMessage(Html.fromHtml(disclaimer.getDescription() == null ? "" : disclaimer.getDescription()))
                    .setPositiveButton(android.R.string.ok, null).show();
            disclaimer = null;
        }
    }

    @Override
    public void receiveDetailData(DataObject data) {
        // Any other data, or null, clears a pending disclaimer.
        disclaimer = data instanceof TextsDataObject ? (TextsDataObject) data : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.reporter_photo) {
            takePicture.launch(captureUri(Environment.DIRECTORY_PICTURES, ".jpg"));
        } else if (id == IdRes.reporter_video) {
            captureVideo.launch(captureUri(Environment.DIRECTORY_MOVIES, ".mp4"));
        } else if (id == IdRes.reporter_gallery_image) {
            pickImage.launch("image/*");
        } else if (id == IdRes.reporter_gallery_video) {
            pickVideo.launch("video/*");
        } else if (id == IdRes.reporter_gallery_audio) {
            pickAudio.launch("audio/*");
        } else if (id == IdRes.reporter_audio) {
            ((MainActivity) getActivity()).showTabDetails(1, null);
        }
    }

    /**
     * Each capture gets a new name in the app's external files folder for the given directory, in
     * the form reporter_<millis> plus the suffix, so captures never overwrite each other.
     */
    public Uri captureUri(String directory, String suffix) {
        captureFile = new File(requireContext().getExternalFilesDir(directory), "reporter_" + System.currentTimeMillis() + suffix);
        // The authority is the package name plus .fileprovider, which has to match a declared
        // FileProvider; the camera app writes through this URI.
        return FileProvider.getUriForFile(requireContext(), requireContext().getPackageName() + ".fileprovider", captureFile);
    }

    public void onCaptured(Boolean taken, int type) {
        // A cancelled capture reports false or null, and the prepared file is then not passed to
        // the form.
        if (Boolean.TRUE.equals(taken) && captureFile != null) {
            openForm(captureFile.getAbsolutePath(), type);
        }
    }

    /** Copies the picked content to an app file that keeps the content's file extension. */
    public void onPicked(Uri uri, int type) {
        if (uri == null || getContext() == null) {
            return;
        }
        // The extension comes from the content's MIME type, e.g. audio/mpeg gives mp3; an unknown
        // type leaves the file name without an extension.
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(requireContext().getContentResolver().getType(uri));
        // Unlike captures, picked files are copied into internal app storage.
        File file = new File(requireContext().getFilesDir(), "reporter_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (InputStream in = requireContext().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports no more bytes.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            // On any failure the form is not opened.
            AppLog.error(TAG, "can't copy " + uri, e);
            return;
        }
        openForm(file.getAbsolutePath(), type);
    }

    @Override
    public void onMediaSelected(MediaSelectDataObject data) {
        // Recordings get type 3, and their path is used as given, without copying.
        openForm(data.getPath(), 3);
    }

    public void openForm(String path, int type) {
        currentFilePath = path;
        currentFileType = type;
        // Without an activity the choice is still stored, but the form does not open.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showTabDetails(2, null);
        }
    }
}
