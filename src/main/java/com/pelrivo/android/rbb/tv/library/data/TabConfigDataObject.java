/*
 * Wraps a generic data row that configures one tab. It copies the title, the order and four tab
 * icon URLs from the JSON "data" field, while key1 to key3 and sort come straight from the row.
 * Equality and hash code depend only on key1, so lists and sets treat two configs with the same
 * key1 as the same tab. The main activity finds tabs by key1 and uses their list position as the
 * menu position.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.util.Log;

import com.pelrivo.android.library.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StringUtils;

public class TabConfigDataObject extends DataObject
{
    public static final String TAG = TabConfigDataObject.class.getSimpleName();

    public TabConfigDataObject(DataObject dataObject)
    {
        super(dataObject.getId(), dataObject.getType(), dataObject.getSubtype(), dataObject.getValues());

        String content = getField("data");
        if(StringUtils.isNotEmpty(content))
        {
            try
            {
                JSONObject json = new JSONObject(content);
                // Only "title" keeps its name; "order" is stored as order_by, which hasOrderBy and
                // getOrderBy read.
                if(json.has("title"))
                {
                    this.putField("title", json.getString("title"));
                }
                // The keys ending in "2" hold unselected icons and those ending in "2a" hold
                // selected ones. The "tabpictab" pair is stored separately from the "tabpic" pair.
                if(json.has("tabpic2"))
                {
                    this.putField("tabicon_unselected", json.getString("tabpic2"));
                }
                if(json.has("tabpic2a"))
                {
                    this.putField("tabicon_selected", json.getString("tabpic2a"));
                }
                if(json.has("tabpictab2"))
                {
                    this.putField("tabicon_tab_unselected", json.getString("tabpictab2"));
                }
                if(json.has("tabpictab2a"))
                {
                    this.putField("tabicon_tab_selected", json.getString("tabpictab2a"));
                }
                if(json.has("order"))
                {
                    this.putField("order_by", json.getString("order"));
                }
            }
            catch(JSONException je)
            {
                Log.w(TAG, "can't convert: " + content);
            }
        }
    }

    @Override
    public boolean equals(Object o)
    {
        // Null is never equal, the same instance always is, and an object of another class never
        // is, even with the same k1.
        if(o == null)
        {
            return false;
        }
        if(o == this)
        {
            return true;
        }
        if(!(o instanceof TabConfigDataObject))
        {
            return false;
        }
        // A null key1 on this object throws NullPointerException; a null key1 on the other object
        // just gives false.
        return this.getKey1().equals(((TabConfigDataObject)o).getKey1());
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals, since both use only key1, so equal configs share a hash; key1
        // must be set.
        return this.getKey1().hashCode();
    }

    public String getKey1()
    {
        return getField("k1");
    }

    public String getKey2()
    {
        return getField("k2");
    }

    public String getKey3()
    {
        return getField("k3");
    }

    public String getTitle()
    {
        return getField("title");
    }

    public String getTabIconUnselected()
    {
        return getField("tabicon_unselected");
    }

    public String getTabIconSelected()
    {
        return getField("tabicon_selected");
    }

    public String getTabIconTabUnselected()
    {
        return getField("tabicon_tab_unselected");
    }

    public String getTabIconTabSelected()
    {
        return getField("tabicon_tab_selected");
    }

    public String getOrderBy()
    {
        return getField("order_by");
    }

    public Integer getSort()
    {
        // sort must hold a decimal integer; a missing or non-numeric value makes Integer.valueOf
        // throw NumberFormatException.
        return Integer.valueOf(getField("sort"));
    }

    public boolean hasOrderBy()
    {
        return getField("order_by") != null;
    }

    public boolean hasAllTabIcons()
    {
        // All four icons must be non-blank. A value of only spaces counts as missing, and a single
        // missing icon makes the result false.
        return StringUtils.isNotBlank(getField("tabicon_unselected")) &&
                StringUtils.isNotBlank(getField("tabicon_selected")) &&
                StringUtils.isNotBlank(getField("tabicon_tab_unselected")) &&
                StringUtils.isNotBlank(getField("tabicon_tab_selected"));
    }

    @Override
    public String toString()
    {
        // Calls getSort, so it fails the same way when sort is missing. Example output: "[news/1]
        // k2/Title/k3".
        return "[" + this.getKey1() + "/" + this.getSort() + "] " + this.getKey2() + "/" + this.getTitle() + "/" + this.getKey3();
    }
}
