/*
 * Base application that builds process-wide helpers in onCreate and exposes them through static
 * getters, so any component can reach the data source, resource, settings and tracking helpers
 * without a context. onCreate runs the subclass's tracking setup first, then creates the helpers,
 * push defaults and notification channels, and finally applies whatever config the data source
 * already holds. Config comes from the "config" data source: loadConfig and reloadConfig request
 * it, and onDataRefresh reapplies it when the data is new. applyConfigData sets the base URL and,
 * when a push URL is present, posts to the main-thread handler that calls the subclass's
 * initComponents.
 */
package com.pelrivo.android.rbb.tv.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.pelrivo.android.library.data.ConfigDataObject;

import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;

import unnamed.AppLog;
import unnamed.BaseApplication;
import unnamed.ConfigUtils;
import unnamed.DataResult;
import unnamed.DataSource2;
import com.squareup.picasso.Picasso;
import unnamed.NetworkMonitor;
import com.squareup.picasso.OkHttp3Downloader;
import unnamed.PushDefaultsInitializer;
import unnamed.ResourceHelper;
import unnamed.SettingsHelper;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.TabletLayoutCalculator;
import unnamed.Tracker;

/**
 * Base application
 */
abstract public class Application extends BaseApplication implements DataSource2.DataListener<ConfigDataObject> {

    public static final String TAG = Application.class.getSimpleName();
    /**
     * Set by applyConfigData from a "data-url1" config entry, with the DEFAULT_BASE_URL string as
     * the fallback; it is null until onCreate has run.
     */
    public static String baseUrl;
    /**
     * Assigned at the start of onCreate, before any helper is built, so getInstance returns null
     * only before the application has been created.
     */
    public static Application instance;
    public static DataSource2 dataManager;
    public static Tracker trackingHelper;
    public static TabletLayoutCalculator dimensionHelper;
    public static ResourceHelper resourceHelper;
    public static SettingsHelper settingsHelper;

    /* Network Monitors for all network states */
    public static NetworkMonitor networkMonitor;
    public static IntentFilter connectivityFilter;

    public Picasso imageLoader = null;
    /**
     * Bound to the main looper, so initComponents runs on the main thread after the sending call
     * returns, whatever thread applyConfigData ran on. The message content is ignored, and each
     * message leads to one more initComponents call.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            Log.d(getTag(), "send registration");
            initComponents();
        }
    };

    public static String getTag() {
        return TAG;
    }

    /**
     * Create all necessary notification channels
     */
    public static void createNotificationChannels(Context context) {
        // Notification channels exist only from API 26, so older releases skip the whole block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // The channel ids are fixed, so the call made on each start addresses the same three
            // channels, and the platform updates an existing channel instead of adding a
            // duplicate.
            NotificationChannel media = new NotificationChannel("10001",
                    context.getString(StringRes.CHANNEL_MEDIA_NAME), NotificationManager.IMPORTANCE_LOW);
            media.setShowBadge(false);
            media.setBypassDnd(false);
            media.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            media.setDescription(context.getString(StringRes.CHANNEL_MEDIA_DESCRIPTION));

            NotificationChannel alerts = new NotificationChannel("10002",
                    context.getString(StringRes.CHANNEL_ALERTS_NAME), NotificationManager.IMPORTANCE_DEFAULT);
            alerts.setShowBadge(true);
            alerts.setDescription(context.getString(StringRes.CHANNEL_ALERTS_DESCRIPTION));

            NotificationChannel config = new NotificationChannel("10003",
                    context.getString(StringRes.CHANNEL_CONFIG_NAME), NotificationManager.IMPORTANCE_LOW);
            config.setShowBadge(false);
            config.setSound(null, null);
            config.setDescription(context.getString(StringRes.CHANNEL_CONFIG_DESCRIPTION));
            // Without a manager the channels are built but never registered.
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(media);
                notificationManager.createNotificationChannel(alerts);
                notificationManager.createNotificationChannel(config);
            }
        }
    }

    /**
     * Get network monitor object to find out if network is available
     */
    public static NetworkMonitor getNetworkMonitor() {
        return networkMonitor;
    }

    /**
     * Get filter for network connectivity
     */
    public static IntentFilter getConnectivityFilter() {
        return connectivityFilter;
    }

    public static String getBaseUrl() {
        Log.v(TAG, "getCurrentBaseUrl(" + baseUrl + ")");
        return baseUrl;
    }

    /**
     * Get data source object
     */
    public static DataSource2 getDataManager() {
        Log.v(TAG, "getDataManager(" + dataManager + ")");
        return dataManager;
    }

    /**
     * Get dimension helper
     */
    public static TabletLayoutCalculator getDimensionHelper(Context context) {
        // Built lazily with the first context passed in, and later calls reuse it and ignore their
        // context argument.
        if (dimensionHelper == null) {
            dimensionHelper = new TabletLayoutCalculator(context);
        }
        Log.v(TAG, "getDimensionHelper(" + dimensionHelper + ")");
        return dimensionHelper;
    }

    /**
     * Get application object
     */
    public static Application getInstance() {
        return instance;
    }

    /**
     * Get resource helper object
     */
    public static ResourceHelper getResourceHelper() {
        Log.v(TAG, "getResourceHelper(" + resourceHelper + ")");
        return resourceHelper;
    }

    /**
     * Get tracking helper object
     */
    public static Tracker getTrackingHelper() {
        Log.v(TAG, "getTrackingHelper(" + trackingHelper + ")");
        return trackingHelper;
    }

    /**
     * Init components
     */
    public abstract void initComponents();

    /**
     * Get image loader
     */
    public Picasso getImageLoader() {
        // Created once on first use with the application context, so it holds no activity, and
        // every later call returns the same instance.
        if (imageLoader == null) {
            imageLoader = new Picasso.Builder(this.getApplicationContext())
                    .downloader(new OkHttp3Downloader(new OkHttpClient()))
                    .build();
        }
        return imageLoader;
    }

    /**
     * Create resource helper
     */
    public abstract ResourceHelper createResourceHelper();

    /**
     * Init tracking
     */
    public abstract void initTracking();

    /**
     * Load config data
     */
    public void loadConfig() {
        // The listener is registered before load, so it is in place when results arrive. Only
        // results with status NEW for "config" reach applyConfigData, and both calls need onCreate
        // to have created dataManager.
        getDataManager().addListener(this, "config");
        getDataManager().load();
    }

    /**
     * Called after creating app and is initialized
     */
    @Override
    public void onCreate() {
        Log.v(TAG, "create");
        super.onCreate();
        // Set before initTracking so that subclass tracking code can already use getInstance.
        instance = this;

        /* disable log */
        AppLog.enabled = false;

        // Runs before dataManager, resourceHelper, settingsHelper and trackingHelper are assigned,
        // so on first start a subclass's initTracking gets null from those getters.
        initTracking();
        dataManager = new DataSource2(this.getApplicationContext(), "data_config.properties");
        resourceHelper = createResourceHelper();
        settingsHelper = new SettingsHelper(getApplicationContext());
        trackingHelper = new Tracker(this);

        /* Indicates a change in the network connectivity */
        connectivityFilter = new IntentFilter();
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        networkMonitor = new NetworkMonitor();

        /* Initialize the default settings for the push handler */
        PushDefaultsInitializer.setDefaultSettings(this.getApplicationContext());

        /* Create all notification channels */
        createNotificationChannels(this.getApplicationContext());

        // Runs last because it queries dataManager and reads string resources. It applies only
        // what the data source already holds, and fresh data arrives later through loadConfig or
        // reloadConfig.
        applyConfigData();
    }


    /**
     * Called on application kill
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform calls onTerminate only in emulated processes, so on devices this close does
        // not run.
        dataManager.close();
    }

    public void reloadConfig() {
        // Clears stored data, then forces a refresh; the result reaches onDataRefresh.
        getDataManager().clear();
        getDataManager().refresh(this, "config", true);
    }

    /**
     * Process config data
     */
    public final void applyConfigData() {
        // Each "data-url1" entry overwrites baseUrl, so the last one in query order wins, and
        // other keys are ignored.
        List<ConfigDataObject> configResult = dataManager.query("config",
                "config_dataurls", null, ConfigDataObject.class);
        for (ConfigDataObject dataObject : configResult) {
            String key = dataObject.getKey();
            String value = dataObject.getValue();
            if ("data-url1".equals(key)) {
                HashMap<String, String> values = new HashMap<String, String>();
                dataManager.store(values);
                baseUrl = value;
            }
        }

        configResult = dataManager.query("config",
                "config_pushurl", null, ConfigDataObject.class);
        // The push URL is only checked for presence and its value is not kept. Each applied config
        // that has one sends one message, so every NEW config refresh triggers another
        // initComponents call.
        String url = ConfigUtils.getValue(configResult, "k2", null);
        if (StringUtils.isNotEmpty(url)) {
            handler.sendEmptyMessage(0);
        }

        // Runs after both queries, so missing config still leaves a usable URL. For example, with
        // no "data-url1" row on first start, baseUrl stays null and is set to the default string.
        // On a later refresh without that row, the previous URL stays.
        if ((StringUtils.isEmpty(baseUrl))) {
            baseUrl = getString(StringRes.DEFAULT_BASE_URL);
        }
    }

    /**
     * Called on data changed
     */
    @Override
    public void onDataRefresh(String dataSourceName, DataResult<ConfigDataObject> result) {
        // check for data source and if new data was provided
        if ("config".equals(dataSourceName)
                && DataResult.Status.NEW.equals(result.getStatus())) {
            this.applyConfigData();
        }
    }
}
