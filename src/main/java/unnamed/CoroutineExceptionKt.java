/*
 * Routes a coroutine failure to the CoroutineExceptionHandler stored in the context under its KEY,
 * and to UncaughtExceptionHandlers when none is present. If the lookup or the handler throws, the
 * fallback gets a RuntimeException that wraps that failure, with the original exception added as
 * suppressed.
 */
package unnamed;

public final class CoroutineExceptionKt {
    public static final void handleCoroutineException(ComponentContext context, Throwable exception) {
        try {
            CoroutineExceptionHandler exceptionHandler = context.get(CoroutineExceptionHandler.KEY);
            if (exceptionHandler != null) {
                exceptionHandler.handleException(context, exception);
                return;
            }
        } catch (Throwable handlerException) {
            UncaughtExceptionHandlers.handleUncaughtException(context, mergeExceptions(exception, handlerException));
            return;
        }
        UncaughtExceptionHandlers.handleUncaughtException(context, exception);
    }

    // Wraps a failure of the handler itself, keeping the original exception as suppressed.
    public static final Throwable mergeExceptions(Throwable exception, Throwable handlerException) {
        // A handler that rethrew the very same exception gets it reported as is, not wrapped.
        if (exception == handlerException) {
            return exception;
        }
        RuntimeException runtimeException = new RuntimeException("Exception while trying to handle coroutine exception", handlerException);
        ThrowableUtils.addSuppressed(runtimeException, exception);
        return runtimeException;
    }
}
