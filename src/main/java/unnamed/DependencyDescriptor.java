/*
 * Immutable record of a component's need for a type: whether it must be present and whether
 * several providers may satisfy it.
 */
package unnamed;

/**
 * A component's need of a type: required or optional, one provider or a set of them.
 */
public class DependencyDescriptor {

    public final Class<?> type;
    public final boolean required;
    public final boolean multiple;

    public DependencyDescriptor(Class<?> type, boolean required, boolean multiple) {
        this.type = type;
        this.required = required;
        this.multiple = multiple;
    }

    public Class<?> getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean allowsMultiple() {
        return multiple;
    }
}
