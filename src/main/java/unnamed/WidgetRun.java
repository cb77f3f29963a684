/*
 * Abstract base for a widget's run along one axis in the constraint layout solver. Each run owns
 * three nodes created with itself as owner: start, end and dimension. addTarget and
 * addScaledTarget link nodes both ways, and getTarget maps a widget anchor to the node of the run
 * it points at. updateRunCenter resolves the run once both target nodes are resolved, while apply,
 * applyToWidget and clear come from subclasses.
 */
package unnamed;

/**
 * The layout solver's run of one widget along one axis: its start, end and size nodes, how they
 * are linked to other widgets' nodes, and how a run placed between two anchors is resolved.
 */
public abstract class WidgetRun implements Dependency {

    public enum RunType { NONE, START, END, CENTER }

    public final ConstraintWidget widget;
    public final DependencyNode start = new DependencyNode(this);
    public final DependencyNode end = new DependencyNode(this);
    public final DimensionDependency dimension = new DimensionDependency(this);
    public ConstraintWidget.DimensionBehaviour dimensionBehaviour;
    public int orientation;
    public RunType type = RunType.NONE;
    /**
     * Compared with 1 in updateRunCenter, where 1 caps a match-constraint size at its wrap value.
     */
    public int matchConstraintsType;
    public Object runGroup;
    public boolean resolved;

    public WidgetRun(ConstraintWidget widget) {
        this.widget = widget;
    }

    @Override
    public void update(Dependency dependency) {
    }

    public void updateRunStart(Dependency dependency) {
    }

    public void updateRunEnd(Dependency dependency) {
    }

    /**
     * Places the run between the nodes its two anchors point at: a match-constraint size fills
     * the space (a wrap size at most) or takes its percent of the parent's size, then the free
     * space is split by the bias (half when both anchors point at the same node).
     */
    public void updateRunCenter(Dependency dependency, ConstraintAnchor startAnchor, ConstraintAnchor endAnchor, int orientation) {
        DependencyNode startTarget = getTarget(startAnchor);
        DependencyNode endTarget = getTarget(endAnchor);
        // Both target nodes must exist and be resolved; otherwise nothing changes until the method
        // is called again.
        if (startTarget == null || endTarget == null || !startTarget.resolved || !endTarget.resolved) {
            return;
        }
        // Worked case: targets at 0 and 200 with margins of 10 give startPos 10, endPos 190 and a
        // distance of 180.
        int startPos = startTarget.value + startAnchor.getMargin();
        int endPos = endTarget.value - endAnchor.getMargin();
        int distance = endPos - startPos;
        // Only a match-constraint size that is still unresolved is computed here; a fixed or
        // already resolved size is kept.
        if (!dimension.resolved && dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            // With a value of 2 the size is the parent's resolved height times the percent,
            // rounded by adding 0.5, so 800 at 0.25 gives 200; until the parent's height is
            // resolved the size stays open.
            if (widget.mMatchConstraintDefaultHeight == 2) {
                // a percent of the parent's height, once that is known
                ConstraintWidget parent = widget.getParent();
                if (parent != null && parent.verticalRun.dimension.resolved) {
                    dimension.resolve((int) (parent.verticalRun.dimension.value * widget.mMatchConstraintPercentHeight + 0.5f));
                }
            } else {
                // Type 1 caps the fill at the wrap size: with distance 180 and wrapValue 100 the
                // size is 100, while any other type takes all 180.
                dimension.resolve(matchConstraintsType == 1 ? Math.min(dimension.wrapValue, distance) : distance);
            }
        }
        // A size that is still open, as in the percent case with an unresolved parent, leaves
        // start and end unresolved for a later call.
        if (!dimension.resolved) {
            return;
        }
        float bias = widget.getVerticalBiasPercent();
        // When both anchors point at one node, the margins are dropped and the run is centred on
        // that node's value.
        if (startTarget == endTarget) {
            startPos = startTarget.value;
            endPos = endTarget.value;
            bias = 0.5f;
        }
        // Continuing the case: 10 + 0.5 + (190 - 10 - 100) * 0.5 = 50.5, truncated to 50, so start
        // is 50 and end 150; for positive values the 0.5 rounds to the nearest pixel.
        start.resolve((int) (startPos + 0.5f + (endPos - startPos - dimension.value) * bias));
        end.resolve(start.value + dimension.value);
    }

    /**
     * Links both ways: the node lists the target among its targets, and the target lists the node
     * among its dependencies; margin overwrites any earlier margin on the node.
     */
    public void addTarget(DependencyNode node, DependencyNode target, int margin) {
        node.targets.add(target);
        node.margin = margin;
        target.dependencies.add(node);
    }

    /** Links the node to the target at factor times the size node's value. */
    public void addScaledTarget(DependencyNode node, DependencyNode target, int factor, DimensionDependency dimension) {
        node.targets.add(target);
        target.dependencies.add(node);
        // Without a size node only the plain link is made and the node's margin fields keep their
        // values; with one, the node also lists the size node among its targets, records factor
        // and the size node, and joins the size node's dependencies.
        if (dimension != null) {
            node.targets.add(dimension);
            node.marginFactor = factor;
            node.marginDependency = dimension;
            dimension.dependencies.add(node);
        }
    }

    /** The node the anchor's target stands for, or null when it is not connected. */
    public DependencyNode getTarget(ConstraintAnchor anchor) {
        ConstraintAnchor target = anchor.mTarget;
        if (target == null) {
            return null;
        }
        ConstraintWidget owner = target.mOwner;
        // TOP and BOTTOM map to the owner's vertical start and end, LEFT and RIGHT to its
        // horizontal ones, and BASELINE to the vertical run's centerNode; any other type gives
        // null, as an unconnected anchor does.
        switch (target.mType) {
            case TOP:
                return owner.verticalRun.start;
            case BOTTOM:
                return owner.verticalRun.end;
            case BASELINE:
                return owner.verticalRun.centerNode;
            case LEFT:
                return owner.horizontalRun.start;
            case RIGHT:
                return owner.horizontalRun.end;
            default:
                return null;
        }
    }

    public abstract void apply();

    public abstract void applyToWidget();

    public abstract void clear();

    public abstract boolean supportsWrapComputation();
}
