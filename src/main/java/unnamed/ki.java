package unnamed;

/**
 * The exception handler a component context may hold, under the key b.
 */
public interface ki {

    ComponentContext.Key<ki> b = new ComponentContext.Key<ki>() {
    };

    void handleException(ComponentContext context, Throwable exception);
}
