/*
 * A single shared reference whose getContext always throws, marking a reference as detached.
 */
package unnamed;

/**
 * The marker of a detached reference: it has no context any more.
 */
public final class EmptyValue implements ComponentRef<Object> {

    public static final EmptyValue INSTANCE = new EmptyValue();

    private EmptyValue() {
    }

    @Override
    public ComponentContext getContext() {
        throw new IllegalStateException("This reference is detached");
    }
}
