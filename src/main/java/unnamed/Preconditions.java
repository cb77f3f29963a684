/*
 * Throws a NullPointerException without a message when the value is null.
 */
package unnamed;

/**
 * Argument checks.
 */
public final class Preconditions {

    public static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
