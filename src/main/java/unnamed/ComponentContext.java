package unnamed;

/**
 * A context of components: looks up the element stored under a key.
 */
public interface ComponentContext {

    /** A typed key of a context element. */
    interface Key<E> {
    }

    /** The element under the key, or null. */
    <E> E get(Key<E> key);
}
