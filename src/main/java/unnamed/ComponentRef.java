/*
 * Lets an object report the component context it belongs to.
 */
package unnamed;

/**
 * A reference to a component in its context.
 */
public interface ComponentRef<T> {
    ComponentContext getContext();
}
