package unnamed;

import androidx.fragment.app.ListFragment;

/**
 * The app's list screens.
 */
public abstract class BaseFragment extends ListFragment {
}
