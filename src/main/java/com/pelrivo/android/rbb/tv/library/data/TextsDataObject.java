/*
 * Wraps a generic data row holding a text entry and copies "t" to title and "s" to description
 * from its JSON "data" field.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class TextsDataObject extends DataObject
{
    public static final String TAG = TextsDataObject.class.getSimpleName();

    public TextsDataObject(DataObject dataObject)
    {
        super(dataObject.getId(), dataObject.getType(), dataObject.getSubtype(), dataObject.getValues());

        // Missing or empty data skips parsing; invalid JSON is logged and leaves both fields
        // unset.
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
                // The description here comes from "s", while the other content objects read it
                // from "d".
                if(json.has("s"))
                {
                    this.putField("description", json.getString("s"));
                }
            }
            catch (JSONException je)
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
