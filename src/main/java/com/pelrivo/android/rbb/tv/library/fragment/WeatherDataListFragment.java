package com.pelrivo.android.rbb.tv.library.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.WeatherBioDataObject;
import com.pelrivo.android.rbb.tv.library.data.WeatherTemperatureDataObject;
import com.pelrivo.android.rbb.tv.library.data.WeatherTextDataObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityChecker;
import unnamed.BaseFragment;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.FileListAdapter;
import unnamed.HeaderItem;
import unnamed.ListItem;
import unnamed.SelectorDrawables;
import unnamed.StringRes;
import unnamed.TabsAndDetailsManager;
import unnamed.TextAppearanceRes;
import unnamed.WeatherNoticeItem;
import unnamed.WeatherTemperatureItem;
import unnamed.WeatherTextItem;
import unnamed.WeatherViewType;

/**
 * Shows the weather in one of two modes. Bio mode shows the "weather_bio" list. Standard mode
 * shows the today and five-day texts plus the temperature rows. The mode is set through
 * receiveDetailData.
 */
public class WeatherDataListFragment extends BaseFragment implements TabsAndDetailsManager.DetailDataListener, View.OnClickListener {
    public static final String TAG = WeatherDataListFragment.class.getSimpleName();

	/**
	 * Layout height, listener registration and item building all read this flag. It must be set
	 * before onCreateView and must not change between onResume and onPause, because onPause
	 * removes the listeners that match its current value.
	 */
	public boolean bioMode = false;
    public LayoutInflater inflater;
    public FileListAdapter adapter = null;
	public List<ListItem> items = null;
    public WeatherTemperatureDataListener temperatureListener = null;
    public WeatherTextDataListener textListener = null;
    public WeatherBioDataListener bioListener = null;
	public TextView actionButton = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		items = new ArrayList<ListItem>();
		// buildItems clears and refills this same list in place and then notifies the adapter.
		adapter = new FileListAdapter(4, items);
		setListAdapter(adapter);

		// Created once, so the instances passed to addListener are the same ones later passed to
		// removeListener.
		bioListener = new WeatherBioDataListener();
		temperatureListener = new WeatherTemperatureDataListener();
		textListener = new WeatherTextDataListener();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// remember inflater
		this.inflater = inflater;
		
		// Wraps the list and a 37dp action button pinned to the bottom. On tablets in bio mode
		// both the wrapper and the list only wrap their content.
		RelativeLayout layout = new RelativeLayout(getActivity());

		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ActivityChecker.isTablet(getActivity()) && bioMode ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT));

		// init action button
		actionButton = new TextView(inflater.getContext());

		// The list's ABOVE rule refers to this id, so no other view in this layout may use it.
		actionButton.setId(4223);
		actionButton.setTextAppearance(inflater.getContext(), TextAppearanceRes.Station);

		actionButton.setBackgroundColor(getResources().getColor(SelectorDrawables.tab_selected));
		actionButton.setText(getString(StringRes.general_abort));
		actionButton.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// The right padding is 20dp on tablets and 10dp otherwise.
		actionButton.setPadding(0, 0, ActivityChecker.dpToPx(inflater.getContext(), ActivityChecker.isTablet(getActivity()) ? 20 : 10), 0);
		layout.addView(actionButton, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ActivityChecker.dpToPx(inflater.getContext(), 37)));

		RelativeLayout.LayoutParams lineRelative = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
		lineRelative.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		// register click event listener
		actionButton.setOnClickListener(this);

        // inflate view
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		view.setBackgroundColor(Color.WHITE);

		RelativeLayout.LayoutParams attachedParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ActivityChecker.isTablet(getActivity()) && bioMode ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT);

		attachedParams.addRule(RelativeLayout.ABOVE, actionButton.getId());
		// ALIGN_PARENT_TOP is a boolean rule and any non-zero value turns it on, so the list runs
		// from the top down to the button.
		attachedParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, actionButton.getId());

		layout.addView(view, attachedParams);

        return(layout);
    }

	@Override
	public void onPause() {
		super.onPause();
		
    	// stop data refresh
		if (bioMode) {
			Application.getDataManager().removeListener(bioListener, "weather_bio");
		}
		else {
			Application.getDataManager().removeListener(temperatureListener, "weather_temperature");
			Application.getDataManager().removeListener(textListener, "weather_text");
		}
	}

    @Override
	public void onResume() {
		super.onResume();
		
    	// start data refresh
		if (bioMode) {
			Application.getDataManager().addListener(bioListener, "weather_bio", true);
		}
		else {
			Application.getDataManager().addListener(temperatureListener, "weather_temperature", true);
			Application.getDataManager().addListener(textListener, "weather_text", true);
		}
    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// build items
		buildItems();
	}

	/**
	 * Only sets the flag. Nothing is rebuilt and no listeners are re-registered here, so the call
	 * must come before the view is created and the fragment is resumed.
	 */
	@Override
	public void receiveDetailData(DataObject data) {
    	//  check if bio entry not null
    	//  Note: not null means bio mode
    	if (data != null) {
    		bioMode = true;
    		return;
    	}
    	
    	// set flag
    	bioMode = false;
    }
    
    /**
     * The three listeners all ignore the result and rebuild the whole list from the data manager.
     * The view check covers a callback that arrives after the view is gone.
     */
    public class WeatherBioDataListener implements DataSource2.DataListener<WeatherBioDataObject> {
    	@Override
		public void onDataRefresh(String listId, final DataResult<WeatherBioDataObject> result) {
    		// refresh list on ui thread; a late callback after detach is dropped
			if (getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// check if view present
					if (getView() == null) {
						// log
						Log.d(TAG, "return in onDataRefresh as view is destroyed");
						
						// leave early, nothing to do
						return;
					}
					
					// refresh item list
					buildItems();
				}
			});
		}
    }
    
    public class WeatherTemperatureDataListener implements DataSource2.DataListener<WeatherTemperatureDataObject> {
		@Override
		public void onDataRefresh(String listId, final DataResult<WeatherTemperatureDataObject> result) {
    		// refresh list on ui thread; a late callback after detach is dropped
			if (getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// check if view present
					if (getView() == null) {
						// log
						Log.d(TAG, "return in onDataRefresh as view is destroyed");
						
						// leave early, nothing to do
						return;
					}
					
					// refresh item list
					buildItems();
				}
			});
		}
    }
    
    public class WeatherTextDataListener implements DataSource2.DataListener<WeatherTextDataObject> {
		@Override
		public void onDataRefresh(String listId, final DataResult<WeatherTextDataObject> result) {
    		// refresh list on ui thread; a late callback after detach is dropped
			if (getActivity() == null) return;
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// check if view present
					if (getView() == null) {
						// log
						Log.d(TAG, "return in onDataRefresh as view is destroyed");
						
						// leave early, nothing to do
						return;
					}
					
					// refresh item list
					buildItems();
				}
			});
		}
    }

	public final void buildItems() {
		// clear items
		items.clear();
		
	    // check if bio entry
		if (bioMode) {
			// fetch data
			List<WeatherBioDataObject> bioList = Application.getDataManager().getData("weather_bio", WeatherBioDataObject.class);
			
	    	// check if entries present
			if (bioList == null) {
				// show text
				setEmptyText(getString(StringRes.general_no_data));
				adapter.notifyDataSetChanged();
			}
			else {
		    	// check if notice item necessary
				if (ActivityChecker.isTablet(getActivity())) {
			    	// add notice item
					items.add(new WeatherNoticeItem(inflater, getString(StringRes.weather_notice_bio)));
				}
				
				// add header
				items.add(new HeaderItem(inflater, getString(StringRes.weather_header_bio), WeatherViewType.HEADER_ITEM.ordinal(), false));
				
		    	// fetch each entry
				for (WeatherBioDataObject bioObject : bioList) {
			    	// add weather item
					items.add(new WeatherTextItem(inflater, getString(StringRes.weather_notice_bio), bioObject.getDescription()));
				}
						
				// refresh data
				adapter.notifyDataSetChanged();
			}
		}
	    // must be a standard weather view
		else {
			// fetch data
			List<WeatherTextDataObject> textList = Application.getDataManager().getData("weather_text", WeatherTextDataObject.class);
			// Always the same fixed station rows, in their sort order.
			List<WeatherTemperatureDataObject> temperatureList = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='weather' AND subtyp='temp' AND k1 = 'Berlin' AND k2='Tempelhof' ORDER BY sort", WeatherTemperatureDataObject.class);
			
			// fetch each entry
			WeatherTextDataObject weatherToday = null;
			WeatherTextDataObject weatherFiveDays = null;
			
			String todayLabel = getString(StringRes.weather_header_today);
			String fiveDaysLabel = getString(StringRes.weather_header_five_days);
			
			// Entries are matched by K1 against the localized header strings. If several entries
			// match, the last one wins, and entries matching neither are dropped.
			for (WeatherTextDataObject weatherTextDataObject : textList) {
				// take care of header
				if (todayLabel.equals(weatherTextDataObject.getK1())) {
					// remember data
					weatherToday = weatherTextDataObject;
				}
				else if (fiveDaysLabel.equals(weatherTextDataObject.getK1())) {
					// remember data
					weatherFiveDays = weatherTextDataObject;
				}
			}

	    	// check if notice item necessary
			if (ActivityChecker.isTablet(getActivity())) {
		    	// add notice item
				items.add(new WeatherNoticeItem(inflater, getString(StringRes.weather_notice_brandenburg)));
			}
			
			// add weather today item
			if (weatherToday != null) {
		    	// add header item
				items.add(new HeaderItem(inflater, todayLabel, WeatherViewType.HEADER_ITEM.ordinal(), false));

				// add weather item
				items.add(new WeatherTextItem(inflater, null, weatherToday.getDescription()));
			}

			// add weather five days item
			if (weatherFiveDays != null) {
		    	// add header item
				items.add(new HeaderItem(inflater, fiveDaysLabel, WeatherViewType.HEADER_ITEM.ordinal(), false));
				
				// add weather item
				items.add(new WeatherTextItem(inflater, null, weatherFiveDays.getDescription()));
			}

			// check if entries present
			if (temperatureList != null && !temperatureList.isEmpty()) {
		    	// add header
				items.add(new HeaderItem(inflater, getString(StringRes.weather_header_next_days), WeatherViewType.HEADER_ITEM.ordinal(), false));
				
		    	// fetch each entry
				for (WeatherTemperatureDataObject weatherTemperatureDataObject : temperatureList) {
			    	// add weather item
					items.add(new WeatherTemperatureItem(inflater, weatherTemperatureDataObject));
				}
			}

			// refresh data
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Requires the fragment to be hosted by MainActivity.
	 */
	@Override
	public void onClick(View view) {
		// check clicked view
		if (view == actionButton) {
			// pop the tab stack
			((MainActivity) getActivity()).popTabStack();
		}
	}
}
