/*
 * Shows a one-button alert whose button text comes from the dialog_ok string.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A simple alert with a title, a message and an OK button.
 */
public class DialogUtils {

    public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getString(StringRes.dialog_ok), onOk)
                .show();
    }

    /**
     * With no listener the OK button just closes the dialog.
     */
    public static void show(Context context, String title, String message) {
        showDialog(context, title, message, null);
    }
}
