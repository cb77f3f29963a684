/*
 * A store of data objects loaded from a configuration file in the app's context, read by table,
 * named view or raw query and released with close.
 */
package unnamed;

import android.content.Context;

import com.pelrivo.android.library.data.DataObject;

import java.util.List;
import java.util.Map;

/**
 * A store of data objects, set up from a configuration file and read by table, view or query.
 */
public interface DataSource {

    <T extends DataObject> List<T> getData(String dataKey, Map<String, String> params, Class<T> target);

    void removeView(String viewKey);

    void load(Context context, String fileName);

    void close();

    void addView(String viewKey, String query);

    <T extends DataObject> List<T> queryRaw(String query, Class<T> target, String... args);
}
