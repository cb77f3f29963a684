/*
 * Writes one log line; registered false with success true gives "unregister done". It runs on the
 * sending thread.
 */
package unnamed;

import android.content.Context;

/**
 * Hears how a push (un)registration at the push URL went and logs it.
 */
public class PushRegistrationCallback {

    public void onResult(Context context, boolean registered, boolean success) {
        AppLog.info(PushRegistration.TAG, (registered ? "register" : "unregister") + (success ? " done" : " failed"));
    }
}
