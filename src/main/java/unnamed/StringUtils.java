package unnamed;

/**
 * Null-safe string checks.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static String join(String[] parts, char separator) {
        return String.join(String.valueOf(separator), parts);
    }
}
