/*
 * Solves the vertical position and height of one layout widget as part of a dependency graph of
 * nodes. The graph has a top node (start), a bottom node (end), a baseline node (centerNode) and a
 * height node (dimension). apply() runs first and links these nodes to the nodes of the parent, of
 * anchor targets, or of the same widget's horizontal run, choosing fixed offsets when the height
 * is already known and scaled or deferred links otherwise. update() is then called as linked nodes
 * change: it resolves the height from percent, ratio, spread or wrap rules and places start and
 * end between their targets using the vertical bias. applyToWidget copies the resolved top back to
 * the widget, while clear and reset drop resolved state before another pass.
 */
package unnamed;

public class VerticalRun extends WidgetRun {
    public DependencyNode centerNode;
    /**
     * Created in apply only for widgets with a baseline. The baseline node is later linked through
     * it to start with factor 1 or -1.
     */
    public DimensionDependency dimensionHelper;

    public VerticalRun(ConstraintWidget widget) {
        super(widget);
        this.centerNode = new DependencyNode(this);
        this.dimensionHelper = null;
        // The three nodes are typed TOP, BOTTOM and BASELINE, so centerNode carries the baseline
        // position, not the middle.
        this.start.type = DependencyNode.NodeType.TOP;
        this.end.type = DependencyNode.NodeType.BOTTOM;
        this.centerNode.type = DependencyNode.NodeType.BASELINE;
        this.orientation = 1;
    }

    /**
     * When the run type is CENTER, the work is delegated to updateRunCenter with the top and
     * bottom anchors, and the rest is skipped. The START and END types also run the general
     * resolution below after their own update.
     */
    @Override
    public void update(Dependency dependency) {
        switch (type) {
            case START:
                updateRunStart(dependency);
                break;
            case END:
                updateRunEnd(dependency);
                break;
            case CENTER:
                updateRunCenter(dependency, this.widget.mTop, this.widget.mBottom, 1);
                return;
            default:
                break;
        }

        if (this.dimension.readyToSolve && !this.dimension.resolved
                && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            int matchDefault = this.widget.mMatchConstraintDefaultHeight;
            // Mode 2 takes a fraction of the parent's resolved height, rounded half up. For
            // example, a parent height of 400 and a percent of 0.25 resolve 100.
            if (matchDefault == 2) {
                // height as a percentage of the parent's height
                ConstraintWidget parent = this.widget.getParent();
                if (parent != null) {
                    DependencyNode parentDimension = parent.verticalRun.dimension;
                    if (parentDimension.resolved) {
                        float percent = this.widget.mMatchConstraintPercentHeight;
                        this.dimension.resolve((int) (parentDimension.value * percent + 0.5F));
                    }
                }
            } else if (matchDefault == 3 && this.widget.horizontalRun.dimension.resolved) {
                // height derived from the width through the dimension ratio
                int size;
                // For ratio sides -1 and 1, the width is divided by the ratio; for side 0 it is
                // multiplied. For example, a width of 300 and a ratio of 1.5 give 200 or 450. Any
                // other side value resolves 0.
                int side = this.widget.getDimensionRatioSide();
                if (side == -1 || side == 1) {
                    size = (int) (this.widget.horizontalRun.dimension.value / this.widget.getDimensionRatio() + 0.5F);
                } else if (side == 0) {
                    size = (int) (this.widget.horizontalRun.dimension.value * this.widget.getDimensionRatio() + 0.5F);
                } else {
                    size = 0;
                }
                this.dimension.resolve(size);
            }
        }

        // Nothing can be placed until both ends report readyToSolve, and a fully resolved run
        // needs no more work.
        if (!this.start.readyToSolve || !this.end.readyToSolve) {
            return;
        }
        if (this.start.resolved && this.end.resolved && this.dimension.resolved) {
            return;
        }
        if (!this.dimension.resolved && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            // When the height is not in a vertical chain, it spreads over the space between the
            // two targets. For example, targets at 10 and 210 with margins 8 and -8 give a start
            // of 18, an end of 202 and a height of 184.
            if (this.widget.mMatchConstraintDefaultWidth == 0 && !this.widget.isInVerticalChain()) {
                DependencyNode startTarget = this.start.targets.get(0);
                DependencyNode endTarget = this.end.targets.get(0);
                int startPos = startTarget.value + this.start.margin;
                int endPos = endTarget.value + this.end.margin;
                this.start.resolve(startPos);
                this.end.resolve(endPos);
                this.dimension.resolve(endPos - startPos);
                return;
            }
        }
        if (!this.dimension.resolved && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                && this.matchConstraintsType == 1 && this.start.targets.size() > 0 && this.end.targets.size() > 0) {
            // wrap content, limited by the available space
            DependencyNode startTarget = this.start.targets.get(0);
            DependencyNode endTarget = this.end.targets.get(0);
            int startPos = startTarget.value + this.start.margin;
            // The height is the smaller of the available space and the wrap size. For example, 150
            // available against a wrap of 200 resolves 150.
            int available = endTarget.value + this.end.margin - startPos;
            int wrapValue = this.dimension.wrapValue;
            if (available < wrapValue) {
                this.dimension.resolve(available);
            } else {
                this.dimension.resolve(wrapValue);
            }
        }
        if (!this.dimension.resolved) {
            return;
        }
        // The free space is split by the vertical bias, rounded half up. For example, positions 0
        // and 300 with a height of 100 and a bias of 0.5 give a start of 100 and an end of 200.
        if (this.start.targets.size() > 0 && this.end.targets.size() > 0) {
            DependencyNode startTarget = this.start.targets.get(0);
            DependencyNode endTarget = this.end.targets.get(0);
            int startPos = startTarget.value + this.start.margin;
            int endPos = endTarget.value + this.end.margin;
            float bias = this.widget.getVerticalBiasPercent();
            // When both sides target the same node, margins are dropped and the bias is forced to
            // 0.5, so the widget centers on that node. For example, a target at 100 and a height
            // of 40 give a distance of -40, a start of 80 and an end of 120.
            if (startTarget == endTarget) {
                startPos = startTarget.value;
                endPos = endTarget.value;
                bias = 0.5F;
            }
            int distance = endPos - startPos - this.dimension.value;
            this.start.resolve((int) (startPos + 0.5F + distance * bias));
            this.end.resolve(this.start.value + this.dimension.value);
        }
    }

    @Override
    public void apply() {
        // A widget that was already measured uses its measured height as the dimension.
        if (this.widget.measured) {
            this.dimension.resolve(this.widget.getHeight());
        }
        if (!this.dimension.resolved) {
            this.dimensionBehaviour = this.widget.getVerticalDimensionBehaviour();
            if (this.widget.hasBaseline()) {
                this.dimensionHelper = new BaselineDimensionDependency(this);
            }
            if (this.dimensionBehaviour != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
                // MATCH_PARENT under a FIXED parent takes the parent height minus both margins and
                // pins both ends to the parent, then returns. For example, a parent height of 500
                // with margins 10 and 20 gives 470.
                if (this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
                    ConstraintWidget parent = this.widget.getParent();
                    if (parent != null && parent.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.FIXED) {
                        int size = parent.getHeight() - this.widget.mTop.getMargin() - this.widget.mBottom.getMargin();
                        addTarget(this.start, parent.verticalRun.start, this.widget.mTop.getMargin());
                        addTarget(this.end, parent.verticalRun.end, -this.widget.mBottom.getMargin());
                        this.dimension.resolve(size);
                        return;
                    }
                }
                if (this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.FIXED) {
                    this.dimension.resolve(this.widget.getHeight());
                }
            }
        } else if (this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            ConstraintWidget parent = this.widget.getParent();
            if (parent != null && parent.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.FIXED) {
                addTarget(this.start, parent.verticalRun.start, this.widget.mTop.getMargin());
                addTarget(this.end, parent.verticalRun.end, -this.widget.mBottom.getMargin());
                return;
            }
        }

        boolean dimensionResolved = this.dimension.resolved;
        // With the size known, every branch below links nodes with fixed offsets. Anchor index 2
        // offsets start by its margin, index 3 offsets end by its negated margin, and index 4
        // links the baseline node.
        if (dimensionResolved && this.widget.measured) {
            // the size is known: only the position remains to be linked
            ConstraintAnchor[] anchors = this.widget.mListAnchors;
            if (anchors[2].mTarget != null && anchors[3].mTarget != null) {
                // Inside a vertical chain only the margins are recorded, and no targets are added
                // for this run.
                if (this.widget.isInVerticalChain()) {
                    this.start.margin = this.widget.mListAnchors[2].getMargin();
                    this.end.margin = -this.widget.mListAnchors[3].getMargin();
                } else {
                    DependencyNode startTarget = getTarget(this.widget.mListAnchors[2]);
                    if (startTarget != null) {
                        addTarget(this.start, startTarget, this.widget.mListAnchors[2].getMargin());
                    }
                    DependencyNode endTarget = getTarget(this.widget.mListAnchors[3]);
                    if (endTarget != null) {
                        addTarget(this.end, endTarget, -this.widget.mListAnchors[3].getMargin());
                    }
                    // These flags make both ends defer to this run's update(), where bias
                    // placement happens.
                    this.start.delegateToWidgetRun = true;
                    this.end.delegateToWidgetRun = true;
                }
                if (this.widget.hasBaseline()) {
                    addTarget(this.centerNode, this.start, this.widget.getBaselineDistance());
                }
            } else if (anchors[2].mTarget != null) {
                DependencyNode target = getTarget(anchors[2]);
                if (target == null) {
                    return;
                }
                addTarget(this.start, target, this.widget.mListAnchors[2].getMargin());
                // With only the start anchor, end is start plus the known height. The branch below
                // mirrors this and sets start to end minus the height.
                addTarget(this.end, this.start, this.dimension.value);
                if (this.widget.hasBaseline()) {
                    addTarget(this.centerNode, this.start, this.widget.getBaselineDistance());
                }
            } else if (anchors[3].mTarget != null) {
                DependencyNode target = getTarget(anchors[3]);
                if (target != null) {
                    addTarget(this.end, target, -this.widget.mListAnchors[3].getMargin());
                    addTarget(this.start, this.end, -this.dimension.value);
                }
                if (this.widget.hasBaseline()) {
                    addTarget(this.centerNode, this.start, this.widget.getBaselineDistance());
                }
            } else if (anchors[4].mTarget != null) {
                DependencyNode target = getTarget(anchors[4]);
                if (target == null) {
                    return;
                }
                addTarget(this.centerNode, target, 0);
                // With only the index-4 anchor, start sits one baseline distance above the
                // baseline node, and end follows from the height.
                addTarget(this.start, this.centerNode, -this.widget.getBaselineDistance());
                addTarget(this.end, this.start, this.dimension.value);
            } else if (!(this.widget instanceof Helper) && this.widget.getParent() != null
                    && this.widget.getAnchor(ConstraintAnchor.Type.CENTER).mTarget == null) {
                DependencyNode parentStart = this.widget.getParent().verticalRun.start;
                addTarget(this.start, parentStart, this.widget.getY());
                addTarget(this.end, this.start, this.dimension.value);
                if (this.widget.hasBaseline()) {
                    addTarget(this.centerNode, this.start, this.widget.getBaselineDistance());
                }
            }
            return;
        }

        // Mode 2 follows the parent's height, and mode 3 follows this widget's width. The ratio
        // link is skipped inside a vertical chain or when the width also uses mode 3.
        if (!dimensionResolved && this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            // the height follows another run's dimension (percent or ratio)
            WidgetRun sourceRun = null;
            int matchDefault = this.widget.mMatchConstraintDefaultHeight;
            if (matchDefault == 2) {
                ConstraintWidget parent = this.widget.getParent();
                if (parent != null) {
                    sourceRun = parent.verticalRun;
                }
            } else if (matchDefault == 3 && !this.widget.isInVerticalChain()
                    && this.widget.mMatchConstraintDefaultWidth != 3) {
                sourceRun = this.widget.horizontalRun;
            }
            if (sourceRun != null) {
                DependencyNode sourceDimension = sourceRun.dimension;
                // The link goes both ways: the source dimension lists this one as a dependency,
                // and start and end depend on the height so they are revisited once it resolves.
                this.dimension.targets.add(sourceDimension);
                sourceDimension.dependencies.add(this.dimension);
                this.dimension.delegateToWidgetRun = true;
                this.dimension.dependencies.add(this.start);
                this.dimension.dependencies.add(this.end);
            }
        } else {
            // Otherwise this run itself is notified when the dimension changes.
            this.dimension.addDependency(this);
        }

        ConstraintAnchor[] anchors = this.widget.mListAnchors;
        if (anchors[2].mTarget != null && anchors[3].mTarget != null) {
            if (this.widget.isInVerticalChain()) {
                this.start.margin = this.widget.mListAnchors[2].getMargin();
                this.end.margin = -this.widget.mListAnchors[3].getMargin();
            } else {
                DependencyNode startTarget = getTarget(this.widget.mListAnchors[2]);
                DependencyNode endTarget = getTarget(this.widget.mListAnchors[3]);
                if (startTarget != null) {
                    startTarget.addDependency(this);
                }
                if (endTarget != null) {
                    endTarget.addDependency(this);
                }
                // Setting the CENTER type makes update() place this run between both targets
                // through updateRunCenter. Both targets register this run as a dependency so that
                // it is re-run.
                this.type = RunType.CENTER;
            }
            if (this.widget.hasBaseline()) {
                addScaledTarget(this.centerNode, this.start, 1, this.dimensionHelper);
            }
        } else if (anchors[2].mTarget != null) {
            DependencyNode target = getTarget(anchors[2]);
            if (target != null) {
                addTarget(this.start, target, this.widget.mListAnchors[2].getMargin());
                // end is linked to start through the dimension with factor 1. The bottom-only case
                // below uses -1, so start lies above end.
                addScaledTarget(this.end, this.start, 1, this.dimension);
                if (this.widget.hasBaseline()) {
                    addScaledTarget(this.centerNode, this.start, 1, this.dimensionHelper);
                }
                linkToHorizontalRatio();
            }
        } else if (anchors[3].mTarget != null) {
            DependencyNode target = getTarget(anchors[3]);
            if (target != null) {
                addTarget(this.end, target, -this.widget.mListAnchors[3].getMargin());
                addScaledTarget(this.start, this.end, -1, this.dimension);
                if (this.widget.hasBaseline()) {
                    addScaledTarget(this.centerNode, this.start, 1, this.dimensionHelper);
                }
            }
        } else if (anchors[4].mTarget != null) {
            DependencyNode target = getTarget(anchors[4]);
            if (target != null) {
                addTarget(this.centerNode, target, 0);
                addScaledTarget(this.start, this.centerNode, -1, this.dimensionHelper);
                addScaledTarget(this.end, this.start, 1, this.dimension);
            }
        } else if (!(this.widget instanceof Helper) && this.widget.getParent() != null) {
            DependencyNode parentStart = this.widget.getParent().verticalRun.start;
            addTarget(this.start, parentStart, this.widget.getY());
            addScaledTarget(this.end, this.start, 1, this.dimension);
            if (this.widget.hasBaseline()) {
                addScaledTarget(this.centerNode, this.start, 1, this.dimensionHelper);
            }
            linkToHorizontalRatio();
        }

        // A dimension with no targets waits on nothing, so it is marked ready immediately.
        if (this.dimension.targets.size() == 0) {
            this.dimension.readyToSolve = true;
        }
    }

    // with a ratio and both sides match-constraint, the height waits for the width
    private void linkToHorizontalRatio() {
        ConstraintWidget.DimensionBehaviour matchConstraint = ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        // A ratio link is made only when both runs are MATCH_CONSTRAINT and the ratio is positive,
        // so fixed or wrapped widths never drive the height here.
        if (this.dimensionBehaviour != matchConstraint || !(this.widget.getDimensionRatio() > 0.0F)) {
            return;
        }
        WidgetRun horizontalRun = this.widget.horizontalRun;
        if (horizontalRun.dimensionBehaviour != matchConstraint) {
            return;
        }
        horizontalRun.dimension.dependencies.add(this.dimension);
        this.dimension.targets.add(this.widget.horizontalRun.dimension);
        // This run is set as the dimension's update delegate, and the horizontal dimension lists
        // this dimension among its dependencies.
        this.dimension.updateDelegate = this;
    }

    @Override
    public void applyToWidget() {
        DependencyNode start = this.start;
        // Only the top position is written back, and only once it has resolved.
        if (start.resolved) {
            this.widget.setY(start.value);
        }
    }

    @Override
    public void clear() {
        // clear also detaches the run from its group. reset below keeps the group and the
        // dimension node's links, and it resets only the resolved flags.
        this.runGroup = null;
        this.start.clear();
        this.end.clear();
        this.centerNode.clear();
        this.dimension.clear();
        this.resolved = false;
    }

    @Override
    public boolean supportsWrapComputation() {
        // A MATCH_CONSTRAINT height can take part in wrap computation only in default mode 0, not
        // in percent or ratio mode.
        if (this.dimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
            return this.widget.mMatchConstraintDefaultHeight == 0;
        }
        return true;
    }

    public void reset() {
        this.resolved = false;
        this.start.clear();
        this.start.resolved = false;
        this.end.clear();
        this.end.resolved = false;
        this.centerNode.clear();
        this.centerNode.resolved = false;
        this.dimension.resolved = false;
    }

    @Override
    public String toString() {
        return "VerticalRun " + this.widget.getDebugName();
    }

}
