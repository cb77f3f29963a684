/*
 * Gives an entity a lazily resolved owner: getOwner asks the ContextRegistry in the entity's
 * context to resolve it, falls back to the entity itself, and caches the result. detach
 * unregisters any owner other than the entity and leaves EmptyValue as the owner.
 */
package unnamed;

public abstract class ContextualEntity extends BaseComponent {
    public ComponentContext context;
    public transient ComponentRef<Object> owner;
    @Override
    public void detach() {
        if (owner != null && owner != this) {
            final ContextRegistry registry = getContext().get(ContextRegistry.KEY);
            Preconditions.checkNotNull(registry);
            registry.unregister(owner);
        }
        // Because EmptyValue is non-null, a later getOwner returns it and does not resolve the
        // owner again.
        owner = EmptyValue.INSTANCE;
    }
    public final ComponentRef<Object> getOwner() {
        if (owner == null) {
            final ContextRegistry registry = getContext().get(ContextRegistry.KEY);
            if (registry == null) {
                owner = this;
            } else {
                ComponentRef<Object> owner = registry.resolve(this);
                if (owner == null) {
                    owner = this;
                }
                this.owner = owner;
            }
        }
        return owner;
    }
    @Override
    public ComponentContext getContext() {
        ComponentContext context = this.context;
        Preconditions.checkNotNull(context);
        return context;
    }
}
