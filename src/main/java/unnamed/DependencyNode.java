/*
 * Nodes form a graph: targets are what a node waits on, dependencies are what it notifies. resolve
 * fixes the value once and fires the dependencies, and update decides when that happens.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A value of the layout solver (a widget's top, bottom, baseline or size). It resolves once every
 * node it targets has: to its one position target's value plus its margin, the margin scaled from
 * a size node when it has one. Resolving tells its dependencies.
 */
public class DependencyNode implements Dependency {

    public enum NodeType { UNKNOWN, TOP, BOTTOM, BASELINE }

    public final WidgetRun run;
    public NodeType type = NodeType.UNKNOWN;
    public boolean readyToSolve;
    public boolean resolved;
    public boolean delegateToWidgetRun;
    public int value;
    public int margin;
    public int marginFactor = 1;
    public DimensionDependency marginDependency;
    public Dependency updateDelegate;
    public final List<DependencyNode> targets = new ArrayList<DependencyNode>();
    public final List<Dependency> dependencies = new ArrayList<Dependency>();

    public DependencyNode(WidgetRun run) {
        this.run = run;
    }

    public void resolve(int value) {
        // Resolves only once; later calls keep the first value and notify nobody.
        if (resolved) {
            return;
        }
        this.resolved = true;
        this.value = value;
        // Iterates over a copy, so dependencies added or removed while notifying do not disturb
        // the loop.
        for (Dependency dependency : new ArrayList<Dependency>(dependencies)) {
            dependency.update(dependency);
        }
    }

    @Override
    public void update(Dependency changed) {
        // Waits until every target is resolved; one unresolved target ends the call.
        for (DependencyNode target : targets) {
            if (!target.resolved) {
                return;
            }
        }
        readyToSolve = true;
        if (updateDelegate != null) {
            updateDelegate.update(this);
        }
        // A delegating node leaves its value to the WidgetRun and stops here.
        if (delegateToWidgetRun) {
            run.update(this);
            return;
        }
        DependencyNode position = null;
        int positions = 0;
        for (DependencyNode target : targets) {
            if (!(target instanceof DimensionDependency)) {
                position = target;
                positions++;
            }
        }
        // Exactly one target that is not a size node is needed; size targets are not counted.
        if (position == null || positions != 1) {
            return;
        }
        if (marginDependency != null) {
            // E.g. marginFactor -1 with a size value of 40 gives margin -40, so a position value
            // of 100 resolves to 60.
            margin = marginFactor * marginDependency.value;
        }
        resolve(position.value + margin);
    }

    public void addDependency(Dependency dependency) {
        dependencies.add(dependency);
        // A node that is already resolved tells a late dependency at once, so the value is not
        // missed.
        if (resolved) {
            dependency.update(dependency);
        }
    }

    /**
     * Leaves type, margin, marginFactor, marginDependency and updateDelegate as they were.
     */
    public void clear() {
        targets.clear();
        dependencies.clear();
        resolved = false;
        value = 0;
        readyToSolve = false;
        delegateToWidgetRun = false;
    }
}
