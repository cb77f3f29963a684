package unnamed;

import android.content.Context;

/**
 * Keeps whether the device is registered for push after the push URL answered.
 */
public class PushRegistrationCallback {

    public void onResult(Context context, boolean registered, boolean success) {
        AppLog.info(PushRegistration.TAG, (registered ? "register" : "unregister") + (success ? " done" : " failed"));
        if (success) {
            PreferenceStore.setBoolean(context, "PUSH_REGISTERED", registered);
        }
    }
}
