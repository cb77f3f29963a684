/*
 * Resolves a component reference to its owner and drops owners; contexts find the registry under
 * the shared KEY.
 */
package unnamed;

/**
 * The registry a context may hold: it resolves a component to the one that owns it and forgets
 * an owner on request.
 */
public interface ContextRegistry {

    ComponentContext.Key<ContextRegistry> KEY = new ComponentContext.Key<ContextRegistry>() {
    };

    /** The owner of the component, or null. */
    <T> ComponentRef<T> resolve(ComponentRef<T> component);

    void unregister(ComponentRef<?> owner);
}
