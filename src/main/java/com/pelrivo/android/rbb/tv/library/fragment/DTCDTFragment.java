package com.pelrivo.android.rbb.tv.library.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * A fragment containing a simple view.
 */
public class DTCDTFragment extends DTCFragment implements View.OnClickListener {

    /**
     * List of one category that pages through its distinct "sort" values, one date at a time, with
     * prev/next buttons below the list.
     */
    public static final String LOG_TAG = DTCDTFragment.class.getSimpleName();

    /* current data */
    public List<DataObject> sortList = null;
    /**
     * -1 while no sort values are found; otherwise it indexes sortList and starts at the last,
     * newest value.
     */
    public int currentIndex = -1;

    /** refs to views */
    public TextView dateView;
    
    @Override
    public void onItemSelected(String dtcKey) {
        // Only the first selection sets the category; later calls are ignored.
        if (category == null) {
            category = dtcKey;

            if (getView() != null) {
                /* we are attached to activity */
                loadSortValues();

                refreshItems(null, false); // immer neu

                // register for updates
                Application.getDataManager().addListener(this, category, true);
            }
        }
    }

    /**
     * Handle click events
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();

        int maxIndex = 0;
        if (sortList != null) {
            maxIndex = sortList.size() - 1;
        }

        if (id == IdRes.dtc_sort_prev && currentIndex > 0) {
            currentIndex--;
            refreshItems(null, false); // immer neu
        } else if (id == IdRes.dtc_sort_next && currentIndex < maxIndex) {
            currentIndex++;
            refreshItems(null, false); // immer neu
        }

        updateNavButtons(maxIndex);
    }


    /**
     * Init the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout view  = (RelativeLayout) inflater.inflate(LayoutRes.fragment_dtc_dt, container, false);
        view.setBackgroundColor(Color.WHITE);

        dateView = (TextView) view.findViewById(IdRes.dtc_sort_date);

        // The list comes from the parent's createContentView, which also stores the inflater that
        // the list rows need.
        View content_view = super.createContentView(inflater, container, savedInstanceState);

        /* Positionieren */
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);

        /* der content liegt über die sort buttons, muss darüber */
        lp.addRule(RelativeLayout.ABOVE, IdRes.dtc_sort_bar);

        // The ABOVE rule keeps the list from covering the sort bar.
        view.addView(content_view, lp);

        // init listeners
        view.findViewById(IdRes.dtc_sort_prev).setOnClickListener(this);
        view.findViewById(IdRes.dtc_sort_next).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSortValues();
    }

    @Override
    public void refreshItems(final DataResult<DTCDataObject> result, boolean data_only) {

        // With no update and no sort values the list stays hidden; this is the normal state before
        // a category is chosen.
        if (result == null && (sortList == null || sortList.isEmpty())) {
            /* nothing to do as done on init or data was deleted */
            setListShown(false);
            return;
        } else {
            setListShown(true);
        }

        final boolean is_new = result != null && DataResult.Status.NEW.equals(result.getStatus());

        /* reload if data is new */
        if(is_new) {
            // Reloading resets currentIndex to the last value, so every NEW update jumps back to
            // the newest date.
            loadSortValues();
        }

        if (currentIndex == -1) {
            /* no data show */
            setEmptyText(getString(StringRes.no_data));
        } else {
            /* we have data to show */
            loadItemsForSort(result);
        }

    }

    /**
     * load items for current index
     */
    public final void loadItemsForSort(DataResult<DTCDataObject> result){
        // Requires 0 <= currentIndex < sortList.size().
        DataObject mainItem = sortList.get(currentIndex);
        String dateTime = mainItem.getValue("sort");

            // Single quotes are doubled so the values stay inside the SQL string literals; rows
            // come back ordered by i1 and are loaded even when the timestamp below is empty.
            dataObjects = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='" + String.valueOf(category).replace("'", "''") + "' AND sort='" + String.valueOf(dateTime).replace("'", "''") + "' ORDER BY i1", DTCDataObject.class);

        if (StringUtils.isEmpty(dateTime)) {
            /* beende, da kein timestamp */
            return;
        }

        /* Update title date */
        // Format: Fr. 31.12.2015
        long timestamp = 0;
        try {
            // "sort" holds seconds, and appending "000" turns them into milliseconds, e.g.
            // "1451516400" becomes 1451516400000; if parsing fails, the value stays 0 and the date
            // shown is the epoch.
            timestamp = Long.valueOf(dateTime+"000");
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "gut date with wrong timestamp: "+dateTime+" => fallback to 0");
        }
        dateView.setText(new SimpleDateFormat("E dd.MM.yyyy", Locale.getDefault()).format(timestamp));

		/* scroll auf 0 und inhalt updaten */
        if (getListView() != null) {
            // The list scrolls back to the top before its rows are replaced for the new date.
            getListView().smoothScrollToPosition(0);
        }

        /* Datenansicht updaten */
        super.refreshItems(result, false);

        // track the shown day
        if (category.equals("dtc_shows")) {
            // Only "dtc_shows" tracks each day it shows, with the full weekday name in the page
            // name.
            Application.getTrackingHelper().trackPage("Sendungen", new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault()).format(timestamp));
        }
    }

    /**
     * load all sort values for current category
     */
    public final void loadSortValues(){
        // Distinct values in ascending order, so the last index is the highest sort value.
        sortList = Application.getDataManager().query("db", "SELECT DISTINCT sort FROM data WHERE typ='" + String.valueOf(category).replace("'", "''") + "' ORDER BY sort", DataObject.class);
        // If no values are found, currentIndex becomes -1 and the empty text is shown.
        if (sortList != null) {
                /* standardmäßig letzten wert */
            currentIndex = sortList.size() - 1;
        }
        updateNavButtons(currentIndex);
    }

    /**
     * Prev is hidden at index 0 and next when currentIndex equals the argument; INVISIBLE keeps
     * the bar's layout stable.
     */
    public final void updateNavButtons(int maxIndex){
        if (getView() != null) {
            getView().findViewById(IdRes.dtc_sort_prev).setVisibility(currentIndex == 0 ? View.INVISIBLE : View.VISIBLE);
            getView().findViewById(IdRes.dtc_sort_next).setVisibility(currentIndex == maxIndex ? View.INVISIBLE : View.VISIBLE);
        }
    }
}
