/*
 * Keeps DataObject lists in a map keyed by dataKey and returns them directly from getData,
 * ignoring params and target. load only creates an empty map, nothing in this class adds entries,
 * and the view and raw-query methods are no-ops, with queryRaw always returning null.
 */
package com.pelrivo.android.library.data.source.impl;

import android.content.Context;

import com.pelrivo.android.library.data.DataObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppLog;
import unnamed.DataSource;

public class InMemoryDataSource implements DataSource {

    public static final String TAG = InMemoryDataSource.class.getSimpleName();

    public Map<String, List<DataObject>> cache = null;

    public InMemoryDataSource() {
    }

    @Override
    public <T extends DataObject> List<T> getData(final String dataKey, final Map<String, String> params,
            final Class<T> target) {
        AppLog.debug(TAG, "get data for " + dataKey);
        // The unchecked cast hands out the stored list itself, so callers share and can modify the
        // cached instance; an unknown key gives null.
        List<T> result = (List<T>) cache.get(dataKey);
        AppLog.debug(TAG, "found " + ((result != null) ? result.size() : "null") + " items");
        return result;
    }

    @Override
    public void removeView(final String viewKey) {

    }

    @Override
    public void load(Context context, final String fileName) {
        // Replaces any previous cache; context and fileName are not used.
        cache = new HashMap<String, List<DataObject>>();
    }

    @Override
    public void close() {

    }

    @Override
    public void addView(final String viewKey, final String basicQuery) {

    }

    @Override
    public <T extends DataObject> List<T> queryRaw(final String basicQuery, final Class<T> target, final String... args) {
        return null;
    }
}
