/*
 * A dimension resolved right at construction from the widget's baseline distance, with nothing to
 * wait for.
 */
package unnamed;

/**
 * The distance from a widget's top to its baseline, known from the widget itself.
 */
public class BaselineDimensionDependency extends DimensionDependency {

    public BaselineDimensionDependency(WidgetRun run) {
        super(run);
        resolve(run.widget.getBaselineDistance());
    }
}
