/*
 * One anchor of a layout widget: it knows its owner and kind, and connect points it at another
 * anchor with a margin.
 */
package unnamed;

/**
 * One side (or the baseline or centre) of a layout widget, optionally connected to another
 * widget's anchor with a margin.
 */
public class ConstraintAnchor {

    public enum Type { LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER }

    public final ConstraintWidget mOwner;
    public final Type mType;
    public ConstraintAnchor mTarget;
    public int mMargin;

    public ConstraintAnchor(ConstraintWidget owner, Type type) {
        this.mOwner = owner;
        this.mType = type;
    }

    /**
     * Replaces any earlier target and margin; the link goes one way, so the target anchor is not
     * changed.
     */
    public void connect(ConstraintAnchor target, int margin) {
        this.mTarget = target;
        this.mMargin = margin;
    }

    public int getMargin() {
        return mMargin;
    }
}
