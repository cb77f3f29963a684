/*
 * Gathers the app's drawable resource ids under short names, so other classes need not use the
 * generated R class.
 */
package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * Drawable resources.
 */
public class DrawableRes {

    public static final int file_placeholder = R.drawable.file_placeholder;
    /**
     * The same resource as notification_small, under a second name.
     */
    public static final int NOTIFICATION_ICON_RESOURCE = R.drawable.notification_small;
    public static final int notification_large = R.drawable.notification_large;
    public static final int notification_small = R.drawable.notification_small;
    public static final int placeholder = R.drawable.placeholder;
    public static final int play = R.drawable.play;
    public static final int weather_map_berlin = R.drawable.weather_map_berlin;
    public static final int weather_map_brandenburg = R.drawable.weather_map_brandenburg;
}
