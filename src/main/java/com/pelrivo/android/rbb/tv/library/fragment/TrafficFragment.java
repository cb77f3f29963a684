package com.pelrivo.android.rbb.tv.library.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.PublicTransportDataObject;
import com.pelrivo.android.rbb.tv.library.data.StreakerDataObject;
import com.pelrivo.android.rbb.tv.library.data.TrafficDataObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityChecker;
import unnamed.BaseFragment;
import unnamed.BuildFlavor;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.FileListAdapter;
import unnamed.HeaderItem;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.ListItem;
import androidx.fragment.app.FragmentPagerAdapter;
import unnamed.PublicTransportItem;
import unnamed.SelectorDrawables;
import unnamed.SpeedCameraItem;
import unnamed.StreakerItem;
import unnamed.StreakerViewType;
import unnamed.StringRes;
import unnamed.TextAppearanceRes;
import unnamed.TrafficItem;
import unnamed.TrafficViewType;

/**
 * Hosts a ViewPager with one TrafficListFragment per entry of titleIds. A row of at most four tabs
 * sits above the pager, and each tab's width is weighted by the length of its title.
 */
public class TrafficFragment extends Fragment implements View.OnClickListener {
	/**
	 * One list page. pageId is the string resource id of the page title. It chooses both the data
	 * the page reads and which listener key ("streaker", "public_transport" or "traffic") it
	 * registers under.
	 */
	public static class TrafficListFragment extends BaseFragment implements DataSource2.DataListener<DataObject> {
		public int pageId = 0;
	    public LayoutInflater inflater;
	    public FileListAdapter adapter = null;
		public List<ListItem> items = null;
		public String trafficTitle = "Verkehr";
		public String speedCameraTitle = "Blitzer";
		public List<DataObject> dataList = null;

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);

	        // Any id other than the three traffic page ids falls through to the "streaker" data in
	        // fetchData.
	        pageId = getArguments() == null ? 0 : getArguments().getInt("trafficListPageId");

    		items = new ArrayList<ListItem>();
    		// loadItems clears and refills this same list in place and then notifies the adapter,
    		// so the field must not be reassigned.
    		adapter = new FileListAdapter(3, items);
    		setListAdapter(adapter);
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	        // set class member reference to inflater
			this.inflater = inflater;

			// inflate view
			final View view = super.onCreateView(inflater, container, savedInstanceState);
			view.setBackgroundColor(Color.WHITE);

			// fetch data
	    	dataList = fetchData();

			return view;
		}

		/**
		 * Must remove under the same key that onResume chose. Both use the same pageId test, so
		 * the two methods have to change together.
		 */
		@Override
		public void onPause() {
			super.onPause();
			if (pageId == StringRes.page_streaker) {
				Application.getDataManager().removeListener(this, "streaker");
			} else {
				Application.getDataManager().removeListener(this, pageId == StringRes.page_public_transport ? "public_transport" : "traffic");
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			if (pageId == StringRes.page_streaker) {
				Application.getDataManager().addListener(this, "streaker", true);
			} else {
				Application.getDataManager().addListener(this, pageId == StringRes.page_public_transport ? "public_transport" : "traffic", true);
			}
		}

	    @Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

	    	// load items
            loadItems(null);
		}

		@Override
		public void onDataRefresh(String listId, final DataResult<DataObject> result) {
    		// refresh list on ui thread
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// check list id; an update can arrive after the page's view is destroyed
					if (getView() != null && ("traffic".equals(listId) || "streaker".equals(listId) || "public_transport".equals(listId))) {
						// refresh data
						loadItems(result);
					}
				}
			});
		}

	    /**
	     * Each of the three traffic pages reads its own filtered slice of the "traffic" list.
	     * Every other page gets the whole "streaker" list unfiltered.
	     */
	    public final List<DataObject> fetchData() {
	    	// check page
	    	if (pageId == StringRes.page_traffic_brandenburg) {
	    		return Application.getDataManager().getFilteredData("traffic", "traffic_brandenburg", null, DataObject.class);
	    	}
	    	if (pageId == StringRes.page_traffic_berlin) {
	    		return Application.getDataManager().getFilteredData("traffic", "traffic_berlin", null, DataObject.class);
	    	}
	    	if (pageId == StringRes.page_public_transport) {
	    		return Application.getDataManager().getFilteredData("traffic", "public_transport", null, DataObject.class);
	    	}
	    	return Application.getDataManager().getData("streaker", DataObject.class);
	    }

	    /**
	     * With a null result (the first call, from onViewCreated) and no cached data, the list
	     * stays hidden as loading. A null result with cached data builds the items only if none
	     * exist yet. Later calls rebuild only when the result status is NEW, and they fetch again
	     * first.
	     */
	    public final void loadItems(final DataResult<DataObject> result) {
	    	// check if no new data and no data list present
	    	if (result == null && (dataList == null || dataList.isEmpty())) {
	    		// hide list content
	    		setListShown(false);
				
				// leave, nothing more to do
				return;
	    	}
	    	
    		// loading completed
    		setListShown(true);

	    	// check if data changed
	    	final boolean dataChanged = result != null && DataResult.Status.NEW.equals(result.getStatus());
	    	// Already built and nothing new, so the current items and the list position are kept.
	    	if (!items.isEmpty() && !dataChanged) {
	    		return;
	    	}
	    	
	    	// refresh data
	    	if (dataChanged) {
	        	// load new entries
	        	dataList = fetchData();
	    	}
	    	
	    	// clear adapter
	    	items.clear();
	    	
	    	// stop if no data to show
	    	if (dataList == null || dataList.isEmpty()) {
				// get no data text
				String text = getString(StringRes.general_no_data);
				
				// show text
				setEmptyText(text);

				// update the adapter
				adapter.notifyDataSetChanged();
				
				// leave as no data
				return;
			}
			
	    	// add all entries
	    	boolean firstOnList = true;
	    	// Streaker and public transport pages get a single header, because groupTitle is
	    	// non-null after the first entry. Traffic pages open a header whenever K2 differs from
	    	// the previous entry, so the data must arrive sorted by K2. For example, K2 values A,
	    	// A, B, A give the headers A, B, A.
	    	String groupTitle = null;
	    	for (DataObject data : dataList) {
	        	// check pageid
	        	if (pageId == StringRes.page_streaker) {
					// wrap data
					StreakerDataObject streakerData = new StreakerDataObject(data);

					// check if title item necessary
					if (firstOnList && ActivityChecker.isTablet(getActivity())) {
						// add title item
						items.add(new SpeedCameraItem(inflater, speedCameraTitle));
						
						// only once
						firstOnList = false;
					}

					// check if group header necessary
					if (groupTitle == null) {
						// get group title
						groupTitle = getString(StringRes.general_notes);
						
						// add group header
						items.add(new HeaderItem(inflater, groupTitle, StreakerViewType.STREAKER_HEAD_ITEM.ordinal(), false));
					}

					// add item
					items.add(new StreakerItem(inflater, streakerData));
				}
				else if (pageId == StringRes.page_public_transport) {
					// check if group header necessary
					if (groupTitle == null) {
						// get group title
						groupTitle = getString(StringRes.page_public_transport);
						
						// add group header
						items.add(new HeaderItem(inflater, groupTitle, TrafficViewType.TRAFFIC_HEAD_ITEM.ordinal(), false));
					}
					
					// add item
					items.add(new PublicTransportItem(inflater, new PublicTransportDataObject(data), firstOnList));
					
					// only the first item is marked
					firstOnList = false;
				}
	        	else {
	        		// wrap data
					TrafficDataObject trafficData = new TrafficDataObject(data);

					// check if title item necessary
					if (firstOnList && ActivityChecker.isTablet(getActivity())) {
						// add title item
						items.add(new SpeedCameraItem(inflater, trafficTitle));
						
						// only once
						firstOnList = false;
	        		}

					// check if group header necessary
					if (!trafficData.getK2().equals(groupTitle)) {
						// update current group title
						groupTitle = trafficData.getK2();
						
						// add group header
						items.add(new HeaderItem(inflater, groupTitle, TrafficViewType.TRAFFIC_HEAD_ITEM.ordinal(), false));
					}

					// add item
					items.add(new TrafficItem(inflater, trafficData));
	        	}
			}
			
			// update the adapter
			adapter.notifyDataSetChanged();
	    }

	    /**
	     * The argument key must match the one onCreate reads back.
	     */
	    public static Fragment newInstance(int pageId) {
	        Fragment fragment = new TrafficListFragment();

	        Bundle args = new Bundle();
	        args.putInt("trafficListPageId", pageId);

	        fragment.setArguments(args);
	        return(fragment);
	    }
	}
	
    /**
     * Pager position n shows the page for titleIds.get(n), and the title resource id is passed in
     * as that page's pageId.
     */
    public class TrafficPagerAdapter extends FragmentPagerAdapter {
        public TrafficPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getCount() {
            return(titleIds.size());
        }
        
        @Override
        public Fragment getItem(int position) {
			return TrafficListFragment.newInstance(titleIds.get(position));
        }
    }

    /**
     * String resource ids of the pages. Their order sets both the tab order and the pager
     * positions.
     */
    public List<Integer> titleIds = null;
	public boolean firstLoad = true;
	public ViewPager viewPager = null;
	public ImageView[] icons = null;
	public TextView[] titles = null;
	public int currentPage = 0;
	
	/**
	 * Finds the page only if the pager adapter tags its fragments as "android:switcher:<pager
	 * id>:<position>". Otherwise, or before the page is created, this returns null.
	 */
	public final Fragment getCurrentFragment() {
		// get child fragment manager
    	FragmentManager fragmentManager = getChildFragmentManager();

    	// return current fragment
    	return fragmentManager.findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + currentPage);
	}
	
	/**
	 * Only the visible tabs get a click listener and an Integer tag (their index), so the tag is
	 * never null here.
	 */
	@Override
	public void onClick(View view) {
		// get selected page
		int selectedPage = ((Integer) view.getTag()).intValue();

		// display selected page
		selectPage(selectedPage);
		
		// update view pager
		viewPager.setCurrentItem(selectedPage);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// init
		currentPage = 0;
    	// onCreateView and selectPage assume this list is non-null.
    	titleIds = BuildFlavor.getTrafficPages();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// inflate view
        View view = inflater.inflate(LayoutRes.fragment_traffic, container, false);
        // init pager
        viewPager = (ViewPager) view.findViewById(IdRes.fragment_traffic_viewpager);
        viewPager.setAdapter(new TrafficPagerAdapter(getChildFragmentManager()));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int page) {
				// this is called when a page becomes displayed
				TrafficFragment.this.selectPage(page);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

        // set images
        icons    = new ImageView[4];
        icons[0] = (ImageView) view.findViewById(IdRes.fragment_traffic_tab_0_image);
        icons[1] = (ImageView) view.findViewById(IdRes.fragment_traffic_tab_1_image);
        icons[2] = (ImageView) view.findViewById(IdRes.fragment_traffic_tab_2_image);
        icons[3] = (ImageView) view.findViewById(IdRes.fragment_traffic_tab_3_image);

        // set tab titles
        titles    = new TextView[4];
        titles[0] = (TextView) view.findViewById(IdRes.fragment_traffic_tab_0_title);
        titles[1] = (TextView) view.findViewById(IdRes.fragment_traffic_tab_1_title);
        titles[2] = (TextView) view.findViewById(IdRes.fragment_traffic_tab_2_title);
        titles[3] = (TextView) view.findViewById(IdRes.fragment_traffic_tab_3_title);

        // hide unused tabs together with the view in front of each title
        for (int i = titles.length; i > titleIds.size(); i--) {
        	((View) icons[i-1].getParent()).setVisibility(View.GONE);
        	titles[i-1].setVisibility(View.GONE);
        	ViewGroup parent = (ViewGroup) view.findViewById(IdRes.fragment_traffic_tabs);
			// Requires each title to be a direct child of the tabs container with a sibling
			// directly in front of it.
			parent.getChildAt(parent.indexOfChild(titles[i-1]) - 1).setVisibility(View.GONE);
        }
        
        // calculate total weight
        int tabCount = Math.min(titles.length, titleIds.size());
        // The sum runs over all titleIds, so the weights of the shown tabs add up to 1 only when
        // there are at most four pages. For example, title lengths 6, 11 and 7 give a total of 24
        // and weights 0.25, 0.458 and 0.292.
        float totalWeight = 0;
        for (Integer titleId : titleIds) {
			totalWeight += getString(titleId.intValue()).length();
		}
        
    	for (int currentTabIndex = 0; currentTabIndex < tabCount; currentTabIndex++) {
    		titles[currentTabIndex].setText(getString(titleIds.get(currentTabIndex)).toUpperCase());
    		titles[currentTabIndex].setOnClickListener(this);
    		titles[currentTabIndex].setTag(Integer.valueOf(currentTabIndex));
    		
    		float currentTabWeight = getString(titleIds.get(currentTabIndex)).length() / totalWeight;
    		
    		((LinearLayout.LayoutParams) titles[currentTabIndex].getLayoutParams()).weight = currentTabWeight;
    		
    		((LinearLayout.LayoutParams) ((RelativeLayout) icons[currentTabIndex].getParent()).getLayoutParams()).weight = currentTabWeight;
		}

    	// select first if first load or current page zero
    	if (firstLoad || currentPage == 0) {
    		// remove first load flag
    		firstLoad = false;

    		// select first tab
    		selectPage(0);
    	}

        return(view);
	}

	@Override
	public void onPause() {
		// call super
		super.onPause();
	}
	
	@Override
	public void onResume() {
		// call super
		super.onResume();
	}
	
	@Override
	public void onStart() {
		// call super
		super.onStart();
	}

	/**
	 * page is a tab index, not a title id. All four slots are restyled, and an index outside 0..3
	 * leaves every tab unselected. The view is tracked only for an index that has a page.
	 */
	public final void selectPage(int page) {
    	for (int counter = 0; counter < titles.length; counter++) {
    		icons[counter].setVisibility(counter == page ? View.VISIBLE : View.GONE);
    		titles[counter].setTextAppearance(getActivity(), counter == page ? TextAppearanceRes.WhiteItem : TextAppearanceRes.GrayItem);
    		titles[counter].setBackgroundResource(counter == page ? SelectorDrawables.tab_selected : SelectorDrawables.tab_unselected);
		}
    	
    	// track view
    	if (page >= 0 && page < titleIds.size()) {
    		Application.getTrackingHelper().trackView("Verkehr", "Verkehr::" + getString(titleIds.get(page)));
    	}
    	
    	// scroll current list back to top
    	Fragment current = getCurrentFragment();
    	if (current != null && current instanceof TrafficListFragment) {
    		TrafficListFragment traffic = (TrafficListFragment) current;
    		// A page whose view is not created yet has no ListView to scroll.
    		if (traffic.getView() != null) {
    			traffic.getListView().smoothScrollToPosition(0);
    		}
    	}

    	// store current page
		currentPage = page;
	}
}
