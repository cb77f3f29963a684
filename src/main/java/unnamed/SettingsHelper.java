/*
 * Keeps the context it was made with in a public field; the shown class reads no setting itself.
 */
package unnamed;

import android.content.Context;

/**
 * Gives access to the app's settings for the context it was made with.
 */
public class SettingsHelper {

    public Context context;

    public SettingsHelper(Context context) {
        this.context = context;
    }
}
