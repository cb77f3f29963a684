/*
 * Static aliases for three app text appearance style ids.
 */
package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * Text appearance styles.
 */
public class TextAppearanceRes {

    public static final int GrayItem = R.style.GrayItem;
    public static final int Station = R.style.Station;
    public static final int WhiteItem = R.style.WhiteItem;
}
