/*
 * Holds a layout widget's six anchors, its vertical sizing settings, position and height, and the
 * vertical solver run built for it. horizontalRun stays null until something sets it. Anchors are
 * found by type through a fixed array order that indexOf must match.
 */
package unnamed;

/**
 * A widget of a constraint layout: its anchors, its vertical size rules and position, and the
 * solver runs that place it.
 */
public class ConstraintWidget {

    public enum DimensionBehaviour { FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT }

    public final ConstraintAnchor mLeft = new ConstraintAnchor(this, ConstraintAnchor.Type.LEFT);
    public final ConstraintAnchor mTop = new ConstraintAnchor(this, ConstraintAnchor.Type.TOP);
    public final ConstraintAnchor mRight = new ConstraintAnchor(this, ConstraintAnchor.Type.RIGHT);
    public final ConstraintAnchor mBottom = new ConstraintAnchor(this, ConstraintAnchor.Type.BOTTOM);
    public final ConstraintAnchor mBaseline = new ConstraintAnchor(this, ConstraintAnchor.Type.BASELINE);
    public final ConstraintAnchor mCenter = new ConstraintAnchor(this, ConstraintAnchor.Type.CENTER);
    /** left, right, top, bottom, baseline, center */
    public final ConstraintAnchor[] mListAnchors = {mLeft, mRight, mTop, mBottom, mBaseline, mCenter};

    public int mMatchConstraintDefaultWidth;
    public int mMatchConstraintDefaultHeight;
    public float mMatchConstraintPercentHeight = 1f;
    public boolean measured;

    public ConstraintWidget parent;
    public DimensionBehaviour verticalDimensionBehaviour = DimensionBehaviour.FIXED;
    public int y;
    public int height;
    public int baselineDistance;
    public float dimensionRatio;
    public int dimensionRatioSide = -1;
    public float verticalBiasPercent = 0.5f;
    public String debugName;

    /**
     * Built with this widget while the fields are set up, so every widget has a vertical run from
     * the start.
     */
    public final VerticalRun verticalRun = new VerticalRun(this);
    public WidgetRun horizontalRun;

    public ConstraintWidget(String debugName) {
        this.debugName = debugName;
    }

    public ConstraintWidget getParent() {
        return parent;
    }

    public int getDimensionRatioSide() {
        return dimensionRatioSide;
    }

    public float getDimensionRatio() {
        return dimensionRatio;
    }

    /** Whether top or bottom is connected to a widget connected back to it. */
    public boolean isInVerticalChain() {
        // True when either vertical anchor's target points straight back at it, e.g. A.top targets
        // B.bottom and B.bottom targets A.top; a one-way link does not count.
        return (mTop.mTarget != null && mTop.mTarget.mTarget == mTop) || (mBottom.mTarget != null && mBottom.mTarget.mTarget == mBottom);
    }

    public float getVerticalBiasPercent() {
        return verticalBiasPercent;
    }

    public int getHeight() {
        return height;
    }

    public DimensionBehaviour getVerticalDimensionBehaviour() {
        return verticalDimensionBehaviour;
    }

    /**
     * A baseline distance of 0 or less counts as no baseline.
     */
    public boolean hasBaseline() {
        return baselineDistance > 0;
    }

    public int getBaselineDistance() {
        return baselineDistance;
    }

    /**
     * Looks the anchor up through indexOf, so each type's slot must match the mListAnchors order.
     */
    public ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        return mListAnchors[indexOf(type)];
    }

    /**
     * Maps a type to its slot in mListAnchors, which orders left, right, top, bottom rather than
     * the enum's left, top, right, bottom; CENTER falls through to slot 5.
     */
    static int indexOf(ConstraintAnchor.Type type) {
        switch (type) {
            case LEFT: return 0;
            case RIGHT: return 1;
            case TOP: return 2;
            case BOTTOM: return 3;
            case BASELINE: return 4;
            default: return 5;
        }
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public String getDebugName() {
        return debugName;
    }
}
