/*
 * Rebuilds a generic DataObject as a traffic object by copying its id, type, subtype and values,
 * then unpacking the JSON text stored under "data". Its "t" and "d" fields become the "title" and
 * "description" entries, which the getters and toString read back.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class TrafficDataObject extends DataObject {

    public static final String TAG = TrafficDataObject.class.getSimpleName();

    public TrafficDataObject(DataObject object) {
        super(object.getId(), object.getType(), object.getSubtype(), object.getValues());

        // The object keeps its copied values when data is empty or is not valid JSON; a parse
        // error is only logged. For example, {"t":"A100","d":"Stau"} sets title "A100" and
        // description "Stau".
        String data = getValue("data");
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("t")) {
                    setValue("title", jsonObject.getString("t"));
                }
                if (jsonObject.has("d")) {
                    setValue("description", jsonObject.getString("d"));
                }
            } catch (JSONException e) { Log.w(TAG, "can't convert: " + data); }
        }
    }

    public String getDescription() {
        return getValue("description");
    }

    public String getTitle() {
        return getValue("title");
    }

    public String getK2() {
        return getValue("k2");
    }

    @Override
    public String toString() {
        return getTitle() + ": " + getDescription();
    }
}
