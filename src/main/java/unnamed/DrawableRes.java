package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * Drawable resource ids.
 */
public class DrawableRes {

    public static final int placeholder = R.drawable.placeholder;
    public static final int notification_small = R.drawable.notification_small;
    public static final int notification_large = R.drawable.notification_large;
    public static final int NOTIFICATION_ICON_RESOURCE = R.drawable.notification_small;
}
