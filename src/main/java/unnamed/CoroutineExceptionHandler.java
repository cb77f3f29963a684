/*
 * Receives exceptions raised in a component context; contexts find the handler under the one
 * shared KEY.
 */
package unnamed;

/**
 * The exception handler a component context may hold, under its KEY.
 */
public interface CoroutineExceptionHandler {

    ComponentContext.Key<CoroutineExceptionHandler> KEY = new ComponentContext.Key<CoroutineExceptionHandler>() {
    };

    void handleException(ComponentContext context, Throwable exception);
}
