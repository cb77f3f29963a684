/*
 * Builds tabs from config objects and decides which list categories still need data. syncTabs
 * walks the configs in order and registers a tab with the manager for each tag it does not know.
 * It then checks, for every config, whether the tab's first fragment is an OnItemSelectedListener
 * with a non-empty k3 not yet recorded in appliedConfigs. That record is the static appliedConfigs
 * list, replaced whole by applyTabConfigs or storeTabs, so syncTabs must run before the same
 * configs are stored, or it returns nothing. getTabsToLoad and storeTabs only forward to syncTabs
 * and applyTabConfigs.
 */
package unnamed;

import android.content.Context;

import com.pelrivo.android.library.widget.ConfigurableTabHost;
import com.pelrivo.android.rbb.tv.library.data.TabConfigDataObject;
import com.pelrivo.android.rbb.tv.library.fragment.ContactFragment;
import com.pelrivo.android.rbb.tv.library.fragment.DTCDTFragment;
import com.pelrivo.android.rbb.tv.library.fragment.DTCDetailFragment;
import com.pelrivo.android.rbb.tv.library.fragment.DTCFragment;
import com.pelrivo.android.rbb.tv.library.fragment.HeadDetailFragment;
import com.pelrivo.android.rbb.tv.library.fragment.ReporterFragment;
import com.pelrivo.android.rbb.tv.library.fragment.TrafficFragment;
import com.pelrivo.android.rbb.tv.library.fragment.WeatherDataListFragment;
import com.pelrivo.android.rbb.tv.library.fragment.landscape.DTCDTFragmentLandscape;
import com.pelrivo.android.rbb.tv.library.fragment.landscape.DTCFragmentLandscape;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the tab configs into tabs: a config's k1 is the tab tag, k2 the screen type (which gives
 * the tab's fragment levels), k3 the data category its list shows.
 */
public class ListItemSelector {

    /** A tab's main fragment that shows the data category of its tab. */
    public interface OnItemSelectedListener {
        void onItemSelected(String key3);
    }

    /** The configs the tabs were last built from. */
    public static List<TabConfigDataObject> appliedConfigs = new ArrayList<TabConfigDataObject>();

    /** The fragment levels of a screen type, portrait or landscape; null for an unknown type. */
    public static Class<?>[] levels(String type, boolean landscape) {
        // Types match by exact, case-sensitive equals on the constant, so a null or unknown type
        // falls through to null rather than throwing.
        if ("dtc".equals(type)) {
            // Only the first level differs by orientation: "dtc" gives DTCFragmentLandscape then
            // DTCDetailFragment in landscape, and DTCFragment then DTCDetailFragment in portrait.
            return new Class<?>[] {landscape ? DTCFragmentLandscape.class : DTCFragment.class, DTCDetailFragment.class};
        } else if ("dtcdt".equals(type)) {
            return new Class<?>[] {landscape ? DTCDTFragmentLandscape.class : DTCDTFragment.class, DTCDetailFragment.class};
        } else if ("headdetail".equals(type)) {
            return new Class<?>[] {HeadDetailFragment.class};
        } else if ("weather".equals(type)) {
            return new Class<?>[] {WeatherFragment.class, WeatherDataListFragment.class};
        } else if ("traffic".equals(type)) {
            return new Class<?>[] {TrafficFragment.class};
        } else if ("contact".equals(type)) {
            return new Class<?>[] {ContactFragment.class};
        } else if ("settings".equals(type)) {
            return new Class<?>[] {SettingsFragment.class};
        } else if ("reporter".equals(type)) {
            return new Class<?>[] {ReporterFragment.class, AudioRecorderFragment.class, UploadFormFragment.class};
        }
        return null;
    }

    /**
     * Adds a tab for each config the manager does not have yet (with an indicator on the host, or
     * as tab info alone when there is no host) and returns the list categories of the configs
     * that are new since the last applyTabConfigs, for loading.
     */
    public static List<String> syncTabs(Context context, TabsAndDetailsManager tabManager, ConfigurableTabHost tabHost,
            List<TabConfigDataObject> configs) {
        List<String> toLoad = new ArrayList<String>();
        for (TabConfigDataObject config : configs) {
            String tag = config.getKey1();
            // A tag already in the manager's tabInfoMap gets no second tab, so a repeated k1 later
            // in the list adds nothing here, though its k3 may still be returned below.
            if (!tabManager.tabInfoMap.containsKey(tag)) {
                // The landscape levels are chosen exactly when there is no tab host.
                Class<?>[] classes = levels(config.getKey2(), tabHost == null);
                if (tabHost == null) {
                    // Without a host no indicator is built; only the tab info is registered.
                    tabManager.addTabInfo(tag, classes, null, TabsAndDetailsManager.LoadPolicy.ALL_FRAGMENTS);
                } else {
                    Map<String, Object> indicator = new HashMap<String, Object>();
                    indicator.put(TabButtonFactory.TITLE, config.getTitle());
                    indicator.put(TabButtonFactory.ICON, config.getTabIconUnselected());
                    tabManager.addTab(tabHost.newTabSpec(tag), indicator, classes, null, TabsAndDetailsManager.LoadPolicy.ALL_FRAGMENTS);
                }
            }
            // This check always uses the portrait first level, and an unknown type maps to Object,
            // which is never an OnItemSelectedListener, so such configs load nothing.
            boolean hasList = OnItemSelectedListener.class.isAssignableFrom(firstLevel(config.getKey2()));
            // Example: appliedConfigs holds k1 "news" with k3 "a"; a config with k1 "news" and k3
            // "b" returns "b", while one with k3 "a" again is skipped.
            if (hasList && StringUtils.isNotEmpty(config.getKey3()) && !isApplied(config)) {
                toLoad.add(config.getKey3());
            }
        }
        return toLoad;
    }

    static Class<?> firstLevel(String type) {
        Class<?>[] classes = levels(type, false);
        // Returns Object.class for an unknown type so isAssignableFrom can be called without a
        // null check.
        return classes == null ? Object.class : classes[0];
    }

    static boolean isApplied(TabConfigDataObject config) {
        for (TabConfigDataObject applied : appliedConfigs) {
            // A config counts as applied only when both its k1 and its k3 match one applied
            // config; k2 and the title are not compared.
            if (StringUtils.equals(applied.getKey1(), config.getKey1()) && StringUtils.equals(applied.getKey3(), config.getKey3())) {
                return true;
            }
        }
        return false;
    }

    public static void applyTabConfigs(Context context, List<TabConfigDataObject> configs) {
        // Copies the list, so later changes to the caller's list do not change what counts as
        // applied; the config objects themselves are shared.
        appliedConfigs = new ArrayList<TabConfigDataObject>(configs);
    }

    public static List<String> getTabsToLoad(Context context, TabsAndDetailsManager tabManager, ConfigurableTabHost tabHost,
            List<TabConfigDataObject> configs) {
        return syncTabs(context, tabManager, tabHost, configs);
    }

    public static void storeTabs(Context context, List<TabConfigDataObject> configs) {
        applyTabConfigs(context, configs);
    }
}
