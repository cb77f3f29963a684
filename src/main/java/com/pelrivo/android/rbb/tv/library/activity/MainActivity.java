/*
 * Hosts the app's tabbed main screen, an overlaid detail panel with a Google map inside it, and a
 * paged help overlay. Tab configs from the data manager drive createOrUpdateTabs. It syncs the tab
 * host and starts one TabLoader thread for each tab that needs data. While no configs are stored,
 * it retries through the main-thread handler. Intent extras and open deep links select tabs after
 * setupTabs has built them. showNewsDetails and showDtcDetails fill the shared detail views, and
 * currentDetail carries the shown item to the play click. The back key closes help, the detail
 * panel, the current tab and its detail stack, in that order.
 */
package com.pelrivo.android.rbb.tv.library.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.widget.ConfigurableTabHost;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.Player.Player;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;
import com.pelrivo.android.rbb.tv.library.data.NewsDataObject;
import com.pelrivo.android.rbb.tv.library.data.TabConfigDataObject;
import com.viewpagerindicator.CirclePageIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityChecker;
import unnamed.BaseActivity;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.DialogUtils;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.ListItemSelector;
import unnamed.NetworkStateNotifier;
import unnamed.NotificationPermissions;
import androidx.core.content.ContextCompat;
import unnamed.PreferenceStore;
import unnamed.OnBackPressedListener;
import unnamed.ScrollAnimation;
import unnamed.ShareHelper;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.TabButtonFactory;
import unnamed.TabLoader;
import unnamed.TabsAndDetailsManager;

/**
 * main activity hosting the navigation tabs
 */
public class MainActivity extends BaseActivity implements DataSource2.DataListener<TabConfigDataObject>, TabHost.OnTabChangeListener, View.OnClickListener, NetworkStateNotifier.Listener,
		TabLoader.Listener
{
	/* constants */

	public static final String TAG = "MainActivity";

	/* the view manager of the tab host content and detail controllers */
	public ConfigurableTabHost tabHost = null;
	/**
	 * Created in setupTabs together with tabHost. Tab selection, the current fragment and each
	 * tab's detail stack all go through it, so it must exist before showTabDetails, onKeyDown or
	 * onClick use it.
	 */
	public TabsAndDetailsManager tabManager = null;

	/**
	 * Overlay filled by showNewsDetails and showDtcDetails. The back key and the close button hide
	 * it again by setting it GONE.
	 */
	public RelativeLayout detailPanel = null;

	public TextView titleView = null;
	public TextView descriptionView = null;
	public TextView contentView = null;
	public TextView infoView = null;
	public TextView subtitleView = null;
	public Button closeButton = null;
	public ImageButton shareButton = null;

	public ImageView detailImage;
	public ImageView playButton;
	public TextView teaserText;

	public LinearLayout mapLayout = null;
	public LinearLayout shareLayout;
	public SupportMapFragment mapFragment = null;
	public GoogleMap googleMap = null;

	public RelativeLayout helpOverlay = null;
	public ViewPager helpPager = null;

	public List<NewsDataObject> newsItems = null;
	/**
	 * Last item shown by showDtcDetails. Taps on the image or the play button hand it to
	 * playDtcItem.
	 */
	public DTCDataObject currentDetail = null;
	/**
	 * Fetched again from the data manager on each createOrUpdateTabs. onTabChanged walks it to
	 * match a tab tag against each config's key1.
	 */
	public List<TabConfigDataObject> tabConfigs = null;

	/**
	 * Number of TabLoader threads still running. loadTabs sets it and onLoadTaskFinished counts it
	 * down.
	 */
	public int pendingLoads = 0;
	/**
	 * True from loadTabs until the last loader reports back. While it is set, createOrUpdateTabs
	 * returns at once, so the tabs are not rebuilt during a load.
	 */
	public boolean tabsLoading = false;
	/**
	 * Set when the player is opened in full screen. registerServices clears it on the next resume
	 * and reports the playback end once.
	 */
	public boolean livestreamPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The layout must be set before any findViewById below, since each lookup searches this
		// content view.
		this.setContentView(LayoutRes.activity_main);

		this.detailPanel = (RelativeLayout) this.findViewById(IdRes.detail_panel);
		this.contentView = (TextView) this.detailPanel.findViewById(IdRes.detail_content);
		this.titleView = (TextView) this.detailPanel.findViewById(IdRes.detail_title);
		this.descriptionView = (TextView) this.detailPanel.findViewById(IdRes.detail_description);
		this.infoView = (TextView) this.detailPanel.findViewById(IdRes.detail_info);
		this.closeButton = (Button) this.detailPanel.findViewById(IdRes.detail_close);
		this.detailImage = (ImageView) this.detailPanel.findViewById(IdRes.detail_image);
		this.playButton = (ImageView) this.detailPanel.findViewById(IdRes.detail_play);
		this.teaserText = (TextView) this.detailPanel.findViewById(IdRes.detail_date);
		this.mapLayout = (LinearLayout) this.detailPanel.findViewById(IdRes.detail_map_layout);
		this.subtitleView = (TextView) this.detailPanel.findViewById(IdRes.detail_subtitle);
		this.shareButton = (ImageButton) this.detailPanel.findViewById(IdRes.detail_share);
		this.shareLayout = (LinearLayout) this.detailPanel.findViewById(IdRes.detail_share_layout);
		// Link movement lets links inside the HTML text, set later by the detail methods, respond
		// to taps.
		this.descriptionView.setMovementMethod(LinkMovementMethod.getInstance());
		this.contentView.setMovementMethod(LinkMovementMethod.getInstance());

		// reuse an existing map fragment, otherwise add a new one
		FragmentManager fm = this.getSupportFragmentManager();
		// After a recreate the fragment manager may already hold the map fragment, so a new one is
		// only added when this lookup finds none.
		this.mapFragment = (SupportMapFragment) fm.findFragmentById(IdRes.detail_map);
		if (this.mapFragment == null)
		{
			this.mapFragment = SupportMapFragment.newInstance();
			fm.beginTransaction().replace(IdRes.detail_map, this.mapFragment).commit();
		}
		
		// Tabs are built before the intent is read, because consumeIntentExtras and handleDeepLink
		// select tabs through tabManager and tabHost.
		this.setupTabs();
		this.findViewById(IdRes.home_button).setOnClickListener(this);
		this.closeButton.setOnClickListener(this);
		// Also sets helpOverlay, which onKeyDown reads on every back key press.
		this.setupHelpPager();
		this.consumeIntentExtras(this.getIntent());
		this.handleDeepLink(this.getIntent());
	}

	public void onCreateWithDeepLink(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.handleDeepLink(this.getIntent());
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The request is made only while the stored flag says the permission was not asked yet.
		if (!NotificationPermissions.wasNotificationPermissionAsked(this))
		{
			NotificationPermissions.requestNotificationPermission(this);
		}
		// The map arrives asynchronously. Until onMapReady stores it, showDtcDetails shows the map
		// layout without placing a marker.
		if (this.googleMap == null)
		{
			this.mapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap map)
				{
					MainActivity.this.googleMap = map;
				}

			});
		}
		if (ActivityChecker.isTablet(this))
		{
			Application.getTrackingHelper().trackPage("Startseite", "Startseite_index");
		}
	}

	public void onResumeCompat()
	{
		super.onResume();
		this.registerServices();
	}

	public void onPauseCompat()
	{
		super.onPause();
		this.unregisterServices();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Listens for tabconfig updates while in the foreground, so onDataRefresh can rebuild the
		// tabs. onPause removes the observer.
		Application.getDataManager().addObserver(this, "tabconfig", true);
		// Zero clears the pause time that onPause records.
		Player.getInstance().setPausedAt(0L);
		this.registerServices();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Application.getDataManager().removeObserver(this, "tabconfig");
		// The pause time is stored in whole seconds (milliseconds divided by 1000, remainder
		// dropped), and only when no live stream is playing.
		if (!Player.getInstance().isLivePlaying())
		{
			Player.getInstance().setPausedAt(System.currentTimeMillis() / 1000L);
		}
		Player.getInstance().setForeground(false);
		this.unregisterServices();
	}

	public void registerServices()
	{
		// register the network monitor listening for network changes
		this.registerReceiver(Application.getNetworkMonitor(), Application.getConnectivityFilter());
		NetworkStateNotifier.register(this);
		Application.getInstance().onMainActivityResumed();
		// keep track of livestream
		if (this.livestreamPending)
		{
			this.livestreamPending = false;
			Application.getTrackingHelper().trackPlaybackEnd();
		}
	}

	public final void unregisterServices()
	{
		// unregister the network monitor
		this.unregisterReceiver(Application.getNetworkMonitor());
		NetworkStateNotifier.unregister(this);
		Application.getInstance().onMainActivityPaused();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops any queued tab rebuild retry, so the handler does not call createOrUpdateTabs
		// after destruction.
		this.handler.removeCallbacksAndMessages(null);
		if (!Player.getInstance().isStreamPlaying())
		{
			Player.getInstance().stopStream();
		}
	}

	/**
	 * handles the back key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// check if back key is pressed
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The checks run in a fixed order: help overlay, detail panel, return to the start
			// tab, the fragment's own back handling, then the tab's detail stack. The first that
			// applies consumes the key. The help overlay is only closed here when the SHOW_HELP
			// preference already reads true.
			if ((this.helpOverlay.getVisibility() == View.VISIBLE) && PreferenceStore.getBoolean(this.getApplicationContext(), "SHOW_HELP"))
			{
				dismissHelp();
				return true;
			}

			// close the detail panel if it is shown
			if (this.detailPanel != null && this.detailPanel.getVisibility() == View.VISIBLE)
			{
				this.detailPanel.setVisibility(View.GONE);
				return true;
			}
			
			// go back to the start tab from any other tab
			if (!this.isStartTabSelected())
			{
				this.selectStartTab();
				return true;
			}
			
			// check fragment on certain tabs
			Fragment current = this.tabManager.getCurrentFragment();
			// Only reached on the start tab, since any other tab returns to start above.
			if (current instanceof OnBackPressedListener)
			{
				((OnBackPressedListener) current).onBackPressed();
				return true;
			}
			
			if (this.tabManager.hasDetails())
			{
				this.tabManager.popDetails();
				return true;
			}
		}
		
		// fall back to default handling for unhandled key codes
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A running activity that receives a new intent handles extras and deep links the same way
		// onCreate does.
		this.consumeIntentExtras(intent);
		this.handleDeepLink(intent);
	}
	
	public void onNewIntentCompat(Intent intent)
	{
		super.onNewIntent(intent);
	}

	public void handleDeepLink(Intent intent)
	{
		 // skip intents relaunched from the recent apps history
	    if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0)
	    {
	        return;
	    }

		// For a URI whose host is open, the first path segment is the tab tag. A path of /news
		// selects the tab tagged news; further segments are ignored.
		Uri intentData = intent.getData();
		if (intentData != null)
		{
			Log.v(MainActivity.TAG, "DeepLink : Intent received with URI:" + intentData.toString());
			String host = intentData.getHost();
			if (host.equals("open"))
			{
				// Parse the URI and select the appropriate tab
				List<String> pathSegments = intentData.getPathSegments();
				if (pathSegments.size() > 0)
				{    
					String tabId = pathSegments.get(0);
					Log.v(MainActivity.TAG, "DeepLink : Opening tab for tag:" + tabId);
					this.tabHost.setCurrentTabByTag(tabId);
				}
			}
			// Clearing the data means a later pass over this same Intent object finds no link and
			// selects nothing again.
			intent.setData(null);
		}
	}
	
	public String consumeIntentExtras(Intent intent)
	{
		// Returns a tab key only on the landscape screen; there the caller must select it, while
		// elsewhere the tab is selected here and the extra removed.
		if (intent == null || intent.getExtras() == null)
		{
			Log.d(TAG, "no extras found");
			return null;
		}
		String tab = intent.getExtras().getString("tablink");
		String msg = intent.getExtras().getString("message");
		String title = intent.getExtras().getString("title");
		// A dialog appears only when both title and message are present. Both are then removed
		// from the activity's own intent.
		if (!StringUtils.isEmpty(msg) && !StringUtils.isEmpty(title)) {
			DialogUtils.showDialog(this, title, msg, null);
			this.getIntent().removeExtra("title");
			this.getIntent().removeExtra("message");
		}
		if (!StringUtils.isEmpty(tab))
		{
			Log.d(TAG, "jump to tab: " + tab);
			if (ActivityChecker.isLandscape(this.getApplicationContext()))
			{
				// In landscape the tablink extra stays in place after being returned.
				return tab;
			}
			else
			{
				this.selectTab(tab);
				this.getIntent().removeExtra("tablink");
			}
		}
		else
		{
			Log.d(TAG, "no tablink found in extras");
		}
		return null;
	}
	
	/* selects one of the available tabs programmatically */
	public void selectTab(String tab)
	{
		Log.d(TAG, "select tab: " + tab);
		this.tabManager.setCurrentTab(tab);
	}
	
	/* selects the start tab */
	public void selectStartTab()
	{
		this.selectTab("start");
	}

	public boolean isStartTabSelected()
	{
		if (this.tabHost != null)
		{
			// Returns false before setupTabs has created the tab host.
			return this.tabHost.getCurrentTabTag().equals("start");
		}
		return false;
	}

	/* opens detail fragment with appropriate content */
	public void showTabDetails(int tabIndex, DataObject detailsToShow)
	{
		// Builds the tabs on demand if they were not set up yet, since showDetails needs a tab
		// manager.
		if (this.tabManager == null)
		{
			Log.d(MainActivity.TAG, "showDetails: tabManager is null");
			this.setupTabs();
		}
		this.tabManager.showDetails(tabIndex, detailsToShow);
	}

	public void showNewsDetails(NewsDataObject item)
	{
		// An item with no HTML body but a link is opened externally, and the panel stays
		// untouched.
		if (!this.handleExternalNews(item)) return;
		if (this.detailPanel != null)
		{
			this.detailPanel.setVisibility(View.VISIBLE);
			// News items are not playable here, so the play overlay is hidden and image taps are
			// disabled.
			this.playButton.setVisibility(View.INVISIBLE);
			this.detailImage.setOnClickListener(null);
			Log.d(TAG,  "Java + visibility");
			// fill detail layout with content
			if (item != null)
			{
				Log.d(TAG, "Data object is not null");
				this.titleView.setText(item.getTitle());
				Spanned desc = Html.fromHtml(item.getDescription());
				this.descriptionView.setText(desc, TextView.BufferType.SPANNABLE);
				Spanned content = Html.fromHtml(item.getHtml());
				this.contentView.setText(content, TextView.BufferType.SPANNABLE);

				if (StringUtils.isNotEmpty(item.getDate()))
				{
					this.teaserText.setText(item.getDate());
					this.teaserText.setVisibility(View.VISIBLE);
				}
				else
				{
					this.teaserText.setVisibility(View.GONE);
				}
				
				String imageUrl = item.getPicUrl(this.getApplicationContext());
				if (StringUtils.isNotEmpty(imageUrl))
				{
					int height = this.getImageHeight();
					Log.d(TAG, "newsDO image height: " + height);
					Log.d(TAG, "newsDO image url: " + imageUrl);
					// The height from getImageHeight is written into the layout params before
					// loading, and requestLayout below applies it.
					this.detailImage.getLayoutParams().height = height;

					// The same placeholder drawable shows while loading and stays if loading
					// fails.
					Application.getInstance().getImageLoader().load(imageUrl).placeholder(ContextCompat.getDrawable(this, Application.getResourceHelper().getPlaceholderId())) // show
                        // when
                        // loading
					.error(ContextCompat.getDrawable(this, Application.getResourceHelper().getPlaceholderId())).into(this.detailImage);
					this.detailImage.requestLayout();
				}
				
				// The caption shows the picture credit only when the item reports a picture.
				if (item.hasPic())
				{
					this.subtitleView.setVisibility(View.VISIBLE);
					this.subtitleView.setText(item.getPicCr());
				}
				else
				{
					this.subtitleView.setVisibility(View.GONE);
				}
				
				if (item.hasShareLink())
				{
					this.shareLayout.setVisibility(View.VISIBLE);
					this.shareButton.setVisibility(View.VISIBLE);
					// A new listener is set on each call, so sharing always uses the item now
					// shown: its title, a blank line, then its share link.
					this.shareButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v)
						{
							ShareHelper.shareContent(MainActivity.this, new ShareHelper.ShareContent("", item.getTitle() + "\n\n" + item.getShareLink()));
						}
					});
				}
				else
				{
					this.shareLayout.setVisibility(View.GONE);
					this.shareButton.setVisibility(View.GONE);
				}
			}
		}
	}

	public void showDtcDetails(final DTCDataObject item)
	{
		if (!this.handleExternalDtc(item)) return;
		// Stored for onClick, which plays this item when the image or play button is tapped.
		this.currentDetail = item;
		// Page tracking depends on the tab showing the detail. Tabs not named in this chain track
		// nothing.
		if (this.currentTabName().equals("start"))
		{
			Application.getTrackingHelper().trackPage("Startseite", item.getTitle());
		}
		else if (this.currentTabName().equals("news"))
		{
			Application.getTrackingHelper().trackPage("Nachrichten", item.getTitle());
		}
		else if (this.currentTabName().equals("landschleicher"))
		{
			Application.getTrackingHelper().trackPage("Landschleicher", item.getTitle());
		}
		else if (this.currentTabName().equals("shows") && StringUtils.isNotEmpty(item.getField("sort")))
		{
			// the sort field holds a timestamp in seconds
			String timestampStr = item.getField("sort");
			long timestamp;
			try
			{
				// Appending three zeros turns seconds into milliseconds, so a sort value of 12
				// becomes 12000. A non-numeric value such as abc falls back to 0, the epoch.
				timestamp = Long.valueOf(timestampStr + "000");
			}
			catch (NumberFormatException nfe)
			{
				timestamp = 0L;
				Log.w(TAG, "gut date with wrong timestamp: " + timestampStr + " => fallback to 0");
			}
			Date date = new Date(timestamp);
			// The tracked page name joins Sendungen, two colons and the weekday with its date,
			// formatted in the device locale.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault());
			Application.getTrackingHelper().trackPage("Sendungen" + "::" + sdf.format(date), item.getTitle());
		}
		else if (this.currentTabName().equals("ausflugstipps"))
		{
			Application.getTrackingHelper().trackPage("Ausflugstipps", item.getTitle());
		}
		
		if (this.detailPanel != null)
		{
			((ScrollView) this.detailPanel.findViewById(IdRes.detail_scroll)).scrollTo(0, 0);
			this.detailPanel.setVisibility(View.VISIBLE);
		}
			
		// fill detail layout with content
		if (item.hasVideo())
		{
			this.playButton.setVisibility(View.VISIBLE);
			this.detailImage.setOnClickListener(this);
			this.playButton.setOnClickListener(this);
		}
		else
		{
			this.playButton.setVisibility(View.GONE);
			this.playButton.setOnClickListener(null);
			this.detailImage.setOnClickListener(null);
		}
		
		if (item.hasTitleHead())
		{
			this.infoView.setText(item.getTitleHead());
		}
		// Hidden when there is no title head, so an earlier item's text is not left visible.
		this.infoView.setVisibility(item.hasTitleHead() ? View.VISIBLE : View.GONE);
		
		this.titleView.setText(item.getTitle());
		
		if (item.hasPic())
		{
			this.subtitleView.setVisibility(View.VISIBLE);
			this.subtitleView.setText(item.getPicCr());
		}
		else
		{
			this.subtitleView.setVisibility(View.GONE);
		}
		
		if (item.hasShareLink())
		{
			this.shareLayout.setVisibility(View.VISIBLE);
			this.shareButton.setVisibility(View.VISIBLE);
			this.shareButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v)
				{
					ShareHelper.shareContent(MainActivity.this, new ShareHelper.ShareContent("", item.getTitle() + "\n\n" + item.getShareLink()));
				}
			});
		}
		else
		{
			this.shareLayout.setVisibility(View.GONE);
			this.shareButton.setVisibility(View.GONE);
		}
		
		// Unlike showNewsDetails, the HTML here is set without the spannable buffer type.
		Spanned desc = Html.fromHtml(item.getDescription());
		this.descriptionView.setText(desc);
		Spanned content = Html.fromHtml(item.getHtml());
		this.contentView.setText(content);

		if (StringUtils.isNotEmpty(item.getDate()))
		{
			this.teaserText.setText(item.getDate());
			this.teaserText.setVisibility(View.VISIBLE);
		}
		else
		{
			this.teaserText.setVisibility(View.GONE);
		}
		String imageUrl = item.getPicUrl(this.getApplicationContext());
		if (StringUtils.isNotEmpty(imageUrl))
		{
			int height = this.getImageHeight();
			Log.d(TAG, "dtcDO image height: " + height);
			Log.d(TAG, "dtcDO image url: " + imageUrl);
			this.detailImage.getLayoutParams().height = height;

			Application.getInstance().getImageLoader().load(imageUrl).placeholder(ContextCompat.getDrawable(this, Application.getResourceHelper().getPlaceholderId())) // show
                // when
                // loading
			.error(ContextCompat.getDrawable(this, Application.getResourceHelper().getPlaceholderId())).into(this.detailImage);
			this.detailImage.requestLayout();
		}
		
		// The map layout follows hasLocation even when the map is not ready yet.
		this.mapLayout.setVisibility(item.hasLocation() ? View.VISIBLE : View.GONE);
		if (item.hasLocation() && this.googleMap != null)
		{
			MarkerOptions marker = new MarkerOptions().position(item.getLatLng()).title(item.getTitle());
			// Only the shown item's marker stays on the shared map.
			this.googleMap.clear();
			this.googleMap.addMarker(marker).showInfoWindow();
			// The camera jumps to the item's position at zoom level 9 without animating.
			this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(item.getLatLng(), 9.0F));
		}
	}

	/* pops the detail stack of the current tab */
	public void popTabStack()
	{
		this.tabManager.popDetails();
	}
	
	/* starts the livestream player */
	public void startLivestream(String station)
	{
		// Marks a pending playback, so registerServices reports its end when this activity
		// resumes.
		this.livestreamPending = true;
		Application.getTrackingHelper().trackEvent("live", "Start-Livestream", station);
		Player.getInstance().openFullscreen(this, station, "Livestream", true, "", "", "", "", "", "");
	}
	
	/* starts the player with the given item */
	public void playDtcItem(final DTCDataObject item)
	{
		this.livestreamPending = true;
		// Passes the item's typ field, its title and its video URL to the tracker.
		if (this.getLayoutInflater() != null) Application.getTrackingHelper().trackEvent(item.getField("typ"), item.getTitle(), item.getVideoUrl(this.getLayoutInflater().getContext()));
		Player.getInstance().openFullscreen(this, item.getVideoUrl(this), item.getTitle(), false, "", "", "", "", "", "");
	}

	/* handles clicks on the home, close, play and help views */
	@Override
	public void onClick(View v)
	{
		final int viewId = v.getId();

		if (viewId == IdRes.home_button)
		{
			this.tabManager.setCurrentTab("start");
		}
		else if ((viewId == IdRes.detail_close) && (this.detailPanel != null))
		{
			this.detailPanel.setVisibility(View.GONE);
		}
		else if ((viewId == IdRes.detail_image) || (viewId == IdRes.detail_play))
		{
			// currentDetail is set by showDtcDetails, the only place that attaches click listeners
			// for these two views.
			this.playDtcItem(this.currentDetail);
		}
		else if (viewId == IdRes.help_close)
		{
			this.dismissHelp();
		}
	}
	
	/* called when the tab config data changes */
	@Override
	public void onDataRefresh(final String requestId, final DataResult<TabConfigDataObject> result)
	{
		// The rebuild is posted to the UI thread, since it touches views. Results with any status
		// other than NEW are ignored.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run()
			{
				if (DataResult.Status.NEW.equals(result.getStatus()))
				{
					MainActivity.this.createOrUpdateTabs();
				}
			}
		});
	}
	
	/* called when the selected tab changes */
	@Override
	public void onTabChanged(String tabId)
	{
		Log.d(TAG, "selected tab: " + tabId);
		// Tabs whose fragment is not an item selector need nothing forwarded.
		if (!(tabManager.getCurrentFragment() instanceof ListItemSelector.OnItemSelectedListener)) return;
		// The first config whose key1 matches the tag wins, and its key3 is passed to the
		// fragment. With no match, nothing happens.
		for (TabConfigDataObject config : this.tabConfigs)
		{
			if (config.getKey1().equals(tabId))
			{
				if (StringUtils.areEqual(tabId, "voting"))
				{
					Application.getTrackingHelper().trackPage("Voting", "Voting");
				}
				else if (StringUtils.areEqual(tabId, "socialmedia"))
				{
					Application.getTrackingHelper().trackPage("Social Media", "Social Media" + "_index");
				}
				((ListItemSelector.OnItemSelectedListener) tabManager.getCurrentFragment()).onItemSelected(config.getKey3());
				return;
			}
		}
	}

	@Override
	public void onNetworkUnavailable()
	{
		DialogUtils.showDialog(this, this.getString(StringRes.alert_title), this.getString(StringRes.alert_message), null);
	}

	public final void animateTabScroll()
	{
		// Runs only on phones, and only when the SCROLL_TABS preference is set.
		if (!ActivityChecker.isTablet(this.getApplicationContext()) && PreferenceStore.getBoolean(this.getApplicationContext(), "SCROLL_TABS"))
		{
			HorizontalScrollView hscroller = (HorizontalScrollView) this.findViewById(IdRes.tab_scroll);
			int tabWidth = this.tabManager.getIndicatorFactory().getTabWidth();
			// w is how far the tab strip reaches past the screen. For example, 8 tabs of 150 px on
			// a 1080 px screen give 1200 - 1080 = 120.
			int w = this.tabHost.getTabWidget().getTabCount() * tabWidth - this.getResources().getDisplayMetrics().widthPixels;
			Animation shake = new ScrollAnimation(hscroller, w);
			// Half a cycle makes the interpolated value rise from 0 to 1 and fall back. Over the
			// 3000 ms the motion goes out and returns to the start.
			shake.setInterpolator(new CycleInterpolator(0.5f));
			shake.setDuration(3000);
			hscroller.startAnimation(shake);
		}
	}

	public void refreshTabsAfterLoad()
	{
		this.createOrUpdateTabs();
	}

	/* creates or updates the tabs from the stored tab configs */
	public final void createOrUpdateTabs()
	{
		// Skipped during a load. onLoadTaskFinished comes back here through refreshTabsAfterLoad
		// once the last loader is done.
		if (this.tabsLoading) return;
		this.tabConfigs = Application.getDataManager().getObjects("tabconfig", TabConfigDataObject.class);
		// syncTabs returns the keys of tabs that still need loading. An empty list starts no
		// threads.
		List<String> toReload = ListItemSelector.syncTabs(this, tabManager, tabHost, this.tabConfigs);
		ListItemSelector.applyTabConfigs(this, this.tabConfigs);
		if (!toReload.isEmpty())
		{
			loadTabs(toReload);
		}
		if (this.tabConfigs.size() == 0)
		{
			// With no configs stored yet, message 909 is queued for 1500 ms later, and the handler
			// then calls this method again. This repeats until configs appear. Removing the
			// earlier message first keeps only one retry queued.
			this.handler.removeMessages(909);
			this.handler.sendEmptyMessageDelayed(909, 1500);
		}
		else
		{
			// Once configs exist, any queued retry is dropped.
			this.handler.removeCallbacksAndMessages(null);
		}
		Log.d(MainActivity.TAG, "createOrUpdateTabs: " + this.tabConfigs.size());
	}

	public String currentTabName()
	{
		if (this.tabManager != null)
		{
			// Returns null before setupTabs has created the tab manager.
			return this.tabManager.getCurrentTag();
		}
		return null;
	}
	
	/* creates the tab host with all available navigation tabs */
	public final void setupTabs()
	{
		// initialize the tabHost and the corresponding view manager
		this.tabHost = (ConfigurableTabHost) this.findViewById(android.R.id.tabhost);

		TabButtonFactory tabFactory = new TabButtonFactory(this);
		// setup must run on a TabHost found by id before any tab is added, which happens in
		// createOrUpdateTabs below.
		this.tabHost.setup();
		this.tabManager = new TabsAndDetailsManager(this, this.tabHost, IdRes.tab_content, tabFactory, false);

		// The tab bar height comes from the same factory that builds the tab buttons.
		this.tabHost.getTabWidget().getLayoutParams().height = tabFactory.getTabHeight();

		this.tabConfigs = Application.getDataManager().getObjects("tabconfig", TabConfigDataObject.class);
		this.createOrUpdateTabs();
	}

	public void setupHelpPager()
	{
		this.helpOverlay = (RelativeLayout) this.findViewById(IdRes.help_overlay);
		this.helpPager = (ViewPager) this.findViewById(IdRes.help_pager);
		HelpPagerAdapter pagerAdapter = new HelpPagerAdapter(this.getSupportFragmentManager());
		this.helpPager.setAdapter(pagerAdapter);
		CirclePageIndicator mIndicator = (CirclePageIndicator) this.findViewById(IdRes.help_indicator);
		mIndicator.setViewPager(this.helpPager);
		mIndicator.setSnap(true);
		// A false SHOW_HELP preference means help was never dismissed, so the overlay opens.
		// Otherwise the tab strip hint animation plays.
		if (!PreferenceStore.getBoolean(this.getApplicationContext(), "SHOW_HELP"))
		{
			this.showHelpOverlay(true);
		}
		else
		{
			this.animateTabScroll();
		}
	}

	public void showHelpOverlay(boolean onHome)
	{
		// The close button is only shown and wired when the overlay opens on the home screen.
		if (onHome) findViewById(IdRes.help_close).setVisibility(View.VISIBLE);
		if (onHome) findViewById(IdRes.help_close).setOnClickListener(this);
		Application.getTrackingHelper().trackPage("Hilfe", "Hilfe" + "_index");
		// Each opening starts from the first page, without animating the jump.
		this.helpPager.setCurrentItem(0, false);
		this.helpOverlay.setVisibility(View.VISIBLE);
	}

	public void dismissHelp()
	{
		// Storing true keeps setupHelpPager from opening the overlay on later launches.
		PreferenceStore.putBoolean(this, "SHOW_HELP", true);
		this.helpOverlay.setVisibility(View.GONE);
		animateTabScroll();
	}

	/* loads the given tabs in background threads */
	public void loadTabs(List<String> tabsToLoad)
	{
		// The counter is set before any thread starts, so an early finishing loader cannot bring
		// it to zero too soon.
		this.pendingLoads = tabsToLoad.size();
		this.tabsLoading = true;
		
		for (String tab : tabsToLoad)
		{
			// Each tab loads on its own thread and reports back through onTabLoaded or
			// onTabLoadFailed. Both count as finished.
			new Thread(new TabLoader(this, tab, false, this)).start();
		}
	}
	
	@Override
	public void onTabLoaded(String tabKey)
	{
		this.onLoadTaskFinished();
	}


	@Override
	public void onTabLoadFailed(String tabKey)
	{
		this.onLoadTaskFinished();
	}
	
	/**
	 * Synchronized so finish callbacks from several loader threads decrement pendingLoads one at a
	 * time. The call that reaches zero clears tabsLoading and posts the rebuild to the UI thread.
	 */
	public final synchronized void onLoadTaskFinished()
	{
		this.pendingLoads--;
		if (this.pendingLoads == 0)
		{
			this.tabsLoading = false;
			this.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					MainActivity.this.refreshTabsAfterLoad();
				}
			});
		}
	}
	
	
	/**
	 * Runs on the main looper and treats every message as a request to rebuild the tabs. onDestroy
	 * clears its queue.
	 */
	public final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			MainActivity.this.createOrUpdateTabs();
		}
	};


	public class HelpPagerAdapter extends FragmentPagerAdapter
	{
		public HelpPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return HelpFragment.newInstance(position);
		}

		@Override
		public int getCount()
		{
			// Ten help pages, at positions 0 to 9.
			return 10;
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE makes the pager recreate its pages whenever the adapter reports a
			// change.
			return POSITION_NONE;
		}
	}

	public static class HelpFragment extends Fragment implements View.OnClickListener {
		public int helpScreenId;
		
	    public static HelpFragment newInstance(int helpScreenId) {
	        HelpFragment f = new HelpFragment();
	        Bundle args = new Bundle();
	        // Stored as a Serializable but read back with getInt, which works because the int is
	        // boxed to an Integer.
	        args.putSerializable("helpscreenId", helpScreenId);
	        f.setArguments(args);
	        return f;
	    }
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // Without arguments, page 0 is shown.
	        helpScreenId = getArguments() == null ? 0 : getArguments().getInt("helpscreenId");
	    }
	    
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The layout is looked up by name: fragment_helpscreen_ followed by the page number.
			// getIdentifier returns 0 when no such layout exists, and the fragment then has no
			// view.
			int id = inflater.getContext().getResources().getIdentifier("fragment_helpscreen_" + this.helpScreenId, "layout", inflater.getContext().getPackageName());
			View view = null;
			if (id != 0)
			{
				view = inflater.inflate(id, container, false);
				// Page 9, the last of the ten, carries the onboarding cancel button.
				if (helpScreenId == 9)
				{
					View cancelButton = view.findViewById(IdRes.button_onboarding_cancel);
					cancelButton.setOnClickListener(this);
				}
			}
			return view;
		}

		@Override
		public void onClick(View v)
		{
			final int viewId = v.getId();
			
			// getActivity is checked because the fragment may be detached when the click arrives.
			if (viewId == IdRes.button_onboarding_cancel && this.getActivity() != null)
			{
				((MainActivity) this.getActivity()).dismissHelp();
				if (!PreferenceStore.getBoolean(this.getActivity(), "SHOW_HELP"))
				{
					((MainActivity) this.getActivity()).animateTabScroll();
				}
				PreferenceStore.putBoolean(this.getActivity(), "SHOW_HELP", true);
			}
		}
	}

	public int getImageHeight()
	{
		// Passes a 600 by 338 ratio and 40 dp converted to pixels to the scaling helper.
		return ActivityChecker.scaleHeight(this.getApplicationContext(), 600.0F, 338.0F, ActivityChecker.dpToPx(this.getApplicationContext(), 40.0F));
	}

	public void onStartCompat()
	{
		super.onStart();
		if (ActivityChecker.isTablet(this))
		{
			Application.getTrackingHelper().trackPage("Startseite", "Startseite_index");
		}
	}

	@Override
	public void onNetworkAvailable()
	{
		// nothing to do
	}
	
	public final boolean handleExternalNews(final NewsDataObject item) {
		// When the item has no HTML body but has a link, the link is opened and false is returned,
		// so callers show no detail.
		if (!item.hasHtml() && item.hasLink()) {
			this.openUrl(item.getLink());
			return false;
		}
		return true;
	}
	
	public final boolean handleExternalDtc(final DTCDataObject item) {
		if (!item.hasHtml() && item.hasLink()) {
			this.openUrl(item.getLink());
			return false;
		}
		return true;
	}

	public final void openUrl(final String externalLink) {
		// open external link in browser
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The string is parsed as a URI and handed to the system with an ACTION_VIEW intent.
		i.setData(Uri.parse(externalLink));
		startActivity(i);
	}

}
