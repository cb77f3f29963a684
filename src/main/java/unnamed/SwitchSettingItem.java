/*
 * Builds a row holding one switch whose state mirrors the boolean preference under its key: the
 * stored value sets the switch, and each change is written back.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.Switch;

/**
 * A settings row with a switch that shows and stores a preference; switching push on or off
 * also registers or unregisters the device.
 */
public class SwitchSettingItem extends ViewItem {

    public final String key;
    public final Switch toggle;

    public SwitchSettingItem(LayoutInflater inflater, int titleRes, final String key) {
        final Context context = inflater.getContext();
        this.key = key;
        this.toggle = new Switch(context);
        toggle.setText(titleRes);
        toggle.setTextSize(16f);
        // The checked state is set before the listener is attached, so showing the stored value
        // triggers no write and no push registration.
        toggle.setChecked(PreferenceStore.getBoolean(context, key));
        toggle.setOnCheckedChangeListener((button, checked) -> {
            // Only the PUSH_ENABLED key is handed to PushRegistration instead of being written to
            // PreferenceStore here.
            if ("PUSH_ENABLED".equals(key)) {
                PushRegistration.setPushEnabled(context, checked);
            } else {
                PreferenceStore.putBoolean(context, key, checked);
            }
        });
        LinearLayout row = RowViews.column(context);
        row.addView(toggle);
        this.view = row;
    }
}
