/*
 * Shows the app's tabs as a white menu list and hands them to MainActivity. Tab configs are read
 * from the data manager under "tabconfig" when the view is made. They are read again when a NEW
 * result arrives while the fragment is resumed. Refresh then builds one menu item per config and
 * passes the configs to the activity. Clicking an item asks the activity to open that tab, and
 * selectTab moves the selected mark to it.
 */
package com.pelrivo.android.rbb.tv.library.fragment.landscape;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrivo.android.rbb.tv.library.Application;
import com.pelrivo.android.rbb.tv.library.activity.landscape.MainActivity;
import com.pelrivo.android.rbb.tv.library.data.TabConfigDataObject;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.DataResult;
import unnamed.DataSource2;
import unnamed.FileListAdapter;
import unnamed.ListItem;
import unnamed.MenuListItem;
import unnamed.PreferenceStore;
import unnamed.SelectorDrawables;
import unnamed.StringRes;

public class MainMenuFragment extends BaseFragment implements DataSource2.DataListener<TabConfigDataObject> {
	public static final String TAG = "MainMenuFragment";
	public LayoutInflater inflater;
	public FileListAdapter adapter = null;
	public List<ListItem> items = null;
	/**
	 * Item last marked by selectTab; it is unmarked before another is marked.
	 */
	public MenuListItem selectedItem = null;
	public List<TabConfigDataObject> tabConfigs = null;

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id) {
		// Positions past the loaded configs are ignored, so a click never indexes beyond
		// tabConfigs.
		if (position < tabConfigs.size()) {

			if (getActivity() != null) {
				TabConfigDataObject tabConfig = this.tabConfigs.get(position);

				((MainActivity) getActivity()).selectTab(tabConfig.getKey1());

				// When the auto-hide preference is on, the activity also scrolls to the menu after
				// the tab opens.
				if(PreferenceStore.getBoolean(getActivity(), "AUTO_HIDE_MAIN_NAV")) {
					((MainActivity) getActivity()).scrollToMenu();
				}

				selectTab(position);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		items = new ArrayList<ListItem>();
		adapter = new FileListAdapter(1, items);
		setListAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		View root = super.onCreateView(inflater, container, savedInstanceState);
		if (root != null) {
			root.setBackgroundColor(Color.WHITE);
		}

		// Configs are loaded here rather than in onCreate, so each new view starts from what is
		// stored at that moment.
		tabConfigs = Application.getDataManager().getObjects("tabconfig", TabConfigDataObject.class);

		return root;
	}

	@Override
	public void onPause() {
		super.onPause();
		Application.getDataManager().removeListener(this, "tabconfig");
	}

	@Override
	public void onResume() {
		super.onResume();
		Application.getDataManager().addListener(this, "tabconfig", true);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setSelector(SelectorDrawables.menuSelector);
		refresh(null);
	}

	@Override
	public void onDataRefresh(String name, final DataResult<TabConfigDataObject> result) {
		if (getActivity() != null) {
			// Notices are posted to the UI thread and dropped if the activity or view is gone by
			// then.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (getView() == null) {
						Log.d(TAG, "return in onDataRefresh as view is destroyed");
						return;
					}
					if (DataResult.Status.NEW.equals(result.getStatus())) {
						refresh(result);
					}
				}
			});
		}
	}

	public final void refresh(DataResult<TabConfigDataObject> tabConfigDataObjectDataResult) {
		if ((tabConfigDataObjectDataResult == null && (tabConfigs == null || tabConfigs.isEmpty()))) {
			setEmptyText(getString(StringRes.noData));
			setListShown(false);
			return;
		}
		setListShown(true);
		boolean newData = tabConfigDataObjectDataResult != null && DataResult.Status.NEW.equals(tabConfigDataObjectDataResult.getStatus());
		// The item list is built once and rebuilt only on a NEW result, which first reads the
		// stored configs again.
		if (items.isEmpty() || newData) {
			if (newData) {
				tabConfigs = Application.getDataManager().getObjects("tabconfig", TabConfigDataObject.class);
			}
			items.clear();
			if (tabConfigs == null) {
				setEmptyText(getString(StringRes.noData));
			} else {
				for (TabConfigDataObject tabConfigDataObject : tabConfigs) {
					items.add(new MenuListItem(inflater, tabConfigDataObject));
				}
			}
			adapter.notifyDataSetChanged();
			// The activity gets the same configs the menu shows, passed even when tabConfigs is
			// null.
			if(getActivity() != null) {
				((MainActivity) getActivity()).setTabs(tabConfigs);
			}
		}
	}

	/**
	 * pos indexes items, which hold one entry per config in the same order, so it matches the
	 * click position in onListItemClick.
	 */
	public void selectTab(int pos) {
		if (selectedItem != null) {
			selectedItem.setSelected(false);
		}
		selectedItem = (MenuListItem) items.get(pos);
		selectedItem.setSelected(true);

		adapter.notifyDataSetChanged();
	}

	public void refreshAdapter() {
		adapter.notifyDataSetChanged();
	}

}
