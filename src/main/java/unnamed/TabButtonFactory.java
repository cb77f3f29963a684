/*
 * Implements TabIndicatorProvider by building each tab's indicator in code from a map keyed by
 * TITLE and ICON. The button's size comes from getTabWidth and getTabHeight, and the icon goes
 * through the app's image loader with the resource helper's placeholder.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.rbb.tv.library.Application;

import java.util.Map;

/**
 * Tab indicators: the tab's icon (loaded from its URL) above its title, a quarter of the screen
 * wide, on the selected or unselected tab colour.
 */
public class TabButtonFactory implements TabIndicatorProvider {

    /**
     * Keys into the data map passed to createIndicator; both values are read as Strings.
     */
    public static final String TITLE = "title";
    public static final String ICON = "icon";

    public final Context context;

    public TabButtonFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createIndicator(Map<String, Object> data) {
        LinearLayout button = new LinearLayout(context);
        button.setOrientation(LinearLayout.VERTICAL);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundResource(SelectorDrawables.tab_indicator);
        // Fixed size: a quarter of the display width by 56dp, for example 270 pixels wide on a
        // 1080 pixel wide display.
        button.setLayoutParams(new LinearLayout.LayoutParams(getTabWidth(), getTabHeight()));
        ImageView icon = new ImageView(context);
        int size = ActivityChecker.dpToPx(context, 28f);
        button.addView(icon, new LinearLayout.LayoutParams(size, size));
        // A missing icon entry gives null and skips loading, which leaves the 28dp image empty; a
        // value that is not a String throws ClassCastException here.
        String iconUrl = (String) data.get(ICON);
        if (StringUtils.isNotEmpty(iconUrl)) {
            Application.getInstance().getImageLoader().load(iconUrl).placeholder(Application.getResourceHelper().getPlaceholderId()).into(icon);
        }
        TextView title = new TextView(context);
        // A missing title casts to null, which TextView shows as empty text.
        title.setText((String) data.get(TITLE));
        title.setTextColor(Color.WHITE);
        title.setTextSize(11f);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        button.addView(title);
        return button;
    }

    @Override
    public int getTabWidth() {
        // Integer division drops the remainder, so displays 1080 and 1081 pixels wide both give
        // 270.
        return context.getResources().getDisplayMetrics().widthPixels / 4;
    }

    public int getTabHeight() {
        return ActivityChecker.dpToPx(context, 56f);
    }
}
