package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * View id resources.
 */
public class IdRes {

    public static final int player_view = R.id.player_view;
    public static final int cover_layer = R.id.cover_layer;
}
