/*
 * Runs once at launch and then finishes itself; subclasses choose the main activity through
 * createIntent, which gets the landscape-tablet check.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrivo.android.rbb.tv.library.Application;

/**
 * The launcher screen: asks the app to load its config, then opens the main screen for this
 * device's layout, handing on the launch intent's link and extras.
 */
public abstract class BaseSplashActivity extends Activity {

    public abstract Intent createIntent(boolean landscape);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Application.getInstance().loadConfig();
        Intent intent = createIntent(ActivityChecker.isLandscape(this));
        // The link and extras are carried over so the main screen can handle them as if it had
        // been launched directly.
        intent.setData(getIntent().getData());
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        // Finishing takes this screen off the back stack, so back from the main screen does not
        // return here.
        finish();
    }
}
