/*
 * Re-exports the generated styleable arrays and attribute indexes for the custom scroll view, tab
 * host, tab widget and text view, so widget code can read their XML attributes without importing
 * the R class.
 */
package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * The widgets' styleable attribute arrays and their indexes.
 */
public class Attrs {

    /**
     * Each array is what obtainStyledAttributes takes, and each index picks one attribute out of
     * the returned TypedArray.
     */
    public static final int[] CONFIGURABLE_HORIZONTAL_SCROLL_VIEW = R.styleable.ConfigurableHorizontalScrollView;
    public static final int SNAP_MODE = R.styleable.ConfigurableHorizontalScrollView_snapMode;
    public static final int SNAP_ENABLED = R.styleable.ConfigurableHorizontalScrollView_snapEnabled;
    public static final int[] CONFIGURABLE_TAB_HOST = R.styleable.ConfigurableTabHost;
    public static final int NOTIFY_ON_RESELECT = R.styleable.ConfigurableTabHost_notifyOnReselect;
    public static final int[] CONFIGURABLE_TAB_WIDGET = R.styleable.ConfigurableTabWidget;
    public static final int TAB_WIDTH_DIVISOR = R.styleable.ConfigurableTabWidget_tabWidthDivisor;
    public static final int[] TEXT_VIEW = R.styleable.TextView;
    public static final int TYPEFACE_PATH = R.styleable.TextView_typefacePath;
}
