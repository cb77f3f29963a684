/*
 * Static string helpers that accept null: the checks return true or false instead of throwing, and
 * the alias methods forward to the same checks.
 */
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

    /**
     * String.join throws on a null array and writes null elements as the text null; parts a and b
     * with ',' give a,b.
     */
    public static String join(String[] parts, char separator) {
        return String.join(String.valueOf(separator), parts);
    }

    /**
     * Unlike isNotEmpty, a string made only of spaces or other characters up to U+0020 counts as
     * blank and returns false.
     */
    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Two nulls are equal; a null and any string, even an empty one, are not.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean startsWith(String s, String prefix) {
        return s != null && prefix != null && s.startsWith(prefix);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean areEqual(String a, String b) {
        return equals(a, b);
    }

    /** The last len characters of s (all of s when shorter). */
    public static String right(String s, int len) {
        // Worked cases: right("abcdef", 3) gives "def", a len of 10 gives the whole string, a
        // negative len gives "", and a null s gives null whatever len is.
        if (s == null || len < 0) {
            return s == null ? null : "";
        }
        return s.length() <= len ? s : s.substring(s.length() - len);
    }
}
