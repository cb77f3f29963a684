/*
 * A single static helper for attaching one throwable to another as suppressed.
 */
package unnamed;

/**
 * Throwable helpers.
 */
public final class ThrowableUtils {

    /** Adds the exception to the target's suppressed ones, unless it is the target itself. */
    public static void addSuppressed(Throwable target, Throwable exception) {
        // Throwable.addSuppressed throws IllegalArgumentException when a throwable would suppress
        // itself, so that case is skipped.
        if (target != exception) {
            target.addSuppressed(exception);
        }
    }
}
