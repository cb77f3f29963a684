/*
 * Offers a subject and text to apps that accept plain-text ACTION_SEND, through a system chooser
 * titled from a string resource.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

public class ShareHelper {

    public static class ShareContent {
        public String subject;
        public String text;

        public ShareContent(String subject, String text) {
            this.subject = subject;
            this.text = text;
        }
    }

    public static void shareContent(Activity activity, ShareContent shareContent) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        String subject = shareContent.subject;
        // Null fields are left out of the intent rather than sent as null extras.
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        String text = shareContent.text;
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // createChooser shows the picker even when the user has a default share target.
        activity.startActivity(Intent.createChooser(intent, activity.getText(StringRes.shareTitle)));
    }
}
