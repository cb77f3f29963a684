/*
 * Lists the data objects of one category chosen by key, laying them out as a single lead item
 * followed by items holding two objects each. The key arrives once through onItemSelected. After
 * that the fragment loads the category from the data manager, listens for changes while resumed,
 * and records a screen view for four known keys. Change notices arrive through onDataRefresh and
 * are posted to the UI thread, where refresh rebuilds adapterItems from dataObjects and notifies
 * the adapter.
 */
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

public class DTCFragmentLandscape extends BaseFragment implements DataSource2.DataListener<DTCDataObject>, ListItemSelector.OnItemSelectedListener {

	public LayoutInflater inflater;
	public static final String TAG = "DTCFragmentLandscape";
	/**
	 * Key of the shown category; stays null until the first onItemSelected, and each load and
	 * listener registration is skipped while it is null.
	 */
	public String category = null;
	public FileListAdapter adapter = null;
	public List<ListItem> adapterItems = null;
	/**
	 * Rows the list is built from; refresh reads it, and subclasses may replace it before calling
	 * refresh.
	 */
	public List<DTCDataObject> dataObjects = null;

	@Override
	public void onItemSelected(String dtcKey) {
		if (category == null) {
			category = dtcKey;
			// Without a view the data is not loaded here; onCreateView loads it once the view
			// exists if category is already set.
			if (getView() != null) {
				dataObjects = Application.getDataManager().getObjects(category, DTCDataObject.class);
				refresh(null, true);
				Application.getDataManager().addListener(this, category, true);
				if (category.equals("dtc_start")) {
					Application.getTrackingHelper().trackScreen("Startseite", "Startseite_index");
				} else if (category.equals("news")) {
					Application.getTrackingHelper().trackScreen("Nachrichten", "Nachrichten_index");
				} else if (category.equals("dtc_landschleicher")) {
					Application.getTrackingHelper().trackScreen("Landschleicher", "Landschleicher_index");
				} else if (category.equals("dtc_ausflugstipps")) {
					Application.getTrackingHelper().trackScreen("Ausflugstipps", "Ausflugstipps_index");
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
		// The adapter is given adapterItems, and refresh clears and refills that same list in
		// place before notifying it.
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
		// The listener is removed on pause and added again on resume, so no change notices are
		// handled while the fragment is in the background.
		super.onPause();
		if (category != null) {
			Application.getDataManager().removeListener(this, category);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (category != null) {
			Application.getDataManager().addListener(this, category, true);
			if (category.equals("dtc_start")) {
				Application.getTrackingHelper().trackScreen("Startseite", "Startseite_index");
			} else if (category.equals("news")) {
				Application.getTrackingHelper().trackScreen("Nachrichten", "Nachrichten_index");
			} else if (category.equals("dtc_landschleicher")) {
				Application.getTrackingHelper().trackScreen("Landschleicher", "Landschleicher_index");
			} else if (category.equals("dtc_ausflugstipps")) {
				Application.getTrackingHelper().trackScreen("Ausflugstipps", "Ausflugstipps_index");
			}
		}
	}

	@Override
	public void onDataRefresh(String name, final DataResult<DTCDataObject> result) {
		// A notice that arrives after the fragment left its activity is dropped; a view destroyed
		// before the posted task runs is checked again inside it.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getView() == null) {
						Log.d(TAG, "return in onDataRefresh as view is destroyed");
						return;
					}
					if (DataResult.Status.NEW.equals(result.getStatus())) {
						refresh(result, true);
					}
				}
			});

		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(getResources().getDrawable(android.R.color.transparent));
		// dpToPx reads the inflater's context, so inflater must have been set in onCreateView or
		// createBaseView before this runs.
		getListView().setDividerHeight(ActivityChecker.dpToPx(inflater.getContext(), 10.0F));
		refresh(null, true);
	}

	public void refresh(DataResult<DTCDataObject> dataObjectsResult, boolean useCache) {
		// No new result and no rows means there is nothing to show, so the empty text replaces the
		// list.
		if ((dataObjectsResult == null && (dataObjects == null || dataObjects.isEmpty()))) {
			setEmptyText(getString(StringRes.noData));
			setListShown(false);
			return;
		}
		setListShown(true);
		boolean newData = dataObjectsResult != null && DataResult.Status.NEW.equals(dataObjectsResult.getStatus());
		// With useCache true, an existing list is kept unless it is empty or a NEW result arrived;
		// with false the list is always rebuilt.
		if (!useCache || adapterItems.isEmpty() || newData) {
			// Only a cached refresh with new data re-reads the whole category; a non-cached call
			// builds from whatever dataObjects already holds.
			if (useCache && newData) {
				dataObjects = Application.getDataManager().getObjects(category, DTCDataObject.class);
			}
			adapterItems.clear();
			if (dataObjects != null) {
				boolean first = true;
				DTCDataObject lastProcessed = null;
				String n = Integer.toString(dataObjects.size());
				Log.d("whatever", "whatever " + n);
				// size counts the objects left after the current one, so it reaches 0 only on the
				// last; with four objects the first stands alone, the second and third pair, and
				// the fourth gets its own item.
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
	 * Lets a subclass build the base list view inside its own layout while still setting the
	 * inflater that the list items and divider use.
	 */
	public View createBaseView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
