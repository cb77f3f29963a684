/*
 * Fetches a resource's text over a URL connection, one background thread per load, and reports the
 * bytes or an error to a listener. loadData keeps at most one LoadTask per request URL in the
 * shared tasks map, and every access to that map is synchronized on the map itself. A repeated
 * call for the same URL is skipped unless forceUpdate is set, in which case the running task is
 * flagged cancelled and replaced. Each LoadTask builds the final URL from params and the app
 * version, reads the body line by line, and re-encodes it with the request charset. It then
 * removes its own map entry and calls onData or onError, while a cancelled task returns silently.
 */
package com.pelrivo.android.library.data.loader.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import unnamed.AppLog;
import unnamed.AppVersion;
import unnamed.DataLoader;
import unnamed.ResourceSpec;

public class HttpLoader implements DataLoader
{
    public static final String TAG = "HttpLoader";
    /**
     * Keyed by the request's URL before params are substituted, so calls with the same template
     * but different params count as the same load.
     */
    public Map<String, LoadTask> tasks = null;

    public HttpLoader()
    {
        this.tasks = new HashMap<>();
    }

    @Override
    public void loadData(DataLoader.Listener listener, ResourceSpec.Item request, Map<String, String> params, boolean forceUpdate)
    {
        String resourceUrl = request.getUrl();
        AppLog.d(TAG, "enter loadData for resourceUrl: " + resourceUrl);
        // The lookup and the insert share one lock, so two threads can't both see the URL as free
        // and start duplicate loads.
        synchronized (this.tasks) {

            boolean isLoading = this.tasks.containsKey(resourceUrl);
            // A skipped call gets no callback of its own; only the task already running reports,
            // to its own listener.
            if ((isLoading) && (!forceUpdate)) {
                AppLog.i(TAG, "skipped load, 'cause " + resourceUrl + " is already laoding");
            }
            else {
                if (isLoading) {
                    AppLog.i(TAG, "cancel former request - id: " + this.tasks.get(resourceUrl) + " resourceUrl:" + resourceUrl);

                    LoadTask task = this.tasks.get(resourceUrl);
                    // Cancel only sets a flag: the old thread keeps reading until its next check,
                    // then drops its result without calling its listener.
                    task.cancel();
                }

                LoadTask task = new LoadTask(listener, request, params);
                // Replacing the entry makes the old task's later identity check fail, so it cannot
                // remove this new task.
                this.tasks.put(resourceUrl, task);
                new Thread(task).start();
            }
        }
        AppLog.d(TAG, "exit loadData for resourceKey: " + resourceUrl);
    }

    public class LoadTask
            implements Runnable
    {
        public DataLoader.Listener listener;
        public ResourceSpec.Item request;
        public Map<String, String> params;
        /**
         * Volatile, so a flag set by the thread calling loadData is seen by the loading thread's
         * read loop.
         */
        public volatile boolean cancelled = false;

        public LoadTask(DataLoader.Listener listener, ResourceSpec.Item request, Map<String, String> params)
        {
            this.listener = listener;
            this.request = request;
            this.params = params;
        }

        public void cancel()
        {
            this.cancelled = true;
        }

        @Override
        public void run()
        {
            boolean success = false;

            String resourceUrl = this.request.getUrl();

            // substitute placeholders present in the URL, append the other params as query parameters
            if (this.params != null) {
                for (Map.Entry<String, String> e : this.params.entrySet()) {
                    if (resourceUrl.indexOf(e.getKey()) != -1)
                        resourceUrl = resourceUrl.replace(e.getKey(), e.getValue() == null ? "null" : e.getValue());
                    else {
                        resourceUrl = resourceUrl + "&" + e.getKey() + "=" + e.getValue();
                    }
                }
            }

            // With an empty version string the "{av}" placeholder stays in the URL as is.
            if ((resourceUrl.contains("{av}")) && (! AppVersion.getVersion().equals(""))) {
                resourceUrl = resourceUrl.replace("{av}", AppVersion.getVersion());
            }

            AppLog.i(HttpLoader.TAG, "start load thread id: " + this + " finalUrl: " + resourceUrl);

            byte[] data = null;
            try {
                StringBuilder buffer = new StringBuilder();

                URLConnection connection = new URL(resourceUrl).openConnection();
                // The body is decoded with the request's charset, and encoded with it again below,
                // as the processor decodes it with that charset.
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), this.request.getCharset()));

                String line;
                while ((line = reader.readLine()) != null) {
                    // Checked once per line, so a cancel during a slow blocking read only takes
                    // effect once that line arrives.
                    if (this.cancelled) break;

                    // readLine strips line ends, so each line gets '\n' back: "\r\n" becomes "\n",
                    // and a body without a final newline gains one.
                    buffer.append(line + '\n');
                }

                reader.close();

                if (this.cancelled) {
                    AppLog.i(HttpLoader.TAG, "cancel load for id: " + this + " resourceUrl " + this.request.getUrl() + " --- " + this.params);

                    // Only this task's own entry goes; a forced reload's task may stand there now.
                    synchronized (HttpLoader.this.tasks) {
                        if (HttpLoader.this.tasks.get(this.request.getUrl()) == this) HttpLoader.this.tasks.remove(this.request.getUrl());
                    }
                    return;
                }

                // An unknown charset name throws UnsupportedEncodingException, an IOException,
                // which the IO catch below handles.
                data = buffer.toString().getBytes(this.request.getCharset());

                success = true;
            } catch (MalformedURLException e) {
                AppLog.w(HttpLoader.TAG, "can't load data (mfurl) for resource: " + resourceUrl + " (" + e.getMessage() + ")");
            } catch (IOException e) {
                AppLog.w(HttpLoader.TAG, "can't load data (io) for resource: " + resourceUrl + " (" + e.getMessage() + ")");
                e.printStackTrace();
            }

            // The entry is freed before the callback, so a listener may call loadData again for
            // the same URL and start a fresh load.
            synchronized (HttpLoader.this.tasks) {
                if (HttpLoader.this.tasks.get(this.request.getUrl()) == this) HttpLoader.this.tasks.remove(this.request.getUrl());
            }

            AppLog.d(HttpLoader.TAG, "exit load thread and inform delegates id: " + this + " url: " + this.request.getUrl() + " bytes loaded: " + (data != null ? data.length : 0));
            // Callbacks run on this loader thread, not on the thread that called loadData.
            if (success)
                this.listener.onData(this.request, data);
            else
                this.listener.onError(this.request);
        }
    }
}
