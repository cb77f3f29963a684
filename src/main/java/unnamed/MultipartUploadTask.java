/*
 * Uploads one file and a set of string form fields as a single multipart/form-data POST on a
 * background thread, with an ongoing notification that shows percent progress, and reports the
 * outcome to registered listeners with the task's tag. onPreExecute creates the notification
 * manager and builder, and updateProgress and cancelNotification reuse them, so progress can be
 * shown only after that first step. doInBackground builds the field parts, fixes the body length,
 * streams the file and closing boundary, and returns a result only for HTTP 200 or 204.
 * onPostExecute or onCancelled then removes the notification and calls the listeners.
 */
package unnamed;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The task takes upload sources as input, publishes integer percentages as progress, and produces
 * an UploadResult, where null means failure.
 */
public class MultipartUploadTask extends AsyncTask <MultipartUploadTask.UploadSource, Integer, MultipartUploadTask.UploadResult> {

    public static final String TAG = "MultipartUploadTask";

    public Context context;
    public String tag;
    public Map<String, String> formFields;
    public String url;
    public List<ProgressListener> progressListeners = null;
    public List<UploadListener> listeners = null;

    public boolean running = false;
    /**
     * This is set from the creation time in milliseconds, cast to int, so tasks created in
     * different milliseconds post separate notifications.
     */
    public int notificationId = 0;
    public NotificationCompat.Builder builder = null;
    public NotificationManager notificationManager = null;
    public PendingIntent pendingIntent = null;
    public CharSequence contentTitle = null;

    // contant values
    private static final int maxBufferSize = 10 * 1024;
    /**
     * formFields must be non-null because doInBackground iterates over it. The url is parsed only
     * on the background thread, so a malformed url shows up as a failed result rather than an
     * exception here.
     */
    public MultipartUploadTask(Context context, String tag, Map<String, String> formFields, String url) {
        this.context    = context;
        this.tag = tag;
        this.formFields = formFields;
        this.url = url;
        this.notificationId = (int)(new Date().getTime());

        // Both lists start empty, so the UI-thread callbacks can iterate them even if no listener
        // was added.
        progressListeners = new java.util.ArrayList<ProgressListener>();
        listeners = new java.util.ArrayList<UploadListener>();
    }

    /**
     * This needs showNotification to have run first, because notificationManager is only assigned
     * there.
     */
    public void cancelNotification() {
        this.running = false;
        notificationManager.cancel(notificationId);
    }

    public void showNotification() {
        notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);


        contentTitle = this.context.getString(StringRes.upload_progress_notification_title);

        // The builder is kept in a field so updateProgress can change its text and re-post it
        // under the same notificationId.
        builder = new NotificationCompat.Builder(this.context, "10003")
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle(contentTitle)
                .setContentText("0% complete");

        // FLAG_IMMUTABLE exists only from API 23, so older devices get only FLAG_UPDATE_CURRENT.
        int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        pendingIntent =
                PendingIntent.getActivity(this.context, 0, new Intent(), flags);

        builder.setContentIntent(pendingIntent);
        // An ongoing notification cannot be swiped away, so it stays until cancelNotification
        // removes it.
        builder.setOngoing(true);

        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public UploadResult doInBackground(UploadSource... sources) {
        UploadResult result = null;

        // The boundary is "0x" plus a random UUID string (38 ASCII characters). Its fixed length
        // is what makes the footer 46 bytes.
        String boundary =  "0x" + UUID.randomUUID();
        String lineEnd = "\r\n";

        // Only the first source is used. With no sources the size is 0, which selects the
        // text-only branch below.
        double file_size = sources != null && sources.length != 0 ? sources[0].size() : 0;
        String fileName = sources != null && sources.length != 0 ? sources[0].fileName() : "";
        HttpURLConnection httpUrlConnection = null;
        try {
            Log.d(TAG, "make a connection to " + this.url);
            URL url = new URL(this.url);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setDoInput(true);
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");

            StringBuffer header = new StringBuffer();

            // Each form field becomes its own part: a boundary line, a Content-Disposition line, a
            // blank line, then the raw value followed by CRLF.
            for (Map.Entry<String, String> formField : this.formFields.entrySet()) {
                String key = formField.getKey();
                String value = formField.getValue();

                header.append("--" + boundary);
                header.append(lineEnd);
                header.append("Content-Disposition: form-data; name=\"" + key + "\"");
                header.append(lineEnd);
                header.append(lineEnd);
                header.append(value);
                header.append(lineEnd);
            }

            DataOutputStream request;
            // The file part is added only when the source reports a non-zero length. File.length()
            // returns 0 for a missing file, so such a source is sent as text only.
            if (file_size != 0) {
                header.append("--" + boundary);
                header.append(lineEnd);
                header.append("Content-Disposition: form-data; name=\"" + "file" + "\"; filename=\"" + fileName + "\"");
                header.append(lineEnd);
                header.append("Content-Type: application/octet-stream");
                header.append(lineEnd);
                header.append(lineEnd);

                String footer = "\r\n" + "--" + boundary + "--" + "\r\n";

                // The body length is fixed before any write: file bytes plus header and footer
                // bytes. The header goes out as UTF-8; the footer is ASCII, one byte per char. For
                // example, a 1000-byte file with a 200-byte header and the 46-char footer gives
                // 1246.
                byte[] headerBytes = header.toString().getBytes(StandardCharsets.UTF_8);
                httpUrlConnection.setFixedLengthStreamingMode((int) file_size + (headerBytes.length + footer.length()));

                request = new DataOutputStream(httpUrlConnection.getOutputStream());
                request.write(headerBytes);

                // Adding 1 to the divisor keeps in-loop progress below 100. For example, 500 of
                // 1000 bytes gives 500 / 1001 * 100 = 49.95, which becomes 49. 100 is published
                // only after the response code is read.
                file_size += 1;

                InputStream stream = sources[0].openStream();

                // Each chunk is at most 10 KiB and is capped by what the stream reports as
                // available without blocking.
                int buffer_size = Math.min(stream.available(), maxBufferSize);
                byte[] buffer = new byte[buffer_size];

                int bytes_read = stream.read(buffer, 0, buffer_size);
                long total_bytes_read = 0;
                // The loop ends when the task is cancelled or a read returns 0 or -1. Progress is
                // published after every chunk.
                while (!this.isCancelled() && bytes_read > 0) {
                    request.write(buffer, 0, buffer_size);
                    total_bytes_read += bytes_read;

                    int progress = (int)(total_bytes_read / file_size * 100.0d);

                    this.publishProgress(progress);

                    buffer_size = Math.min(stream.available(), maxBufferSize);
                    bytes_read = stream.read(buffer, 0, buffer_size);

                } // while
                stream.close();
                // The closing boundary is written only for a completed upload.
                if (!this.isCancelled()) {
                    request.writeBytes(footer);
                } else {
                    Log.d("TRX", "TRX - Canceld!!");
                }
            } else {    // text only, we still need a single boundry
                Log.d("TRX", "TRX - text only ... end boundry - fertsch ...");
                // No CRLF goes before this closing delimiter, because each field part already ends
                // with lineEnd.
                String end = "--" + boundary + "--\r\n";
                header.append(end);
                byte[] headerBytes = header.toString().getBytes(StandardCharsets.UTF_8);
                // The whole body is already in headerBytes, so its byte length is exactly the
                // declared body length.
                httpUrlConnection.setFixedLengthStreamingMode(headerBytes.length);
                request = new DataOutputStream(httpUrlConnection.getOutputStream());
                request.write(headerBytes);
            }

            // write data to the stream
            request.flush();
            request.close();

            if (!this.isCancelled()) {
                // getInputStream sends the request and waits for the response. For error statuses
                // HttpURLConnection throws an IOException, which ends in the catch below with a
                // null result.
                httpUrlConnection.getInputStream();
                int responseCode = httpUrlConnection.getResponseCode();

                Log.d(TAG, "responseCode: " + responseCode);

                this.publishProgress(100);

                // Any other status, such as 201 or a redirect, leaves result null, and listeners
                // see that as a failure.
                if (responseCode == 200 || responseCode == 204) {
                    result = new UploadResult(null, null);
                }
            }
        } catch (MalformedURLException ex) {
            Log.w(TAG, "(url) upload error: " + ex.getMessage(), ex);
        } catch (IOException ex) {
            Log.w(TAG, "(io) upload error: " + ex.getMessage(), ex);
        }
        catch(Exception e)
        {
            // Any other exception also leaves result null.
            Log.d("TRX", "TRX - exception:" + e.getMessage());
        }
        finally {
            // The connection is released on every path, including after exceptions.
            if (httpUrlConnection != null) httpUrlConnection.disconnect();
        }

        return result;
    }

    @Override
    public void onPostExecute(UploadResult result) {
        // This runs on the UI thread only when the task was not cancelled.
        Log.d(TAG, "upload successful ? : " + (result == null ? "false" : !result.hasError()));
        this.cancelNotification();

        if (result != null && !result.hasError()) {
            for (UploadListener listener : this.listeners) listener.onSuccess(this.tag, result.getResponse());
        }
        else {
            // A null result is reported with the fixed error text "neq 200". The success path
            // passes the response stored in the result, which doInBackground sets to null.
            String error = result == null ? "neq 200" : result.getError();
            for (UploadListener listener : this.listeners) listener.onFailure(this.tag, error);
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // Only the first published value is used. doInBackground always publishes one value at a
        // time.
        this.updateProgress(values[0]);
    }

    /**
     * Listeners are called before the notification text changes. builder and notificationManager
     * must already be set by showNotification.
     */
    public void updateProgress(int value) {
        for(ProgressListener listener : this.progressListeners) listener.onProgress(value);
        String contentText = value + "% complete";
        this.builder.setContentText(contentText);
        this.notificationManager.notify(this.notificationId, this.builder.build());
    }

    /**
     * A source wraps a local file path. size() returns the File length as a double, so
     * doInBackground can divide by it directly.
     */
    public static class UploadSource {
        public String path;
        public File file;

        public UploadSource(String path) {
            this.path = path;
            this.file = new File(path);
        }

        public double size() {
            return file.length();
        }

        public String fileName() {
            // The "camera.jpg" fallback applies only if file is set to null after construction,
            // because the constructor always creates a File.
            return file == null ? "camera.jpg" : file.getName();
        }

        public final InputStream openStream() throws FileNotFoundException {
            return new FileInputStream(file);
        }
    }

    /**
     * This is a non-static inner class, so an instance needs an enclosing task. doInBackground
     * creates one with both fields null on success.
     */
    public class UploadResult {
        public String error;
        public String response;

        public UploadResult(String error, String response) {
            this.error = error;
            this.response = response;
        }

        public String getError() {
            return this.error;
        }

        public String getResponse() {
            return this.response;
        }

        public boolean hasError() {
            return StringUtils.isNotEmpty(this.error);
        }

    } // UploadResult

    public interface ProgressListener {
        void onProgress(final int progress);
    } // ProgressListener

    public interface UploadListener {
        void onFailure(final String tag, String error);
        void onSuccess(final String tag, String response);
        void onCancelled(final String tag);
    } // UploadListener

    /**
     * A listener that is already present (by equals) is not added twice, so it is never notified
     * twice.
     */
    public void addListener(UploadListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(UploadListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }
    @Override
    public void onCancelled() {
        super.onCancelled();
        this.cancelNotification();
        for (UploadListener listener : this.listeners) listener.onCancelled(this.tag);
    }
    @Override
    public void onPreExecute() {
        this.showNotification();
        this.running = true;
    }

} // MultipartUploadTask
