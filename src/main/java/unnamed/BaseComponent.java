/*
 * Gives components an empty detach that subclasses override when they have something to release.
 */
package unnamed;

/**
 * A component that refers to itself and can be detached (by default nothing to do).
 */
public abstract class BaseComponent implements ComponentRef<Object> {

    public void detach() {
    }
}
