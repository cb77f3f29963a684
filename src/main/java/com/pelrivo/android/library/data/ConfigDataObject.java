/*
 * Wraps a generic record as a config entry, copying its id and values, and reads the key and value
 * from the k1 and k2 columns.
 */
package com.pelrivo.android.library.data;

/**
 * A config row: the key in k1, its value in k2.
 */
public class ConfigDataObject extends DataObject {

    public ConfigDataObject(DataObject object) {
        super(object.getId(), object.getValues());
    }

    public String getKey() {
        return getValue("k1");
    }

    public String getValue() {
        return getValue("k2");
    }
}
