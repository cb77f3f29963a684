/*
 * Shows one category's entries one sort group at a time, with previous and next buttons stepping
 * through the distinct sort values and a header showing that group's date. Selecting a category
 * loads the sort values. Refresh then picks the group at sortIndex, and showDate queries that
 * group's rows into the inherited dataObjects before the base class builds the list. sortList and
 * sortIndex are shared by the methods here; sortIndex stays -1 until loadSorts finds at least one
 * group.
 */
package com.pelrivo.android.rbb.tv.library.fragment.landscape;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import unnamed.DataResult;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.StringUtils;
import unnamed.StringRes;

public class DTCDTFragmentLandscape extends DTCFragmentLandscape implements View.OnClickListener {

	public static final String TAG = "DTCDTFragmentLandscape";
	public TextView dateView;
	/**
	 * Distinct sort values of the category in ascending order; null until loadSorts runs.
	 */
	public List<DataObject> sortList = null;
	/**
	 * Position in sortList of the group on screen; -1 means no group.
	 */
	public int sortIndex = -1;

	@Override
	public void onItemSelected(String dtcKey) {
		// Only the first selected key is taken; later selections are ignored once category is set.
		if (category == null) {
			category = dtcKey;
			if (getView() != null) {
				loadSorts();
				refresh(null, false);
				Application.getDataManager().addListener(this, category, true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Highest valid index: with three sort values count is 2, so sortIndex moves between 0 and
		// 2; with no list it is 0.
		int count = sortList == null ? 0 : sortList.size() - 1;
		if (v.getId() == IdRes.btnPrevious) {
			if (sortIndex > 0) {
				sortIndex--;
				refresh(null, false);
			}
		} else if (v.getId() == IdRes.btnNext) {
			if (sortIndex < count) {
				sortIndex++;
				refresh(null, false);
			}
		}
		// The buttons are updated even when the index did not move, so a click at either end still
		// hides the button for that end.
		updateNavButtons(count);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout root = (RelativeLayout) inflater.inflate(LayoutRes.dtcDtFragment, container, false);
		dateView = (TextView) root.findViewById(IdRes.dateText);
		// The base class's list view is added below the header of this fragment's own layout, so
		// the inherited list handling works inside it.
		View list = super.createBaseView(inflater, container, savedInstanceState);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW, IdRes.header);
		root.addView(list, lp);
		root.findViewById(IdRes.btnPrevious).setOnClickListener(this);
		root.findViewById(IdRes.btnNext).setOnClickListener(this);
		return root;
	}

	@Override
	public void refresh(DataResult<DTCDataObject> dataObjectsResult, boolean useCache) {
		if ((dataObjectsResult == null && (sortList == null || sortList.isEmpty()))) {
			setListShown(false);
			return;
		}
		setListShown(true);
		// A NEW result means stored data changed, so the sort groups are read again and sortIndex
		// moves back to the last group.
		boolean newData = dataObjectsResult != null && DataResult.Status.NEW.equals(dataObjectsResult.getStatus());
		if (newData) {
			loadSorts();
		}
		if (sortIndex == -1) {
			setEmptyText(getString(StringRes.noData));
		} else {
			showDate(dataObjectsResult);
		}
	}

	public final void showDate(DataResult<DTCDataObject> dataObjectsResult) {
		String sort = sortList.get(sortIndex).getValue("sort");
		Object sortDate = sort;
		// Replaces the inherited rows with only this category's rows for the selected sort value,
		// ordered by i1.
		dataObjects = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='" + escapeSql(category) + "' AND sort='" + escapeSql(sort) + "' ORDER BY i1", DTCDataObject.class);
		if (StringUtils.isEmpty(sort)) {
			return;
		}
		try {
			// The sort value is read as seconds, and appending three zeros makes milliseconds for
			// the date format; for example "1234" becomes 1234000. A non-numeric value falls back
			// to 0.
			sortDate = Long.valueOf(sort + "000");
		} catch (NumberFormatException e) {
			Log.w(TAG, "gut date with wrong timestamp: " + sort + " => fallback to 0");
			sortDate = 0L;
		}
		dateView.setText(new SimpleDateFormat("E dd.MM.yyyy", Locale.getDefault()).format(sortDate));
		ListView list = getListView();
		if (list != null) {
			list.smoothScrollToPosition(0);
		}

		if (category.equals("dtc_shows")) {
			Application.getTrackingHelper().trackScreen(
				"Sendungen",
				new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault()).format(sortDate));
		}
		// Passing useCache false makes the base class rebuild from the per-group rows just queried
		// instead of reloading the whole category.
		super.refresh(dataObjectsResult, false);
	}

	public final void loadSorts() {
		sortList = Application.getDataManager().query("db", "SELECT DISTINCT sort FROM data WHERE typ='" + escapeSql(category) + "' ORDER BY sort", DataObject.class);
		if (sortList != null) {
			// Groups come back in ascending order, so this starts on the highest sort value. An
			// empty result gives -1, which refresh answers with the empty text.
			sortIndex = sortList.size() - 1;
		}
		updateNavButtons(sortIndex);
	}

	/**
	 * count is the index at which the next button hides; the previous button hides at index 0.
	 */
	public final void updateNavButtons(int count) {
		if (getView() != null) {
			getView().findViewById(IdRes.btnPrevious).setVisibility(sortIndex == 0 ? View.GONE : View.VISIBLE);
			getView().findViewById(IdRes.btnNext).setVisibility(sortIndex == count ? View.GONE : View.VISIBLE);
		}
	}

	// doubles single quotes so a value cannot end the SQL string literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
