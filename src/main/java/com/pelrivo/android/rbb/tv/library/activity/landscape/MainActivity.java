/*
 * Landscape main screen. It builds a horizontally scrolling layout with a menu fragment, a sidebar
 * fragment and a detail frame run by a TabsAndDetailsManager, and shows a header image taken from
 * the stored configuration. Tab configurations arrive through setTabs, which stores them and posts
 * a message to tabHandler. The handler then selects the first tab, or a tab requested by an intent
 * extra held in pendingTab, and a second later scrolls to the menu if the view is still at the far
 * left. While resumed, the activity holds a "config" subscription, and each new config result
 * reloads the header image.
 */
package com.pelrivo.android.rbb.tv.library.activity.landscape;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.TabConfigDataObject;
import com.pelrivo.android.rbb.tv.library.fragment.landscape.MainMenuFragment;
import com.pelrivo.android.rbb.tv.library.fragment.landscape.SidebarFragment;

import java.util.List;

import unnamed.ActivityChecker;
import unnamed.DataResult;
import unnamed.IdRes;
import com.squareup.picasso.RequestCreator;
import unnamed.LayoutRes;
import unnamed.ListItemSelector;
import androidx.core.content.ContextCompat;
import unnamed.StringUtils;
import unnamed.TabsAndDetailsManager;
import unnamed.ViewUtils;
import unnamed.WeatherFragment;

public class MainActivity extends com.pelrivo.android.rbb.tv.library.activity.MainActivity
{

    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Horizontal scroller found in onCreate and null before that. Its current scroll X decides
     * whether scrollToMenu, scrollToHome and toggleScroll move it.
     */
    public HorizontalScrollView tabScroll = null;

    /**
     * Menu fragment added in onCreate. selectTabInMenu selects tabs through its list-click
     * handler, and refreshMenu rebuilds its adapter.
     */
    public MainMenuFragment mainMenu = null;

    /**
     * Sidebar fragment added in onCreate; onTabChanged tells it whether the "news" tab is current.
     */
    public SidebarFragment sidebar = null;

    /**
     * Header image view that loadModeratorPic loads into, so it must be assigned before that
     * method first runs in onCreate.
     */
    public ImageView moderatorImage = null;

    /**
     * Horizontal pixel offset that scrollToMenu scrolls to, set in onCreate from dpToPx with 350.
     */
    public int scrollTarget = 0;

    /**
     * Tab key taken from the launching intent in onCreate. tabHandler selects it once the tab
     * configs contain a matching key, then clears it so it applies only once.
     */
    public String pendingTab = null;

    /**
     * Toggle icon whose clicks onClick routes to toggleScroll; stays null if the layout has no
     * such view.
     */
    public ImageView toggleButton = null;

    /** ----------------------------------------------------------------------
     * scrollToMenu
     * scrollt zur Menüposition, falls noch ganz links
     * ----------------------------------------------------------------------
     */
    public void scrollToMenu()
    {
        // Scrolls only from the far left, so a user who has already scrolled away is not moved;
        // the delayed call in tabHandler relies on this.
        if(tabScroll.getScrollX() == 0)
        {
            tabScroll.smoothScrollTo(scrollTarget, 0);
        }
    }

    /** ----------------------------------------------------------------------
     * scrollToHome
     * scrollt zurück an den Anfang
     * ----------------------------------------------------------------------
     */
    public void scrollToHome()
    {
        // At offset 0 there is nothing to do; any positive offset animates back to 0.
        if(tabScroll.getScrollX() > 0)
        {
            tabScroll.smoothScrollTo(0, 0);
        }
    }

    /** ----------------------------------------------------------------------
     * onStart
     * Activity wird gestartet
     * ----------------------------------------------------------------------
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onStart()
    {
        // Calls the base class's onStartCompat in place of super.onStart, which is why the
        // missing-super-call lint check is suppressed on this and the other lifecycle methods.
        super.onStartCompat();
    }

    /** ----------------------------------------------------------------------
     * onResume
     * Activity wird (wieder) angezeigt
     * ----------------------------------------------------------------------
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onResume()
    {
        super.onResumeCompat();

        // Subscribes to "config" while the screen is visible. Updates arrive in onDataRefresh, and
        // onPause undoes this with a matching release.
        Application.getDataManager().load(this, "config", false);
    }

    /** ----------------------------------------------------------------------
     * onPause
     * Activity wird pausiert
     * ----------------------------------------------------------------------
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onPause()
    {
        super.onPauseCompat();

        Application.getDataManager().release(this, "config");
    }

    /** ----------------------------------------------------------------------
     * onDataRefresh
     * bei neuer Konfiguration wird das Moderatorenbild neu geladen
     * ----------------------------------------------------------------------
     */
    @Override
    public void onDataRefresh(final String dataType, final DataResult<TabConfigDataObject> dataResult)
    {
        if("config".equals(dataType))
        {
            // The status check and the image reload run on the UI thread, since loadModeratorPic
            // touches a view. Only a result with status NEW reloads the image; any other status
            // keeps the current one.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if(DataResult.Status.NEW.equals(dataResult.getStatus()))
                    {
                        loadModeratorPic();
                    }
                }
            });
        }
        else
        {
            // Any data type other than "config" is left to the base class.
            super.onDataRefresh(dataType, dataResult);
        }
    }

    /** ----------------------------------------------------------------------
     * onTabChanged
     * Sidebar erfährt, ob der News-Tab gewählt ist
     * ----------------------------------------------------------------------
     */
    @Override
    public void onTabChanged(String tabKey)
    {
        super.onTabChanged(tabKey);
        // Only the key "news" switches the sidebar to start-page mode; every other key, null
        // included, switches it off.
        sidebar.setStartPage("news".equals(tabKey));
    }

    /** ----------------------------------------------------------------------
     * refreshMenu
     * ----------------------------------------------------------------------
     */
    public void refreshMenu()
    {
        mainMenu.refreshAdapter();
    }

    /** ----------------------------------------------------------------------
     * onClick
     * ----------------------------------------------------------------------
     */
    @Override
    public void onClick(View view)
    {
        // Clicks on the toggle icon scroll the view, and clicks on the close view dismiss the
        // help; clicks on other views are ignored.
        if(view.getId() == IdRes.sky_iv_toggle)
        {
            toggleScroll();
        }
        else if(view.getId() == IdRes.sky_iv_close)
        {
            dismissHelp();
        }
    }

    /** ----------------------------------------------------------------------
     * onCreate
     * Activity wird erzeugt
     * ----------------------------------------------------------------------
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreateWithDeepLink(savedInstanceState);

        // The hardware volume keys adjust the media stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // 1. Layout einsetzen
        setContentView(LayoutRes.sky_activity_main);

        // 2. HorizontalScrollView
        tabScroll = (HorizontalScrollView)findViewById(IdRes.sky_hsv_tabscroller);

        // 3. DetailsFragmenManager
        tabManager = new TabsAndDetailsManager(this, null, IdRes.sky_f_detail, null, true);

        // 4. MenuFragmente einsetzen
        mainMenu = new MainMenuFragment();
        sidebar = new SidebarFragment();

        // Both fragments are placed into their containers in a single transaction.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(IdRes.sky_ll_menu, mainMenu);
        fragmentTransaction.replace(IdRes.sky_ll_sidebar, sidebar);
        fragmentTransaction.commit();

        // Runs the committed transaction now rather than later, so both fragments are attached
        // before the rest of onCreate and before any tab change reaches the sidebar.
        getSupportFragmentManager().executePendingTransactions();

        // 5. Toggle-Icon
        toggleButton = (ImageView)findViewById(IdRes.sky_iv_toggle);
        // If the layout lacks the toggle icon, no listener is set.
        if(null != toggleButton)
        {
            toggleButton.setOnClickListener(this);
        }

        // 6. Set padding for ImageView Icons
        int paddingForCall = ActivityChecker.dpToPx(getApplicationContext(), 10f);
        // The same computed padding value is passed for both padding arguments of the toggle icon.
        ViewUtils.setPadding(getApplicationContext(), findViewById(IdRes.sky_iv_toggle), paddingForCall, paddingForCall);

        // 7. Scroll characteristics
        scrollTarget = ActivityChecker.dpToPx(getApplicationContext(), 350f);
        // The detail frame's layout width is replaced with the width from the dimension helper,
        // before the first layout pass.
        findViewById(IdRes.sky_f_detail).getLayoutParams().width = Application.getDimensionHelper(getApplicationContext()).getContentFrameWidth();

        // 8. Überschriftsbild
        moderatorImage = (ImageView)findViewById(IdRes.gen_iv_header_button_text);
        // The first load uses whatever config is already stored; later config updates reach the
        // image through onDataRefresh.
        loadModeratorPic();

        // 9. Hilfe
        setupHelpPager();

        // 10. Verarbeite eventuell gesetztes extra
        pendingTab = consumeIntentExtras(getIntent());
    }

    /** ----------------------------------------------------------------------
     * onNewIntent
     * Activity wird wiederverwendet
     * ----------------------------------------------------------------------
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntentCompat(intent);

        // This local variable shadows the pendingTab field, so the field stays unchanged. The key
        // is selected at once against the current tabConfigs, and nothing happens if none of them
        // match.
        String pendingTab = consumeIntentExtras(intent);
        if(StringUtils.isNotEmpty(pendingTab))
        {
            selectTabInMenu(pendingTab);
        }
        handleDeepLink(intent);
    }

    /** ----------------------------------------------------------------------
     * loadModeratorPic
     * Lädt das Moderatorenbild aus der Konfiguration, sonst den Platzhalter
     */
    public final void loadModeratorPic()
    {
        // Reads the config rows whose k1 is 'moderatorpic2' from the local database. The first
        // row's value is used as the image URL, and any further rows are ignored.
        List<ConfigDataObject> sidebarPics = Application.getDataManager().query("db",
                "SELECT * FROM data WHERE typ='config' AND k1 = 'moderatorpic2'",
                ConfigDataObject.class);

        RequestCreator requestBuilder;
        // With no matching row, a null path is loaded; Picasso then makes no request and shows the
        // placeholder.
        if(null != sidebarPics && sidebarPics.size() > 0)
        {
            String url = sidebarPics.get(0).getValue();
            requestBuilder = Application.getInstance().getImageLoader().load(url);
        }
        else
        {
            requestBuilder = Application.getInstance().getImageLoader().load((String) null);
        }
        // The same placeholder drawable is shown while loading and on failure.
        requestBuilder
                .placeholder(ContextCompat.getDrawable(this, Application.getResourceHelper().getPlaceholder()))
                .error(ContextCompat.getDrawable(this, Application.getResourceHelper().getPlaceholder()))
                .into(moderatorImage);
    }

    /** ----------------------------------------------------------------------
     * setTabs
     * ----------------------------------------------------------------------
     */
    public void setTabs(List<TabConfigDataObject> tabConfigs)
    {
        // A null list is ignored, and tabConfigs keeps its previous value.
        if(tabConfigs == null)
        {
            return;
        }
        // The tabs to load are computed first; the configs are then stored and assigned to
        // tabConfigs, which tabHandler and selectTabInMenu read.
        List<String> loadedTabs = ListItemSelector.getTabsToLoad(this, tabManager, null, tabConfigs);
        ListItemSelector.storeTabs(this, tabConfigs);
        this.tabConfigs = tabConfigs;

        if(!tabConfigs.isEmpty())
        {
            // The auto-selection is queued on the main looper instead of running inline, so it
            // runs only after this method, including loadTabs, has returned.
            tabHandler.sendEmptyMessage(0);
        }

        if(!loadedTabs.isEmpty())
        {
            loadTabs(loadedTabs);
        }
    }

    /** ----------------------------------------------------------------------
     * toggleScroll
     * wechselt zwischen Anfang und Menüposition
     * ----------------------------------------------------------------------
     */
    public void toggleScroll()
    {
        // At the far left this goes to scrollTarget; at any other offset, including partway, it
        // goes back to 0.
        if(tabScroll.getScrollX() == 0)
        {
            scrollToMenu();
        }
        else
        {
            scrollToHome();
        }
    }

    /** ----------------------------------------------------------------------
     * isStartTabSelected
     * ----------------------------------------------------------------------
     */
    public boolean isStartTabSelected()
    {
        boolean startSelected = false;
        // The current detail fragment counts as the start tab when its tag is "start" or "start0".
        // A missing manager or fragment gives false.
        if(tabManager != null && tabManager.getCurrentFragment() != null &&
                (StringUtils.equals(tabManager.getCurrentFragment().getTag(), "start") ||
                        StringUtils.equals(tabManager.getCurrentFragment().getTag(), "start0")))
        {
            startSelected = true;
        }
        return startSelected;
    }

    /** ----------------------------------------------------------------------
     * selectTabInMenu
     * wählt den Tab mit dem angegebenen Schlüssel im Menü aus
     */
    public void selectTabInMenu(String tabKey)
    {
        // Searches linearly by key1 and passes the first match's index to the menu as if that row
        // had been clicked, with null views and id -1. tabKey must not be null; an unknown key or
        // an empty config list selects nothing.
        if(null != tabConfigs && tabConfigs.size() > 0)
        {
            for(int i = 0; i < tabConfigs.size(); i++)
            {
                if(tabKey.equals(tabConfigs.get(i).getKey1()))
                {
                    mainMenu.onListItemClick(null, null, i, -1L);
                    return;
                }
            }
        }
    }

    /** ----------------------------------------------------------------------
     * selectWeather
     * ----------------------------------------------------------------------
     */
    public void selectWeather(int weather)
    {
        // The cast requires the current fragment to be a WeatherFragment once the weather tab has
        // been selected.
        selectTabInMenu("weather");

        ((WeatherFragment)tabManager.getCurrentFragment()).selectItem(weather);
    }

    // Wählt nach dem Laden der Tabs automatisch den ersten bzw. den per Intent gewünschten Tab
    public Handler tabHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message message)
        {
            // Example: with configs keyed "news" and "weather" and pendingTab "weather", the
            // "weather" tab is selected. If pendingTab is "foo", nothing matches and the first
            // key, "news", is selected. In both cases pendingTab is cleared.
            if(null != tabConfigs && tabConfigs.size() > 0)
            {
                String tabKey = tabConfigs.get(0).getKey1();

                if(StringUtils.isNotEmpty(pendingTab))
                {
                    for(TabConfigDataObject tco : tabConfigs)
                    {
                        if(pendingTab.equals(tco.getKey1()))
                        {
                            tabKey = pendingTab;
                            break;
                        }
                    }
                    pendingTab = null;
                }
                Log.d(TAG, "auto select tab: " + tabKey);

                selectTabInMenu(tabKey);
                // One second after the selection, scrollToMenu runs; it moves the view only if it
                // is still at the far left.
                postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrollToMenu();
                    }
                }, 1000);
            }
        }
    };
}
