/*
 * Static checks on the running application, each read fresh on every call: the debuggable flag and
 * the end of the package name.
 */
package unnamed;

import android.content.pm.ApplicationInfo;

import com.pelrivo.android.rbb.tv.library.Application;

import java.util.Arrays;
import java.util.List;

/**
 * What differs between the app's builds: the programme (from the package name), whether it is an
 * internal (debuggable) build, and its traffic pages.
 */
public class BuildFlavor {

    public static boolean isInternal() {
        return (Application.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isAbendschau() {
        // Only the end of the package name counts, so a build whose name ends otherwise is neither
        // of the two.
        return Application.getInstance().getPackageName().endsWith(".abendschau");
    }

    public static boolean isBrandenburg() {
        return Application.getInstance().getPackageName().endsWith(".brandenburg");
    }

    /** The traffic tab's pages, as the string ids of their titles. */
    public static List<Integer> getTrafficPages() {
        // Every build gets the same four pages; the list has a fixed size, so adding or removing
        // entries throws.
        return Arrays.asList(StringRes.page_traffic_berlin, StringRes.page_traffic_brandenburg,
                StringRes.page_public_transport, StringRes.page_streaker);
    }
}
