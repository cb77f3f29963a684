/*
 * Backs a list screen for one data category whose rows become picture list items in three styles.
 * The category arrives once through onItemSelected. From then on, dataObjects is read from the
 * data manager, turned into ListItem objects in refreshItems, and shown through an adapter that
 * wraps the shared items list. A data-manager listener for the category is added on selection and
 * on onResume and removed in onPause, and NEW refreshes rebuild the list on the UI thread.
 * createContentView lets subclasses such as DTCDTFragment embed the list while still storing the
 * inflater the item builders need.
 */
package com.pelrivo.android.rbb.tv.library.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.BigPicItem;
import unnamed.BigPicOverlayItem;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.FileListAdapter;
import unnamed.ListItem;
import unnamed.ListItemSelector;
import unnamed.SmallPicItem;
import unnamed.StringRes;

/**
 * A fragment containing a simple view.
 */
public class DTCFragment extends BaseFragment implements DataSource2.DataListener<DTCDataObject>, ListItemSelector.OnItemSelectedListener {

    public static final String LOG_TAG = DTCFragment.class.getSimpleName();

    /** current data */
    public String category = null;
    public FileListAdapter adapter = null;
    /**
     * This is the list the adapter was built on in onCreate, so it is cleared and refilled in
     * place and never replaced; dataObjects holds the source rows.
     */
    public List<ListItem> items = null;
    public List<DTCDataObject> dataObjects = null;
    /**
     * Stored from onCreateView or createContentView, because the list item constructors in
     * refreshItems need it.
     */
    public LayoutInflater inflater = null;


    @Override
    public void onItemSelected(String dtcKey) {
        // Only the first selection is taken and later keys are ignored, so an instance shows one
        // category for life. If the view does not exist yet, only the key is stored, and
        // onCreateView, onViewCreated and onResume then do the loading, rendering and
        // registration.
        if (category == null) {
            category = dtcKey;

            if (getView() != null) {
                /* we are attached to activity */
                dataObjects = Application.getDataManager().getList(category, DTCDataObject.class);

                // Passing data_only as true while items is still empty forces the first build.
                refreshItems(null, true);

                // register for updates
                Application.getDataManager().addListener(this, category, true);

                if (category.equals("dtc_start")) {
                    Application.getTrackingHelper().trackPage("Startseite", "Startseite_index");
                } else if (category.equals("news")) {
                    Application.getTrackingHelper().trackPage("Nachrichten", "Nachrichten_index");
                } else if (category.equals("dtc_landschleicher")) {
                    Application.getTrackingHelper().trackPage("Landschleicher", "Landschleicher_index");
                } else if (category.equals("dtc_ausflugstipps")) {
                    Application.getTrackingHelper().trackPage("Ausflugstipps", "Ausflugstipps_index");
                }
            }
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The position is checked against dataObjects, the source rows, before indexing, and
        // showTabDetails receives the row itself.
        if (position < dataObjects.size() && getActivity() != null) {
            DTCDataObject item = dataObjects.get(position);
            ((MainActivity) getActivity()).showTabDetails(1, item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance; refreshItems changes this list in place and relies
        // on the adapter holding the same reference.
        items = new ArrayList<ListItem>();
        adapter = new FileListAdapter(3, items);
        setListAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view != null)
            view.setBackgroundColor(Color.WHITE);

        // Covers a selection that arrived before the view existed, when onItemSelected only stored
        // the key.
        if (category != null){
            dataObjects = Application.getDataManager().getList(category, DTCDataObject.class);
        }

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null category means nothing was registered, so there is nothing to remove.
        if (category != null) {
            Application.getDataManager().removeListener(this, category);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (category != null) {
            // Re-registers on every resume and re-sends the page view for the four known
            // categories; any other category is not tracked here.
            Application.getDataManager().addListener(this, category, true);

            if (category.equals("dtc_start")) {
                Application.getTrackingHelper().trackPage("Startseite", "Startseite_index");
            } else if (category.equals("news")) {
                Application.getTrackingHelper().trackPage("Nachrichten", "Nachrichten_index");
            } else if (category.equals("dtc_landschleicher")) {
                Application.getTrackingHelper().trackPage("Landschleicher", "Landschleicher_index");
            } else if (category.equals("dtc_ausflugstipps")) {
                Application.getTrackingHelper().trackPage("Ausflugstipps", "Ausflugstipps_index");
            }
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDividerHeight(0);
        getListView().setDivider(null);

        refreshItems(null, true);
    }

    @Override
    public void onDataRefresh(String dataSource, final DataResult<DTCDataObject> result) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // The posted runnable can run after the fragment's view is gone, and the list
                    // methods below need that view.
                    if (getView() == null) {
                        Log.d(LOG_TAG, "return in onDataRefresh as view is destroyed");
                        return;
                    }

                    if (DataResult.Status.NEW.equals(result.getStatus())) {
                        refreshItems(result, true);
                    }
                }
            });
        }
    }

    public void refreshItems(final DataResult<DTCDataObject> result, boolean data_only) {
        // With no result and no rows, the list is hidden behind the no_data empty text and the
        // method stops. Any non-null result shows the list, even when there are no rows.
        if (result == null && (dataObjects == null || dataObjects.isEmpty())) {
            setEmptyText(getString(StringRes.no_data));

            /* nichts zu tun, da keine Daten angekommen sind */
            setListShown(false);
            return;
        } else {
            setListShown(true);
        }



        final boolean is_new = result != null && DataResult.Status.NEW.equals(result.getStatus());

        /* data update mehr als random update */
        if(!data_only || items.isEmpty() || is_new) {

            // Only data-only NEW calls re-read the category here; other callers must already have
            // set dataObjects, as DTCDTFragment does with its per-sort query.
            if(data_only && is_new) {
                /* reload data as requested */
                dataObjects = Application.getDataManager().getList(category, DTCDataObject.class);
            }

            items.clear();
            if (dataObjects == null) {
                setEmptyText(getString(StringRes.no_data));
            } else {
                for (DTCDataObject item : dataObjects) {
                    // Rows whose image style is none of the three handled ones add no list item,
                    // so items can end up shorter than dataObjects.
                    switch (item.getImageStyle()) {
                        case SMALLPIC:
                            items.add(new SmallPicItem(getActivity(), inflater, item));
                            break;
                        case BIGPIC:
                            items.add(new BigPicItem(getActivity(), inflater, item));
                            break;
                        case BIGPICOVERLAY:
                            items.add(new BigPicOverlayItem(getActivity(), inflater, item));
                            break;
                        default:
                            break;
                    }
                }
            }

            // Required because items was changed in place; without it the adapter keeps drawing
            // the old rows.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the base list view without the white background set in onCreateView, so a subclass
     * can place it inside its own layout.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        this.inflater = inflater;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

}
