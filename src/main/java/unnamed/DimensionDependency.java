/*
 * A solver node for a size, adding the size the content wants.
 */
package unnamed;

/**
 * A size node of the layout solver; wrapValue is the size the content wants.
 */
public class DimensionDependency extends DependencyNode {

    public int wrapValue;

    public DimensionDependency(WidgetRun run) {
        super(run);
    }
}
