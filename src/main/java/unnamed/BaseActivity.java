package unnamed;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's activities: fragment activities.
 */
public abstract class BaseActivity extends FragmentActivity {
}
