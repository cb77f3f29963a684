/*
 * Builds implicit intents from plain strings and starts them from the given context; the dial
 * intent only fills in the number, and the mail intent goes to mailto addresses.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a phone number to the dialer and an address to the mail app.
 */
public class IntentHelper {

    public static void call(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void sendMail(Context context, String to, String subject) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        // A null subject leaves the extra out.
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        context.startActivity(intent);
    }
}
