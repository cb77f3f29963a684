/*
 * Turns each parsed record into a ConfigDataObject by wrapping the generic DataObject that
 * DataProcessor builds from the "data" array.
 */
package com.pelrivo.android.library.data.processor.impl;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataObject;

public class ConfigProcessor extends DataProcessor<ConfigDataObject> {

	public ConfigProcessor() {
		super();
	}

	@Override
	public ConfigDataObject createObject(DataObject dao) {
		return new ConfigDataObject(dao);
	}
}
