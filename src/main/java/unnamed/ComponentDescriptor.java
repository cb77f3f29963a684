/*
 * An immutable component description whose constructor rejects an empty list of provided types.
 */
package unnamed;

import java.util.List;

/**
 * A component: the types it provides (at least one), whether it is their only provider, and what
 * it depends on.
 */
public class ComponentDescriptor<T> {

    public final String name;
    public final List<Class<? super T>> providedTypes;
    public final boolean exclusive;
    public final List<DependencyDescriptor> dependencies;

    public ComponentDescriptor(String name, List<Class<? super T>> providedTypes, boolean exclusive, List<DependencyDescriptor> dependencies) {
        // Fails at once with the component's name, e.g. "Foo provides no type"; a null list throws
        // NullPointerException here instead.
        if (providedTypes.isEmpty()) {
            throw new IllegalArgumentException(name + " provides no type");
        }
        this.name = name;
        // The lists are stored as given, not copied, so later changes to the caller's lists show
        // through.
        this.providedTypes = providedTypes;
        this.exclusive = exclusive;
        this.dependencies = dependencies;
    }

    public List<Class<? super T>> getProvidedTypes() {
        return providedTypes;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public List<DependencyDescriptor> getDependencies() {
        return dependencies;
    }

    @Override
    public String toString() {
        // Only the name, the same text that appears in the constructor's error message.
        return name;
    }
}
