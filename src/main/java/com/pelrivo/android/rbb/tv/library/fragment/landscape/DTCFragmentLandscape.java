package com.pelrivo.android.rbb.tv.library.fragment.landscape;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityChecker;
import unnamed.BaseFragment;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.DtcFirstListItem;
import unnamed.DtcLastListItem;
import unnamed.DtcPairListItem;
import unnamed.FileListAdapter;
import unnamed.ListItem;
import unnamed.ListItemSelector;
import unnamed.StringRes;
import unnamed.Tracker;

/**
 * Base landscape list that loads the DTCDataObjects of one category and lays them out as a first
 * item followed by pairs.
 */
public class DTCFragmentLandscape extends BaseFragment implements DataSource2.DataListener<DTCDataObject>, ListItemSelector.OnItemSelectedListener {

	public LayoutInflater inflater;
	public static final String TAG = "DTCFragmentLandscape";
	public String category = null;
	public FileListAdapter adapter = null;
	public List<ListItem> adapterItems = null;
	public List<DTCDataObject> dataObjects = null;

	@Override
	public void onItemSelected(String param1) {
		// The category is set only once. Later calls are ignored.
		if (category == null) {
			category = param1;
			if (getView() != null) {
				// Cached objects are loaded and shown first, then the listener is registered for
				// updates.
				dataObjects = Application.getDataManager().getObjects(category, DTCDataObject.class);
				refresh(null, true);
				Application.getDataManager().addListener(this, category, true);
				Tracker tracker;
				String screenName;
				String screenIndex;
				// Only these four categories send a screen view. Any other category sends none.
				if (category.equals("dtc_start")) {
					tracker = Application.getTrackingHelper();
					screenName = "Startseite";
					screenIndex = "Startseite_index";
					tracker.trackScreen(screenName, screenIndex);
				} else if (category.equals("news")) {
					tracker = Application.getTrackingHelper();
					screenName = "Nachrichten";
					screenIndex = "Nachrichten_index";
					tracker.trackScreen(screenName, screenIndex);
				} else if (category.equals("dtc_landschleicher")) {
					tracker = Application.getTrackingHelper();
					screenName = "Landschleicher";
					screenIndex = "Landschleicher_index";
					tracker.trackScreen(screenName, screenIndex);
				} else if (category.equals("dtc_ausflugstipps")) {
					tracker = Application.getTrackingHelper();
					screenName = "Ausflugstipps";
					screenIndex = "Ausflugstipps_index";
					tracker.trackScreen(screenName, screenIndex);
				}
			}
		}
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		dataObjects.size();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapterItems = new ArrayList<ListItem>();
		adapter = new FileListAdapter(3, adapterItems);
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View root = super.onCreateView(inflater, container, savedInstanceState);
		if (category != null) {
			dataObjects = Application.getDataManager().getObjects(category, DTCDataObject.class);
		}
		return root;
	}

	@Override
	public void onPause() {
		// The listener is removed on pause and added again on resume, so no updates arrive while
		// the fragment is paused.
		super.onPause();
		if (category != null) {
			Application.getDataManager().removeListener(this, category);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (category != null) {
			// Each resume tracks the screen again, so every return to the fragment counts as a
			// view.
			Application.getDataManager().addListener(this, category, true);
			Tracker tracker;
			String screenName;
			String screenIndex;
			if (category.equals("dtc_start")) {
				tracker = Application.getTrackingHelper();
				screenName = "Startseite";
				screenIndex = "Startseite_index";
				tracker.trackScreen(screenName, screenIndex);
			} else if (category.equals("news")) {
				tracker = Application.getTrackingHelper();
				screenName = "Nachrichten";
				screenIndex = "Nachrichten_index";
				tracker.trackScreen(screenName, screenIndex);
			} else if (category.equals("dtc_landschleicher")) {
				tracker = Application.getTrackingHelper();
				screenName = "Landschleicher";
				screenIndex = "Landschleicher_index";
				tracker.trackScreen(screenName, screenIndex);
			} else if (category.equals("dtc_ausflugstipps")) {
				tracker = Application.getTrackingHelper();
				screenName = "Ausflugstipps";
				screenIndex = "Ausflugstipps_index";
				tracker.trackScreen(screenName, screenIndex);
			}
		}
	}

	@Override
	public void onDataRefresh(String param1, final DataResult<DTCDataObject> result) {
		if (getActivity() != null) {
			// Data callbacks may arrive off the UI thread, so list work is posted to it. Without
			// an activity the update is dropped.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The view may already be destroyed by the time the runnable runs.
					if (getView() == null) {
						Log.d(TAG, "return in onDataRefresh as view is destroyed");
						return;
					}
					// Only NEW results rebuild the list.
					if (DataResult.Status.NEW.equals(result.getStatus())) {
						refresh(result, true);
					}
				}
			});

		}
	}

	@Override
	public void onViewCreated(View view, Bundle paramBundle) {
		super.onViewCreated(view, paramBundle);
		// A transparent 10dp divider leaves spacing between rows.
		getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
		getListView().setDividerHeight(ActivityChecker.dpToPx(inflater.getContext(), 10.0F));
		// Fills the list from the objects loaded in onCreateView, if any.
		refresh(null, true);
	}

	/**
	 * Items are rebuilt when useCache is false, when none exist yet, or when the result is NEW.
	 * The objects are read again only when useCache is true and the data is NEW. Otherwise the
	 * current dataObjects are used as they are.
	 */
	public void refresh(DataResult<DTCDataObject> dataObjectsResult, boolean useCache) {
		if ((dataObjectsResult == null && (dataObjects == null || dataObjects.isEmpty()))) {
			setEmptyText(getString(StringRes.noData));
			setListShown(false);
			return;
		}
		setListShown(true);
		int newData = dataObjectsResult != null && DataResult.Status.NEW.equals(dataObjectsResult.getStatus()) ? 1 : 0;
		if (useCache == false || adapterItems.isEmpty() || newData != 0) {
			if (useCache != false && newData != 0) {
				dataObjects = Application.getDataManager().getObjects(category, DTCDataObject.class);
			}
			adapterItems.clear();
			if (dataObjects != null) {
				boolean first = true;
				DTCDataObject lastProcessed = null;
				String n = Integer.toString(dataObjects.size());
				Log.d("whatever", "whatever " + n);
				int size = dataObjects.size();
				// first object on its own, the rest in pairs; an unpaired last object is shown alone
				for (DTCDataObject dataObject : dataObjects) {
					size--;
					if (first) {
						adapterItems.add(new DtcFirstListItem(getActivity(), inflater, dataObject));
						first = false;
					} else {
						if (lastProcessed != null) {
							adapterItems.add(new DtcPairListItem(getActivity(), inflater, lastProcessed, dataObject));
							lastProcessed = null;
						} else {
							// size is the number of objects after this one. For example, 4 objects
							// give first, pair(2,3), last(4), while 3 objects give first,
							// pair(2,3).
							if (size == 0) {
								Log.d("the last?", "the last?");
								adapterItems.add(new DtcLastListItem(getActivity(), inflater, dataObject, dataObject));
							}
							lastProcessed = dataObject;
						}
					}
				}
			} else {
				setEmptyText(getString(StringRes.noData));
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lets a subclass place the base list in its own layout. It also stores the inflater that
	 * refresh uses for items.
	 */
	public View createBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
