/*
 * Both entry points end in send, which reads the push URL from the config data, posts a form body
 * with the action, platform and token, and reports the outcome to a callback on the background
 * thread. register uses the stored PUSH_ENABLED flag, which counts as true when never set;
 * setPushEnabled stores the new flag first, then sends with the logging default callback.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.rbb.tv.library.Application;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Registers this device's push token at the configured push URL, or unregisters it, on a
 * background thread.
 */
public class PushRegistration {

    public static final String TAG = "PushRegistration";

    public static void register(Context context, PushRegistrationCallback callback) {
        send(context, PreferenceStore.get(context, "PUSH_ENABLED", true), callback);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        PreferenceStore.setBoolean(context, "PUSH_ENABLED", enabled);
        send(context, enabled, new PushRegistrationCallback());
    }

    static void send(Context context, final boolean enabled, final PushRegistrationCallback callback) {
        // The application context is kept so the thread holds no activity.
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String url = ConfigUtils.getValue(Application.getDataManager().query("config", "config_pushurl", null,
                        ConfigDataObject.class), "k2", null);
                // With no configured URL nothing is sent, and the callback hears success false.
                if (StringUtils.isNotEmpty(url)) {
                    try {
                        // The token is URL-encoded so that characters with a meaning in form
                        // bodies cannot split it; the body reads action=register or
                        // action=unregister, then platform=android, then token.
                        String body = "action=" + (enabled ? "register" : "unregister") + "&platform=android&token="
                                + URLEncoder.encode(FirebaseMessaging.getInstance().getToken(app), "UTF-8");
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = connection.getOutputStream()) {
                            out.write(body.getBytes("UTF-8"));
                        }
                        // Only HTTP 200 counts as success; any other code, even another 2xx, is
                        // reported as a failure.
                        success = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
                        connection.disconnect();
                    } catch (Exception e) {
                        AppLog.error(TAG, "can't reach " + url, e);
                    }
                }
                // Runs once per send on the background thread, after success or failure.
                callback.onResult(app, enabled, success);
            }
        }).start();
    }
}
