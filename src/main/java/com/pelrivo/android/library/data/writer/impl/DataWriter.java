/*
 * Writes and deletes rows in the fixed "data" table, whatever the request's name. write converts
 * every object to a map and hands the whole list to insertOrReplace in one call.
 */
package com.pelrivo.android.library.data.writer.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.source.impl.DbDataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.DataStoreWriter;
import unnamed.DataUpdate;

public class DataWriter implements
		DataStoreWriter<DbDataSource, DataObject> {

	@Override
	public long delete(DbDataSource source, DataUpdate.Request request, Map<String, String> criteria) {
		return source.delete("data", criteria);
	}

	@Override
	public long write(DbDataSource source, DataUpdate.Request request, List<DataObject> objects) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (DataObject object : objects) {
			list.add(object.toMap());
		}
		// The count is narrowed to int, then widened back to the declared long.
		return (int) source.insertOrReplace("data", list);
	}
}
