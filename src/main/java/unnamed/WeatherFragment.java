/*
 * Builds a ViewPager of three child fragments: the overview at position 0 and one
 * WeatherMapFragment per map id, each given this fragment. selectItem works before or after the
 * view exists, because it stores the page in pendingPage and turns the pager only once there is
 * one. onBackPressed forwards back to the visible page when that page listens for back itself.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelrivo.android.rbb.tv.library.fragment.WeatherMapFragment;
import com.pelrivo.android.rbb.tv.library.fragment.WeatherOverviewFragment;

/**
 * The weather tab's main screen: a pager of the overview and the two maps (Berlin, Brandenburg).
 * Back closes an open map detail first.
 */
public class WeatherFragment extends Fragment implements OnBackPressedListener {

    /** The page ids: 0 for the overview, else the map's string id. */
    public static final int[] PAGES = {0, StringRes.weather_map_rbb, StringRes.weather_map_brandenburg};

    public ViewPager pager;
    /**
     * The page to show, kept so that a selection made before onCreateView, or before the view is
     * recreated, is applied then.
     */
    public int pendingPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pager = new ViewPager(inflater.getContext());
        // A fixed id is needed because FragmentPagerAdapter tags its child fragments with the
        // pager's id, and onBackPressed rebuilds that tag to find the visible page.
        pager.setId(IdRes.weather_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 ignores PAGES[0]; other positions pass their map's string id, so
                // position 2 gets StringRes.weather_map_brandenburg.
                return position == 0 ? WeatherOverviewFragment.newInstance(WeatherFragment.this)
                        : WeatherMapFragment.newInstance(WeatherFragment.this, PAGES[position]);
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        // Set without animation, so a page chosen earlier is shown directly.
        pager.setCurrentItem(pendingPage, false);
        return pager;
    }

    /** Turns to the page of that map. */
    public void selectItem(int mapId) {
        // An id not in PAGES changes nothing; an id of 0 selects the overview.
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i] == mapId) {
                pendingPage = i;
                if (pager != null) {
                    pager.setCurrentItem(i, false);
                }
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // FragmentPagerAdapter names each child fragment android:switcher:<view id>:<item id>, and
        // the item id is the position unless getItemId is overridden, which this adapter does not
        // do.
        Fragment page = pager == null ? null
                : getChildFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        // False when the page is missing or does not handle back, which leaves back to the caller.
        return page instanceof OnBackPressedListener && ((OnBackPressedListener) page).onBackPressed();
    }
}
