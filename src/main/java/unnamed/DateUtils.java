/*
 * Turns a numeric timestamp string into text with the given pattern.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats a stored timestamp (seconds, or milliseconds when inMillis is set); "" for none.
 */
public class DateUtils {

    public static String format(String value, String pattern, boolean inMillis) {
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        try {
            // Trims first; seconds are scaled by 1000, e.g. " 90 " with inMillis false becomes
            // 90000 ms; a new formatter is made on every call.
            long time = Long.parseLong(value.trim());
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(inMillis ? time : time * 1000L));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
