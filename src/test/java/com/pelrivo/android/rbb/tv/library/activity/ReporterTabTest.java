/*
 * Robolectric tests of the reporter tab's upload path: a picked gallery image or a recorded audio
 * clip opens an upload form, whose fields are validated and sent either to the test backend or to
 * a local failing server. Each test starts from MainScreenTest.launch with the reporter tab
 * selected; the helpers pick an image through a faked content result, write a small PNG into the
 * cache, fill the form and press upload, returning the dialog that follows. Uploads are checked on
 * backend.uploads, a list of field maps in arrival order, so the tests compare its size before and
 * after.
 */
package com.pelrivo.android.rbb.tv.library.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.pelrivo.android.rbb.tv.abendschau.TestBackend;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.fragment.ReporterFragment;
import com.sun.net.httpserver.HttpServer;

import backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AudioRecorder;
import unnamed.AudioRecorderFragment;
import unnamed.IdRes;
import unnamed.RecordingItem;
import unnamed.UploadFormFragment;

@RunWith(RobolectricTestRunner.class)
public class ReporterTabTest {

    /**
     * The backend from TestBackend.get; its uploads list holds each received upload as a map of
     * field name to value.
     */
    Backend backend;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.get();
        main = MainScreenTest.launch();
        main.tabHost.setCurrentTabByTag("reporter");
    }

    /**
     * Clicks the gallery button, checks that a GET_CONTENT intent was started for result, answers
     * it with RESULT_OK and a file URI, then waits until the tab shows the upload form.
     */
    UploadFormFragment pickImage(File file) throws Exception {
        main.tabManager.getCurrentFragment().getView().findViewById(IdRes.reporter_gallery_image).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult hands the answer back to the activity as if a picker had returned the
        // file.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TestBackend.await(() -> main.tabManager.getCurrentFragment() instanceof UploadFormFragment);
        return (UploadFormFragment) main.tabManager.getCurrentFragment();
    }

    File picture() throws Exception {
        File file = new File(main.getCacheDir(), "test.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 400 by 300 ARGB bitmap written as PNG; PNG is lossless, so the quality value 100
            // does not change the output, and each call overwrites the same test.png.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Sets the four contact fields from the arguments and always the same comment, so the checks
     * on the comment do not depend on the caller.
     */
    void fill(View form, String name, String lastname, String phone, String email) {
        ((EditText) form.findViewById(IdRes.upload_name)).setText(name);
        ((EditText) form.findViewById(IdRes.upload_lastname)).setText(lastname);
        ((EditText) form.findViewById(IdRes.upload_phone)).setText(phone);
        ((EditText) form.findViewById(IdRes.upload_email)).setText(email);
        ((EditText) form.findViewById(IdRes.upload_comment)).setText("Stau am Kanal");
    }

    static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Presses upload and returns the newest dialog: either a validation error or a confirmation
     * whose positive button starts the upload.
     */
    AlertDialog submit(View form) throws Exception {
        form.findViewById(IdRes.upload_button).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void pickedImageIsUploadedWithTheFormFields() throws Exception {
        File file = picture();
        UploadFormFragment form = pickImage(file);
        // currentFileType is a static field on ReporterFragment, so it carries over between tests;
        // 4 is the value expected after an image pick.
        assertEquals(4, ReporterFragment.currentFileType);
        // The size label is only checked to end in the MB unit.
        assertTrue(((TextView) form.getView().findViewById(IdRes.upload_file_size)).getText().toString().endsWith("MB"));

        // Email is left empty, so the submit must show the missing-email error and send nothing.
        fill(form.getView(), "Erika", "Muster", "030 1234", "");
        assertEquals(main.getString(unnamed.StringRes.error_missing_email), message(submit(form.getView())));
        assertEquals(0, backend.uploads.size());

        fill(form.getView(), "Jürgen", "Muster", "030 1234", "erika@example.org");
        ((EditText) form.getView().findViewById(IdRes.upload_city)).setText("Spandau");
        // leaving the app briefly keeps what was typed
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // A full pause, stop, start, resume cycle on the same activity; the name typed before must
        // still be in its field afterwards.
        instrumentation.callActivityOnPause(main);
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnStart(main);
        instrumentation.callActivityOnResume(main);
        assertEquals("Jürgen", ((EditText) form.getView().findViewById(IdRes.upload_name)).getText().toString());
        submit(form.getView()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the recorded upload and the success dialog are awaited together, because each
        // arrives on its own.
        TestBackend.await(() -> backend.uploads.size() == 1 && "Upload erfolgreich".equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
        Map<String, String> upload = backend.uploads.get(0);
        assertEquals("Jürgen", upload.get("name"));
        assertEquals("Stau am Kanal", upload.get("comment"));
        // The file field travels as a string; ISO-8859-1 turns each char back into exactly one
        // byte, so getBytes restores the PNG bytes for comparison.
        assertArrayEquals(Files.readAllBytes(file.toPath()), upload.get("file").getBytes(StandardCharsets.ISO_8859_1));

        // "Ja" keeps the inputs: the form opened again for another file shows them, not the comment
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the success dialog's positive button a second dialog asks whether to keep the
        // inputs, matched by the save_inputs_message string.
        TestBackend.await(() -> main.getString(unnamed.StringRes.save_inputs_message).equals(message((AlertDialog) ShadowDialog.getLatestDialog())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs everything posted to the main looper, so the answer to that dialog is applied
        // before the tab changes.
        shadowOf(Looper.getMainLooper()).idle();
        // Leaving for the start tab and coming back puts the reporter tab in front again, so
        // pickImage can click its gallery button.
        main.tabHost.setCurrentTabByTag("start");
        main.tabHost.setCurrentTabByTag("reporter");
        View again = pickImage(picture()).getView();
        String[] shown = new String[6];
        // Field ids in the order of the expected array: contact fields and city come back, the
        // comment, last, is expected empty.
        int[] ids = {IdRes.upload_name, IdRes.upload_lastname, IdRes.upload_phone, IdRes.upload_email, IdRes.upload_city, IdRes.upload_comment};
        for (int i = 0; i < ids.length; i++) shown[i] = ((EditText) again.findViewById(ids[i])).getText().toString();
        assertArrayEquals(new String[] {"Jürgen", "Muster", "030 1234", "erika@example.org", "Spandau", ""}, shown);
    }

    @Test
    public void failingUploadIsTriedThreeTimesThenReported() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // Port 0 lets the system pick a free port, read back through getAddress for the config
        // URL.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request counts as one attempt; the body is read fully before answering 500 with no
        // body (-1), so the client finishes sending and then sees a server error.
        failing.createContext("/", ex -> {
            attempts.incrementAndGet();
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        try {
            // A config row with k1 uploadurl and k2 pointing at the failing server goes straight
            // into the data table, so the next upload is sent there instead of to the test
            // backend.
            Map<String, String> config = new HashMap<>();
            config.put("did", "cfg7");
            config.put("typ", "config");
            config.put("subtyp", "");
            config.put("k1", "uploadurl");
            config.put("k2", "http://127.0.0.1:" + failing.getAddress().getPort() + "/upload");
            Application.getDataManager().db.insert("data", config);

            UploadFormFragment form = pickImage(picture());
            fill(form.getView(), "Erika", "Muster", "030 1234", "erika@example.org");
            submit(form.getView()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for the failure dialog's title, then expects exactly three requests at the
            // server.
            TestBackend.await(() -> "Upload fehlgeschlagen.".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
            assertEquals(3, attempts.get());
        } finally {
            // stop(0) shuts the server down at once, also when an assertion above fails.
            failing.stop(0);
        }
    }

    @Test
    public void recorderRecordsAndListsTheRecording() throws Exception {
        main.tabManager.getCurrentFragment().getView().findViewById(IdRes.reporter_audio).performClick();
        AudioRecorderFragment recorder = (AudioRecorderFragment) main.tabManager.getCurrentFragment();
        // The size before recording, so the check counts only this recording.
        int before = recorder.items.size();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The first click starts recording and the second stops it, back to None, adding one row.
        recorder.recordIcon.performClick();
        assertEquals(AudioRecorder.RecorderState.Recording, recorder.recorder.getState());
        recorder.recordIcon.performClick();
        assertEquals(AudioRecorder.RecorderState.None, recorder.recorder.getState());
        assertEquals(before + 1, recorder.items.size());

        // "Verwenden" opens the form with the audio placeholder as preview; it lays out and uploads.
        int uploads = backend.uploads.size();
        // The new recording is expected at index 0 of the list.
        RecordingItem recording = (RecordingItem) recorder.items.get(0);
        Files.write(recording.file.toPath(), "RIFF audio".getBytes(StandardCharsets.ISO_8859_1)); // the shadow recorder writes nothing
        ((ViewGroup) recording.view).getChildAt(2).performClick();
        TestBackend.await(() -> main.tabManager.getCurrentFragment() instanceof UploadFormFragment);
        View form = main.tabManager.getCurrentFragment().getView();
        TestBackend.await(() -> form.getHeight() > 0);
        // 3 is the value expected for an audio upload, against 4 after an image pick in the test
        // above.
        assertEquals(3, ReporterFragment.currentFileType);
        assertNotNull(form.findViewById(IdRes.upload_thumbnail).getBackground());
        fill(form, "Erika", "Muster", "030 1234", "erika@example.org");
        submit(form).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // uploads + 1, so only this test's upload counts; its file field is then compared byte for
        // byte with what was written.
        TestBackend.await(() -> backend.uploads.size() == uploads + 1);
        assertArrayEquals(Files.readAllBytes(recording.file.toPath()), backend.uploads.get(uploads).get("file").getBytes(StandardCharsets.ISO_8859_1));
    }
}
