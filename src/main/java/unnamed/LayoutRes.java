/*
 * Re-exposes the app's R.layout ids as static fields so other code names layouts through this
 * class; most field names match their resource, but a few are renamed, so check the resource name
 * here before renaming a layout file.
 */
package unnamed;

import com.pelrivo.android.rbb.tv.abendschau.R;

/**
 * Layout resources.
 */
public class LayoutRes {

    public static final int activity_fullscreen_video_player = R.layout.activity_fullscreen_video_player;
    public static final int activity_main = R.layout.activity_main;
    public static final int audioRecorder = R.layout.audio_recorder;
    /**
     * dtcDtFragment and fragment_dtc_dt point at two different layout files.
     */
    public static final int dtcDtFragment = R.layout.dtc_dt_fragment;
    public static final int fragment_contact = R.layout.fragment_contact;
    public static final int fragment_dtc_detail = R.layout.fragment_dtc_detail;
    public static final int fragment_dtc_dt = R.layout.fragment_dtc_dt;
    public static final int fragment_head_detail = R.layout.fragment_head_detail;
    public static final int fragment_reporter = R.layout.fragment_reporter;
    public static final int fragment_sidebar = R.layout.fragment_sidebar;
    public static final int fragment_traffic = R.layout.fragment_traffic;
    public static final int fragment_upload_form = R.layout.fragment_upload_form;
    public static final int fragment_weather_map = R.layout.fragment_weather_map;
    public static final int fragment_weather_overview = R.layout.fragment_weather_overview;
    public static final int item_head_detail = R.layout.item_head_detail;
    /**
     * SETTINGS is upper case but refers to the lower-case settings layout.
     */
    public static final int SETTINGS = R.layout.settings;
    public static final int sky_activity_main = R.layout.sky_activity_main;
    public static final int table_row_weather_map = R.layout.table_row_weather_map;
}
