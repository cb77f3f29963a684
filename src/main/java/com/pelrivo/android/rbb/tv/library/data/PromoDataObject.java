/*
 * Wraps a generic data row for a promotion and unpacks its JSON "data" field: "urlandr" becomes
 * url, and "picq" becomes both icon and icon_tablet. k1 and k2 are read straight from the row's
 * own values.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class PromoDataObject extends DataObject
{
    public static final String TAG = PromoDataObject.class.getSimpleName();

    public PromoDataObject(DataObject dataObject)
    {
        super(dataObject.getId(), dataObject.getType(), dataObject.getSubtype(), dataObject.getValues());

        String content = getField("data");
        if(StringUtils.isNotEmpty(content))
        {
            try
            {
                JSONObject json = new JSONObject(content);
                // Invalid JSON is logged. Fields put before the failure stay set, and content that
                // cannot be parsed at all leaves all three unset.
                if(json.has("urlandr"))
                {
                    this.putField("url", json.getString("urlandr"));
                }
                if(json.has("picq"))
                {
                    this.putField("icon", json.getString("picq"));
                }
                // icon_tablet gets the same "picq" value as icon, so getIcon and getIconTablet
                // return equal strings.
                if(json.has("picq"))
                {
                    this.putField("icon_tablet", json.getString("picq"));
                }
            }
            catch(JSONException je)
            {
                Log.w(TAG, "can't convert: " + content);
            }
        }
    }

    public String getKey1()
    {
        return getField("k1");
    }

    public String getIcon()
    {
        return getField("icon");
    }

    public String getIconTablet()
    {
        return getField("icon_tablet");
    }

    public String getKey2()
    {
        return getField("k2");
    }

    public String getUrl()
    {
        return getField("url");
    }

    @Override
    public String toString()
    {
        // Shows the two row keys, not the parsed URL or icons.
        return this.getKey1() + ": " + this.getKey2();
    }
}
