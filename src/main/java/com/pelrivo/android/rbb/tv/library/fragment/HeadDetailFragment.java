/*
 * Shows one category as a series of pages keyed by distinct sort values, with prev and next
 * buttons to move between them. loadSortValues collects the sort values and selects the last one.
 * showCurrentSort then queries that page's rows in i1 order, fills the head area from the first
 * row, inflates a small row view for each further row, and prints the page date. Clicks on the
 * head area or on a row either play the row's video or open its HTML details through MainActivity.
 * NEW refreshes from the category listener reload the pages on the UI thread.
 */
package com.pelrivo.android.rbb.tv.library.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import unnamed.ActivityChecker;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.ListItemSelector;
import unnamed.StringUtils;

/**
 * A fragment containing a simple view.
 */
public class HeadDetailFragment extends Fragment implements DataSource2.DataListener<DTCDataObject>, ListItemSelector.OnItemSelectedListener, View.OnClickListener {

    public static final String LOG_TAG = HeadDetailFragment.class.getSimpleName();

    /* the category we are showing */
    public String category = null;
    /**
     * Kept from onCreateView for inflating the extra rows; while it is null those rows are
     * skipped.
     */
    public LayoutInflater inflater;

    /** refs to views */
    public LinearLayout itemContainer = null;
    public ImageView headImage;
    public ImageView playIcon;
    public TextView titleView;
    public TextView subtitleView;
    public TextView descriptionView;
    public TextView dateView;
    public ImageButton actionButton;

    /* list of sort items */
    public List<DataObject> sortList = null;
    /**
     * Rows of the page on screen, in i1 order. Index 0 feeds the head, and each row view is tagged
     * with its index into this list.
     */
    public List<DTCDataObject> items = null;
    /**
     * Index into sortList of the page on screen; it stays -1 until a non-empty sort list is
     * loaded.
     */
    public int currentIndex = -1;

    @Override
    public void onItemSelected(String dtcKey) {
        // Only the first key is taken. Without a view the key is just stored, and onCreateView and
        // onViewCreated later load and draw the pages.
        if (category == null) {
            category = dtcKey;

            if (getView() != null) {
                /* we are attached to activity */
                loadSortValues();
                refreshView(null);

                // register for updates
                Application.getDataManager().addListener(this, category, true);
            }
        }
    }

    /**
     * Show the data for current sort index
     */
    public final void showCurrentSort() {
        // Callers reach this only with currentIndex not -1 or after stepping inside sortList's
        // bounds, so the lookup stays in range.
        DataObject sortItem = sortList.get(currentIndex);
        String dateTime = sortItem.getValue("sort");

        // Single quotes are doubled so the category and the sort value stay inside their SQL
        // string literals.
        items = Application.getDataManager().query("db", "SELECT * FROM data WHERE typ='" + String.valueOf(category).replace("'", "''") + "' AND sort='" + String.valueOf(dateTime).replace("'", "''") + "' ORDER BY i1", DTCDataObject.class);

        // remove old item views
        itemContainer.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            DTCDataObject item = items.get(i);
            // The first row fills the fixed head views instead of a row view. Without an activity
            // it is skipped, and the head keeps the previous page's content.
            if (i == 0 && getActivity() != null) {
                /* config haupt item */
                Application.getInstance().getImageLoader().load(item.getPicUrl(getActivity())).into(headImage);

                playIcon.setVisibility(item.hasVideo() ? View.VISIBLE : View.GONE);
                // The head line falls back from the head text to the date, and is hidden when both
                // are missing.
                if (item.hasHead()) {
                    titleView.setText(item.getHead());
                    titleView.setVisibility(View.VISIBLE);
                } else if (StringUtils.isNotEmpty(item.getDate())) {
                    titleView.setText(item.getDate());
                    titleView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setVisibility(View.GONE);
                }

                subtitleView.setText(item.getTitle());
                descriptionView.setText(item.getDescription());

            } else {
                // A row needs both the inflater and the activity. If either is missing, the row is
                // left out, but the indexes of later rows in items stay correct.
                if (inflater == null || getActivity() == null) {
                    continue;
                }

                RelativeLayout layout = (RelativeLayout) inflater.inflate(LayoutRes.item_head_detail, itemContainer, false);
                ImageView imageView = (ImageView) layout.findViewById(IdRes.head_item_image);

                Application.getInstance().getImageLoader().load(item.getPicUrl(getActivity())).into(imageView);

                ((ImageView) layout.findViewById(IdRes.head_item_play)).setVisibility(item.hasVideo() ? View.VISIBLE : View.GONE);
                ((TextView) layout.findViewById(IdRes.head_item_title)).setText(item.getTitle());

                /* set index unter die relative layout */
                ((View) imageView.getParent()).setTag(i);

                /* set listener for play/open */
                imageView.setOnClickListener(this);
                // The image and the play icon share one listener. onClick reads the index from the
                // clicked view's parent, so the tag is found only where both sit in the image's
                // parent.
                layout.findViewById(IdRes.head_item_play).setOnClickListener(this);

                itemContainer.addView(layout);
            }
        }

        // This check comes after the rows are built. A page with an empty sort value therefore
        // still shows its rows but leaves the date view with its earlier text.
        if (StringUtils.isEmpty(dateTime)) {
            /* beende, da kein timestamp */
            return;
        }

        /* Update title date */
        // Format: Fr. 31.12.2015
        long timestamp = 0;
        try {
            // Sort values are read as seconds, and appending three zeros makes milliseconds:
            // 1451520000 becomes 1451520000000. Text that is not a number falls back to 0.
            timestamp = Long.valueOf(dateTime+"000");
        } catch (NumberFormatException e) {
            Log.w(LOG_TAG, "gut date with wrong timestamp: "+dateTime+" => fallback to 0");
        }
        dateView.setText(new SimpleDateFormat("E dd.MM.yyyy", Locale.getDefault()).format(timestamp));
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        DTCDataObject item = null;

        // For row clicks, the tag set in showCurrentSort gives the row index; a missing or
        // out-of-range index logs a warning and stops.
        if (id == IdRes.head_item_image || id == IdRes.head_item_play) {
            /* check for index */
            Integer i = (Integer) ((View) view.getParent()).getTag();
            if (i == null || i >= items.size()){
                Log.w(LOG_TAG, "can't determine data object for index: "+i+" ("+items.size()+")");
                return;
            } else {
                item = items.get(i);
            }
        }

        // fromStart decides between playing and opening details; row clicks keep it true, so a row
        // with a video always plays.
        boolean fromStart = true;

        /* first element if nothing else */
        if ((id == IdRes.head_detail_image || id == IdRes.head_detail_play || id == IdRes.head_detail_title || id == IdRes.head_detail_description)) {
            if (items != null && !items.isEmpty())
                item = items.get(0);

            if (id == IdRes.head_detail_image || id == IdRes.head_detail_play)
                fromStart = true;
            else
                fromStart = false;
        }


        // A video is tried first when fromStart is true, then the HTML details; a row with neither
        // only logs a warning.
        if (item != null && getActivity() != null) {
            /* we have something to show open either dtc_details or show video in dtc_details */
            if (fromStart && item.hasVideo() && getActivity() != null) {
                ((MainActivity) getActivity()).playDtcItem(item);
            } else if (item.hasHtml() && getActivity() != null) {
                ((MainActivity) getActivity()).showDtcDetails(item);
            } else {
                Log.w(LOG_TAG, "got click on head detail item with no data to show");
                return;
            }
        } else {
            /* switch in case of no item */
            if (id == IdRes.head_detail_prev && currentIndex > 0) {
                // No item means the click came from prev or next, or was a head click on an empty
                // page. The index only moves inside 0 to sortList.size() - 1, and the page is then
                // redrawn.
                currentIndex--;
                showCurrentSort();
            } else if (id == IdRes.head_detail_next && sortList != null && currentIndex < sortList.size() - 1) {
                currentIndex++;
                showCurrentSort();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view  = inflater.inflate(LayoutRes.fragment_head_detail, container, false);

        // get refs to views
        headImage = (ImageView) view.findViewById(IdRes.head_detail_image);
        playIcon = (ImageView) view.findViewById(IdRes.head_detail_play);
        actionButton = (ImageButton) view.findViewById(IdRes.head_detail_action);
        titleView = (TextView) view.findViewById(IdRes.head_detail_head);
        subtitleView = (TextView) view.findViewById(IdRes.head_detail_title);
        descriptionView = (TextView) view.findViewById(IdRes.head_detail_description);
        dateView = (TextView) view.findViewById(IdRes.head_detail_date);


        itemContainer = (LinearLayout) view.findViewById(IdRes.head_detail_items);

        /* set head image height */
        headImage.getLayoutParams().height = ActivityChecker.getHeightForRatio(inflater.getContext(), 320.0f, 180f, 0);

        // The head image, play icon, subtitle and description all route to onClick, which maps
        // them to the first row.
        headImage.setOnClickListener(this);
        playIcon.setOnClickListener(this);
        subtitleView.setOnClickListener(this);
        descriptionView.setOnClickListener(this);

        // init listeners
        view.findViewById(IdRes.head_detail_prev).setOnClickListener(this);
        view.findViewById(IdRes.head_detail_next).setOnClickListener(this);

        // Loaded before onViewCreated so that its refreshView(null) already finds the sort list.
        loadSortValues();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        Application.getDataManager().removeListener(this, category);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The category listener is held only while the fragment is resumed, paired with the
        // removal in onPause.
        Application.getDataManager().addListener(this, category, true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshView(null);
    }

    @Override
    public void onDataRefresh(String dataSource, final DataResult<DTCDataObject> result) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // Dropped when the view is already destroyed; after this check only NEW
                    // results redraw.
                    if (getView() == null) {
                        Log.d(LOG_TAG, "return in onDataRefresh as view is destroyed");
                        return;
                    }

                    if (DataResult.Status.NEW.equals(result.getStatus())) {
                        refreshView(result);
                    }
                }
            });
        }
    }

    public final void refreshView(DataResult<DTCDataObject> result) {

        // With no result and no sort values there is nothing to draw, and the head keeps its
        // layout defaults.
        if (result == null && (sortList == null || sortList.isEmpty())) {
            /* nothing to do as done on init or data was deleted */
            return;
        }

        final boolean is_new = result != null && DataResult.Status.NEW.equals(result.getStatus());

        /* reload if data is new */
        if(is_new) {
            // Re-reading the sort values also jumps back to the last page; for example, with five
            // pages the index returns from 0 to 4.
            loadSortValues();
        }

        // A value of -1 means the category has no sort values, so nothing is drawn.
        if (currentIndex != -1) {
            /* we have data to show */
            showCurrentSort();
        }

    }

    /**
     * load all sort values for current category
     */
    public final void loadSortValues(){
        // Sort values come back ascending, so the default last entry is the highest one. If the
        // query returns null, currentIndex keeps its old value.
        sortList = Application.getDataManager().query("db", "SELECT DISTINCT sort FROM data WHERE typ='" + String.valueOf(category).replace("'", "''") + "' ORDER BY sort", DataObject.class);
        // If no values are found, currentIndex becomes -1 and refreshView skips showCurrentSort.
        if (sortList != null) {
                /* standardmäßig letzten wert */
            currentIndex = sortList.size() - 1;
        }
    }
}
