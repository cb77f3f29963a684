/*
 * Shows the settings screen as a list. onCreate builds the rows and their adapter, onCreateView
 * supplies a white layout, onViewCreated sets the row selector, and onStart logs a tracking event.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment {
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Every row, whatever its position, opens the help overlay; the host activity must be a
        // MainActivity or the cast fails.
        if (this.getActivity() != null) {
            ((MainActivity)this.getActivity()).showHelpOverlay(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rows appear in insertion order: save inputs, one navigation switch, push, help, then the
        // internal-only tracking switch.
        List<ListItem> settingsData = new ArrayList<>();
        settingsData.add(new SwitchSettingItem(getLayoutInflater(savedInstanceState), StringRes.SAVE_INPUTS, "SAVE_INPUTS"));
        // Only one of these two switches is shown. Scroll tabs appears when there is no activity
        // or it is not the landscape screen, and auto-hide otherwise.
        if (getActivity() == null || !ActivityChecker.isLandscape(getActivity())) {
            settingsData.add(new SwitchSettingItem(getLayoutInflater(savedInstanceState), StringRes.SCROLL_TABS, "SCROLL_TABS"));
        } else {
            settingsData.add(new SwitchSettingItem(getLayoutInflater(savedInstanceState), StringRes.AUTO_HIDE_MAIN_NAV, "AUTO_HIDE_MAIN_NAV"));
        }
        settingsData.add(new SwitchSettingItem(getLayoutInflater(savedInstanceState), StringRes.PUSH_ENABLED, "PUSH_ENABLED"));
        settingsData.add(new HelpSettingItem(getLayoutInflater(savedInstanceState), StringRes.SHOW_HELP, "SHOW_HELP"));
        // The tracking switch is offered only in internal builds.
        if (BuildFlavor.isInternal()) {
            settingsData.add(new SwitchSettingItem(getLayoutInflater(savedInstanceState), StringRes.TRACKING_DISABLED, "TRACKING_DISABLED"));
        }
        setListAdapter(new FileListAdapter(2, settingsData));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate(LayoutRes.SETTINGS, container, false);
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen logs the event again.
        Application.getTrackingHelper().trackEvent("Einstellungen", "Einstellungen_index");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list view exists only once the view has been created, so the selector is set here
        // and not in onCreate.
        super.onViewCreated(view, savedInstanceState);
        getListView().setSelector(SelectorDrawables.DEFAULT);
    }
}
