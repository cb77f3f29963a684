/*
 * Deletes and inserts rows in the DbDataSource table named after the request's name, delegating
 * each call to the source.
 */
package com.pelrivo.android.library.data.writer.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.source.impl.DbDataSource;

import java.util.List;
import java.util.Map;

import unnamed.DataStoreWriter;
import unnamed.DataUpdate;

public class BaseDbDataSourceWriter implements
		DataStoreWriter<DbDataSource, DataObject> {

	@Override
	public long delete(DbDataSource source,
			DataUpdate.Request request, Map<String, String> criteria) {
		return source.delete(request.getName(), criteria);
	}
	
	@Override
	public long write(DbDataSource source,
			DataUpdate.Request request, List<DataObject> objects) {
		int writeCount = 0;
		
		// Objects are inserted one at a time. The count adds up each insert's return value, so an
		// empty list yields 0.
		for (DataObject object : objects) {
			writeCount += source.insert(request.getName(), object.toMap());			
		}
		
		return writeCount;
	}
}
