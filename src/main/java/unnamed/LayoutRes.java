package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * Layout resources.
 */
public class LayoutRes {

    public static final int activity_fullscreen_video_player = R.layout.activity_fullscreen_video_player;
}
