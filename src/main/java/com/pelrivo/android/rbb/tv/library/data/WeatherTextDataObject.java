/*
 * Rebuilds a generic DataObject from its id, type, subtype and values, then copies the "d" field
 * of the JSON text under "data" into the "description" entry. toString pairs that entry with k1.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class WeatherTextDataObject extends DataObject {

    public static final String TAG = WeatherTextDataObject.class.getSimpleName();

    public WeatherTextDataObject(DataObject object) {
        super(object.getId(), object.getType(), object.getSubtype(), object.getValues());

        // An empty data value skips parsing, and a JSONException is only logged, so description
        // may stay unset.
        String data = getValue("data");
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("d")) {
                    setValue("description", jsonObject.getString("d"));
                }
            } catch (JSONException e) { Log.w(TAG, "can't convert: " + data); }
        }
    }

    public String getDescription() {
        return getValue("description");
    }

    public String getK1() {
        return getValue("k1");
    }

    @Override
    public String toString() {
        return getK1() + ": " + getDescription();
    }
}
