package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * String resource ids.
 */
public class StringRes {

    public static final int default_picurl = R.string.default_picurl;
    public static final int default_videourl = R.string.default_videourl;
    public static final int DEFAULT_BASE_URL = R.string.default_base_url;
    public static final int CHANNEL_MEDIA_NAME = R.string.channel_media_name;
    public static final int CHANNEL_MEDIA_DESCRIPTION = R.string.channel_media_description;
    public static final int CHANNEL_ALERTS_NAME = R.string.channel_alerts_name;
    public static final int CHANNEL_ALERTS_DESCRIPTION = R.string.channel_alerts_description;
    public static final int CHANNEL_CONFIG_NAME = R.string.channel_config_name;
    public static final int CHANNEL_CONFIG_DESCRIPTION = R.string.channel_config_description;
    public static final int PLAYER_NOTIFICATION_TITLE = R.string.player_notification_title;
    public static final int PLAYER_PAUSE = R.string.player_pause;
}
