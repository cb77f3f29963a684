/*
 * Holds a record as one string map from column name to value. The constructors copy the given map
 * and then write id, type and subtype into their reserved columns when those are not null. Every
 * getter and setter, under whichever name, reads or writes that same map.
 */
package com.pelrivo.android.library.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One record: its values by column name; id, type and subtype are the did, typ and subtyp columns.
 */
public class DataObject {

    public Map<String, String> values;

    public DataObject() {
        this.values = new HashMap<String, String>();
    }

    public DataObject(String pk, Map<String, String> values) {
        // Copying means later changes to the caller's map do not reach this record; a null pk
        // keeps whatever did value the map already had.
        this.values = new HashMap<String, String>(values);
        if (pk != null) {
            this.values.put("did", pk);
        }
    }

    public DataObject(String id, String type, String subtype, Map<String, String> values) {
        this(id, values);
        if (type != null) {
            this.values.put("typ", type);
        }
        if (subtype != null) {
            this.values.put("subtyp", subtype);
        }
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setValue(String key, String value) {
        values.put(key, value);
    }

    public String getField(String key) {
        return getValue(key);
    }

    public void putField(String key, String value) {
        setValue(key, value);
    }

    public void put(String key, String value) {
        setValue(key, value);
    }

    public Map<String, String> getValues() {
        // Returns the live map, so changes made through it change this record; toMap hands out a
        // copy instead.
        return values;
    }

    public Map<String, String> toMap() {
        return new HashMap<String, String>(values);
    }

    public String getId() {
        return getValue("did");
    }

    public String getType() {
        return getValue("typ");
    }

    public String getSubtype() {
        return getValue("subtyp");
    }
}
