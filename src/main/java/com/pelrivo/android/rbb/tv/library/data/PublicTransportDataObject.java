/*
 * Wraps a generic data row and copies the "t" and "d" entries of its JSON "data" field into title
 * and description, which the getters and toString read.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class PublicTransportDataObject extends DataObject
{
    public static final String TAG = PublicTransportDataObject.class.getSimpleName();

    public PublicTransportDataObject(DataObject dataObject)
    {
        super(dataObject.getId(), dataObject.getType(), dataObject.getSubtype(), dataObject.getValues());

        // Missing or empty data skips parsing. Invalid JSON is logged and sets neither field, so
        // the getters return whatever the copied values hold under those names.
        String content = getField("data");
        if(StringUtils.isNotEmpty(content))
        {
            try
            {
                JSONObject json = new JSONObject(content);
                if(json.has("t"))
                {
                    this.putField("title", json.getString("t"));
                }
                if(json.has("d"))
                {
                    this.putField("description", json.getString("d"));
                }
            }
            catch(JSONException je)
            {
                Log.w(TAG, "can't convert: " + content);
            }
        }
    }

    public String getTitle()
    {
        return getField("title");
    }

    public String getDescription()
    {
        return getField("description");
    }

    @Override
    public String toString()
    {
        // A missing title or description prints as "null".
        return this.getTitle() + ": " + this.getDescription();
    }
}
