package unnamed;

/**
 * The Android application the app's Application class builds on.
 */
public abstract class BaseApplication extends android.app.Application {
}
