/*
 * Wraps a generic data row and unpacks the JSON in its "data" field into named fields for a news
 * item: title, description, html, four image URLs, link, pid, timestamp, picture credit and share
 * link. The getters read those fields back. Title, description, html and the large image URL fall
 * back to the raw short key when the named field is missing. The picture URL is built from a
 * config template and the pid, and the date from a seconds timestamp.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigUtils;
import unnamed.StringRes;
import unnamed.StringUtils;

public class NewsDataObject extends DataObject
{
    public static final String TAG = NewsDataObject.class.getSimpleName();

    public NewsDataObject(DataObject dataObject)
    {
        super(dataObject.getId(), dataObject.getType(), dataObject.getSubtype(), dataObject.getValues());

        // Parsing runs only for a non-empty "data" field. On a JSON error, fields already put are
        // kept and the rest stay unset.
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
                if(json.has("h"))
                {
                    this.putField("html", json.getString("h"));
                }
                // The four image keys go to size-named fields; of these, only image_url_640 is
                // read by this class.
                if(json.has("img_s_l"))
                {
                    this.putField("image_url_100", json.getString("img_s_l"));
                }
                if(json.has("img_s_h"))
                {
                    this.putField("image_url_200", json.getString("img_s_h"));
                }
                if(json.has("img_m_l"))
                {
                    this.putField("image_url_320", json.getString("img_m_l"));
                }
                if(json.has("img_m_h"))
                {
                    this.putField("image_url_640", json.getString("img_m_h"));
                }
                if(json.has("link"))
                {
                    this.putField("link", json.getString("link"));
                }
                if(json.has("pid"))
                {
                    this.putField("pid", json.getString("pid"));
                }
                if(json.has("ts"))
                {
                    this.putField("timestamp", json.getString("ts"));
                }
                // A pic_cr value of exactly "false" is skipped, so hasPic then returns false.
                if(json.has("pic_cr") && !StringUtils.equals(json.getString("pic_cr"), "false"))
                {
                    this.putField("pic_cr", json.getString("pic_cr"));
                }
                if(json.has("sharelink"))
                {
                    this.putField("sharelink", json.getString("sharelink"));
                }
            }
            catch(JSONException je)
            {
                Log.w(TAG, "can't convert: " + content);
            }
        }
    }

    public String getPicCr()
    {
        return getField("pic_cr");
    }

    public String getPicUrl(Context context)
    {
        // The template is k2 of the "config_picurl" row, with default_picurl passed as the
        // fallback. "{para}" becomes "pid=" plus the pid, for example "pid=42".
        return ConfigUtils.getString(context,
                Application.getDataManager().getFirst("config",
                        "config_picurl", null, ConfigDataObject.class),
                "k2", StringRes.default_picurl)
                .replace("{para}", "pid=" + getField("pid"));
    }

    public String getDate()
    {
        String timestamp = getField("timestamp");
        Long date;
        if(StringUtils.isEmpty(timestamp))
        {
            return "";
        }
        try
        {
            // Converts seconds to milliseconds by appending three zeros, so "7" becomes 7000. A
            // non-numeric value is logged and falls back to 0.
            date = Long.valueOf(timestamp + "000");
        }
        catch(NumberFormatException nfe)
        {
            Log.w(TAG, "gut date with wrong timestamp: " + timestamp + " => fallback to 0");
            date = 0L;
        }
        return new SimpleDateFormat("E dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    public String getTitle()
    {
        // Uses the raw field "t" when no title was parsed.
        return getField("title") == null ? getField("t") : getField("title");
    }

    public String getDescription()
    {
        // Same fallback as getTitle: when no description was parsed, the raw "d" field is used.
        return getField("description") == null ? getField("d") : getField("description");
    }

    public String getHtml()
    {
        return getField("html") == null ? getField("h") : getField("html");
    }

    public String getImageUrl()
    {
        // Returns the 640 variant, falling back to the raw "img_m_h" key it is parsed from.
        return getField("image_url_640") == null ? getField("img_m_h") : getField("image_url_640");
    }

    public String getLink()
    {
        return getField("link");
    }

    public String getShareLink()
    {
        return getField("sharelink");
    }

    public boolean hasPic()
    {
        return StringUtils.isNotEmpty(getField("pic_cr"));
    }

    public boolean hasLink()
    {
        return StringUtils.isNotEmpty(getField("link"));
    }

    public boolean hasHtml()
    {
        return StringUtils.isNotEmpty(getField("html"));
    }

    public boolean hasShareLink()
    {
        return StringUtils.isNotEmpty(getField("sharelink"));
    }

    @Override
    public String toString()
    {
        // Joins title, description and image URL; any missing part prints as "null".
        return this.getTitle() + ": " + this.getDescription() + ", " + this.getImageUrl();
    }
}
