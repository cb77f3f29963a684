/*
 * Shows one fragment at a time in containerId for a set of tabs, each tag mapping to a TabInfo
 * whose fragment classes form levels: level 0 is the tab's main view, higher levels are details.
 * Tab selections reach onTabChanged, from the ConfigurableTabHost or from setCurrentTab when there
 * is no host. onTabChanged swaps tabs in a single transaction that runs at once. showDetails,
 * popDetails and navigateToDetailLevel move between levels of the current tab through
 * TabInfo.showLevel. A pending custom animation is used by the next transaction and then cleared.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.widget.ConfigurableTabHost;

import java.util.HashMap;
import java.util.Map;

public class TabsAndDetailsManager implements TabHost.OnTabChangeListener {
    public static final String TAG = "TabsAndDetailsManager";
    public androidx.fragment.app.FragmentActivity activity;
    /**
     * Tab whose fragment is showing; it is null until a tab with fragment classes is first
     * selected, and the getters then return null.
     */
    public TabInfo currentTabInfo = null;
    public boolean closeDetailsOnTabHit;
    public int containerId;
    public int enterAnimation;
    public int exitAnimation;
    public TabIndicatorProvider indicatorFactory;
    /**
     * Keyed by tab tag; adding the same tag again replaces its TabInfo.
     */
    public HashMap<String, TabInfo> tabInfoMap = null;
    public ConfigurableTabHost tabHost;
    /**
     * When true, the next transaction in onTabChanged or showLevel applies enterAnimation and
     * exitAnimation once, after which all three are reset.
     */
    public boolean transitionPending;

    /**
     * Implemented by the activity; returning true makes onTabChanged drop that selection entirely,
     * including the forwarded callback.
     */
    public interface TabSelectionInterceptor {
        boolean shouldInterceptTabSelection(String tag);
    }

    /**
     * Each tab gets an empty View with zero minimum size as content, since what is shown are the
     * fragments in containerId; addTab also uses it as the fallback indicator.
     */
    public class PlaceholderTabContentFactory implements TabHost.TabContentFactory {
        public final Context context;

        public PlaceholderTabContentFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(this.context);
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    /**
     * One tab's levels: classes[i] pairs with fragments[i], and currentIndex is the visible level.
     * Every level is created with the same arguments Bundle.
     */
    public class TabInfo {
        public Bundle arguments = null;
        public Class<?>[] classes = null;
        public int currentIndex;
        public Fragment[] fragments = null;
        public LoadPolicy loadPolicy = LoadPolicy.ALL_FRAGMENTS;
        public String tag = null;

        public TabInfo(String tag, Class<?>[] classes, Bundle bundle, LoadPolicy loadPolicy) {
            this.tag = tag;
            this.classes = classes;
            this.arguments = bundle;
            this.loadPolicy = loadPolicy;
            this.currentIndex = 0;
            // A null classes array marks a tab without fragments: fragments stays null, and
            // onTabChanged never makes such a tab current.
            if (classes != null) {
                this.fragments = new Fragment[classes.length];
                for (int i = 0; i < classes.length; i++) {
                    // Fragments the manager already holds under the tag plus the level, e.g.
                    // "news1", are picked up for reuse. Any still attached is detached in its own
                    // transaction, and commitAllowingStateLoss avoids an exception once state is
                    // saved.
                    this.fragments[i] = TabsAndDetailsManager.this.activity.getSupportFragmentManager().findFragmentByTag(tag + i);
                    if (this.fragments[i] != null && !this.fragments[i].isDetached()) {
                        androidx.fragment.app.FragmentTransaction transaction = TabsAndDetailsManager.this.activity.getSupportFragmentManager().beginTransaction();
                        transaction.detach(this.fragments[i]);
                        transaction.commitAllowingStateLoss();
                    }
                }
            }
        }

        /**
         * Creates the level's fragment on first use and passes it dataObject unless skipData is
         * set. It then tells the fragment the tab tag and adds it under the tag plus the index, or
         * reattaches an existing one; the caller commits.
         */
        public void attachFragment(androidx.fragment.app.FragmentTransaction transaction, DataObject dataObject, boolean skipData) {
            boolean created = false;
            if (this.fragments[this.currentIndex] == null) {
                created = true;
            }
            if (created) {
                this.fragments[this.currentIndex] = Fragment.instantiate(TabsAndDetailsManager.this.activity, this.classes[this.currentIndex].getName(), this.arguments);
            }
            // goBack and goToLevel pass skipData, so a reused fragment keeps its earlier data
            // instead of receiving null.
            if (!skipData && (this.fragments[this.currentIndex] instanceof DetailDataListener)) {
                ((DetailDataListener) this.fragments[this.currentIndex]).receiveDetailData(dataObject);
            }
            if (this.fragments[this.currentIndex] instanceof FragmentTagListener) {
                ((FragmentTagListener) this.fragments[this.currentIndex]).onTagAssigned(this.tag);
            }
            if (created) {
                transaction.add(TabsAndDetailsManager.this.containerId, this.fragments[this.currentIndex], this.tag + this.currentIndex);
            } else {
                transaction.attach(this.fragments[this.currentIndex]);
            }
        }

        /**
         * Detaches every attached level but keeps the instances for reuse, and resets currentIndex
         * so the tab reopens at level 0.
         */
        public final void detachFragments(androidx.fragment.app.FragmentTransaction transaction) {
            for (int i = 0; i < this.fragments.length; i++) {
                if (this.fragments[i] != null && !this.fragments[i].isDetached()) {
                    transaction.detach(this.fragments[i]);
                }
            }
            this.currentIndex = 0;
        }

        public Fragment getCurrentFragment() {
            return this.fragments[this.currentIndex];
        }

        public final boolean hasMultipleLevels() {
            return this.classes.length > 1;
        }

        public boolean isShowingDetail() {
            return this.currentIndex != 0;
        }

        /**
         * index must lie within classes. Detaching the current level, switching, attaching and
         * committing share one transaction, and executePendingTransactions runs it at once, so the
         * new fragment is in place when this returns.
         */
        public final void showLevel(int index, DataObject dataObject, boolean skipData) {
            AppLog.debug(TabsAndDetailsManager.TAG, "show view " + this.classes[index].getName());
            androidx.fragment.app.FragmentTransaction transaction = TabsAndDetailsManager.this.activity.getSupportFragmentManager().beginTransaction();
            if (TabsAndDetailsManager.this.transitionPending) {
                transaction.setCustomAnimations(TabsAndDetailsManager.this.enterAnimation, TabsAndDetailsManager.this.exitAnimation);
                TabsAndDetailsManager.this.transitionPending = false;
                TabsAndDetailsManager.this.enterAnimation = 0;
                TabsAndDetailsManager.this.exitAnimation = 0;
            }
            if (this.fragments[this.currentIndex] != null) {
                transaction.detach(this.fragments[this.currentIndex]);
            }
            this.currentIndex = index;
            attachFragment(transaction, dataObject, skipData);
            transaction.commit();
            TabsAndDetailsManager.this.activity.getSupportFragmentManager().executePendingTransactions();
        }

        public void goBack() {
            // From level 2 this shows level 1; popDetails checks isShowingDetail first, so level 0
            // never steps to -1.
            showLevel(this.currentIndex - 1, null, true);
        }

        public void goToLevel(int index) {
            showLevel(index, null, true);
        }
    }

    /**
     * Fragments implementing this receive the dataObject passed to showDetails; a tab switch
     * delivers null.
     */
    public interface DetailDataListener {
        void receiveDetailData(DataObject dataObject);
    }

    public interface FragmentTagListener {
        void onTagAssigned(String tag);
    }

    /**
     * A null tab host is allowed for use through addTabInfo and setCurrentTab; addTab needs one.
     */
    public TabsAndDetailsManager(androidx.fragment.app.FragmentActivity activity, ConfigurableTabHost configurableTabHost, int containerId, TabIndicatorProvider tabIndicatorProvider, boolean closeDetailsOnTabHit) {
        this.activity = activity;
        this.tabHost = configurableTabHost;
        this.containerId = containerId;
        this.indicatorFactory = tabIndicatorProvider;
        this.closeDetailsOnTabHit = closeDetailsOnTabHit;
        this.tabInfoMap = new HashMap<>();
        if (configurableTabHost != null) {
            configurableTabHost.setOnTabChangedListener(this);
        } else {
            AppLog.info(TAG, "created TabsAndDetailsManager without tab host => only addTabInfoAvailable");
        }
        // Closing details on a tab hit needs onTabChanged to fire when the current tab is pressed
        // again, so the host must notify on reselect.
        if (closeDetailsOnTabHit && configurableTabHost != null && !configurableTabHost.isNotifyOnReselect()) {
            throw new IllegalStateException("can't use closeDetailsOnTabHit if tab host is not set to be recklickable");
        }
    }

    /**
     * The TabInfo is registered before the host receives the spec, so a change callback raised
     * while adding can find it.
     */
    public void addTab(TabHost.TabSpec tabSpec, Map<String, Object> map, Class<?>[] classes, Bundle bundle, LoadPolicy loadPolicy) {
        PlaceholderTabContentFactory placeholderTabContentFactory = new PlaceholderTabContentFactory(this.activity);
        String tag = tabSpec.getTag();
        View indicator = this.indicatorFactory.createIndicator(map);
        if (indicator == null) {
            indicator = placeholderTabContentFactory.createTabContent(tag);
        }
        tabSpec.setIndicator(indicator);
        tabSpec.setContent(placeholderTabContentFactory);
        this.tabInfoMap.put(tag, new TabInfo(tag, classes, bundle, loadPolicy));
        this.tabHost.addTrackedTab(tabSpec, classes == null);
    }

    public void addTabInfo(String tag, Class<?>[] classes, Bundle bundle, LoadPolicy loadPolicy) {
        this.tabInfoMap.put(tag, new TabInfo(tag, classes, bundle, loadPolicy));
    }

    public void setCurrentTab(String tag) {
        if (this.tabHost == null) {
            onTabChanged(tag);
        } else {
            this.tabHost.setCurrentTabByTag(tag);
        }
    }

    public void clearTabs() {
        if (this.tabHost != null) {
            this.tabHost.clearAllTabs();
        }
    }

    public void popDetails() {
        // Requires a tab to have been shown, since currentTabInfo is null before that; hasDetails
        // is the null-safe check.
        if (this.currentTabInfo.isShowingDetail()) {
            this.currentTabInfo.goBack();
        }
    }

    public void navigateToDetailLevel(int index) {
        // Acts only while a detail is showing; index 0 returns to the main fragment, as a tab hit
        // does with closeDetailsOnTabHit.
        if (this.currentTabInfo.isShowingDetail()) {
            this.currentTabInfo.goToLevel(index);
        }
    }

    @Override
    public void onTabChanged(String tag) {
        TabInfo tabInfo = this.tabInfoMap.get(tag);
        // Unknown tags are logged and ignored, leaving the current tab as it was.
        if (tabInfo == null) {
            AppLog.warn(TAG, "can't found tab with tag '" + tag + "'. this can occur, if customer data contains wrong tab targets");
            return;
        }
        androidx.fragment.app.FragmentActivity currentActivity = this.activity;
        if (!(currentActivity instanceof TabSelectionInterceptor) || !((TabSelectionInterceptor) currentActivity).shouldInterceptTabSelection(tag)) {
            // Pressing the current tab again only returns to level 0, and only when
            // closeDetailsOnTabHit is set.
            if (this.currentTabInfo != tabInfo) {
                // A tab without fragment classes leaves the shown fragment and currentTabInfo
                // unchanged.
                if (tabInfo.classes != null) {
                    androidx.fragment.app.FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
                    if (this.transitionPending) {
                        transaction.setCustomAnimations(this.enterAnimation, this.exitAnimation);
                        this.transitionPending = false;
                        this.enterAnimation = 0;
                        this.exitAnimation = 0;
                    }
                    if (this.currentTabInfo != null) {
                        // The old tab's levels are detached in the same transaction that attaches
                        // the new tab's current level. That level is 0, because a tab's index
                        // resets when it is left.
                        this.currentTabInfo.detachFragments(transaction);
                    }
                    tabInfo.attachFragment(transaction, null, false);
                    this.currentTabInfo = tabInfo;
                    transaction.commit();
                    this.activity.getSupportFragmentManager().executePendingTransactions();
                }
            } else if (this.closeDetailsOnTabHit) {
                navigateToDetailLevel(0);
            }
            // The activity hears of every selection that was not intercepted, including reselects
            // and tabs without fragments.
            if (this.activity instanceof TabHost.OnTabChangeListener) {
                ((TabHost.OnTabChangeListener) this.activity).onTabChanged(tag);
                return;
            }
            return;
        }
        AppLog.warn(TAG, "OnTabSelected returned true so ignoring tab selection");
    }

    public Fragment getCurrentFragment() {
        if (this.currentTabInfo == null) {
            return null;
        }
        return this.currentTabInfo.getCurrentFragment();
    }

    public String getCurrentTag() {
        if (this.currentTabInfo == null) {
            return null;
        }
        return this.currentTabInfo.tag;
    }

    public TabIndicatorProvider getIndicatorFactory() {
        return this.indicatorFactory;
    }

    public boolean hasDetails() {
        return this.currentTabInfo != null && this.currentTabInfo.isShowingDetail();
    }

    /**
     * index is the detail level to show, and dataObject goes to its fragment; single-level tabs
     * only log a warning. Like popDetails, this needs a current tab.
     */
    public void showDetails(int index, DataObject dataObject) {
        AppLog.verbose(TAG, "enter showDetails(" + index + "|" + dataObject + ")");
        if (this.currentTabInfo.hasMultipleLevels()) {
            this.currentTabInfo.showLevel(index, dataObject, false);
        } else {
            AppLog.warn(TAG, "showDetails called for \"" + this.currentTabInfo.tag + "\" but has now detail view");
        }
    }

    public enum LoadPolicy {
        ALL_FRAGMENTS,
        ONLY_LOAD,
        MAIN_FRAGMENT,
        NONE
    }
}
