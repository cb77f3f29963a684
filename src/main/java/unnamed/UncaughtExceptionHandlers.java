/*
 * Routes a throwable straight to the current thread's uncaught exception handler, on the calling
 * thread.
 */
package unnamed;

/**
 * Hands an exception nobody handled to the current thread's uncaught exception handler.
 */
public final class UncaughtExceptionHandlers {

    public static void handleUncaughtException(ComponentContext context, Throwable exception) {
        Thread thread = Thread.currentThread();
        // Thread.getUncaughtExceptionHandler returns the thread's group when no handler was set on
        // the thread, so the call always has a target.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, exception);
    }
}
