/*
 * Unchecked error that carries the list of components that form a dependency cycle.
 */
package unnamed;

import java.util.List;

/**
 * Thrown when components depend on each other in a cycle; names the components on it.
 */
public class CyclicDependencyException extends RuntimeException {

    public final List<ComponentDescriptor<?>> componentsInCycle;

    public CyclicDependencyException(List<ComponentDescriptor<?>> componentsInCycle) {
        // The message shows the list through its toString; the list itself is kept as given, not
        // copied.
        super("Dependency cycle detected: " + componentsInCycle);
        this.componentsInCycle = componentsInCycle;
    }

    public List<ComponentDescriptor<?>> getComponentsInCycle() {
        return componentsInCycle;
    }
}
