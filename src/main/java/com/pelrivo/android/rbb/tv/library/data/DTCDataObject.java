/*
 * Wraps a generic data row and unpacks the JSON in its "data" field into named fields such as
 * title, description, html, video ids and coordinates, which the getters read back. Short JSON
 * keys are renamed on the way, for example "t" to "title" and "ts" to "timestamp". The image style
 * comes from the row's k1, and the picture and video URLs are built from config templates fetched
 * through the data manager. The has-methods let a caller check for optional parts before reading
 * them.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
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

public class DTCDataObject extends DataObject
{
    public static final String TAG = DTCDataObject.class.getSimpleName();

    /**
     * Layout variants chosen by the row's k1 value, which getImageStyle maps to one of these
     * constants.
     */
    public enum ImageStyle
    {
        SMALLPIC,
        BIGPIC,
        BIGPICOVERLAY
    }

    public DTCDataObject(DataObject dataObject)
    {
        // The source row's id, type, subtype and values are copied first; the parsed values
        // are then added on top with putField.
        super(dataObject.getId(), dataObject.getType(), dataObject.getSubtype(), dataObject.getValues());

        // A null or empty "data" field leaves only the copied values. JSON that fails to parse is
        // logged, and any fields put before the failure stay set.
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
                if(json.has("tihead"))
                {
                    this.putField("titlehead", json.getString("tihead"));
                }
                if(json.has("head"))
                {
                    this.putField("head", json.getString("head"));
                }
                if(json.has("d"))
                {
                    this.putField("description", json.getString("d"));
                }
                if(json.has("h"))
                {
                    this.putField("html", json.getString("h"));
                }
                if(json.has("link"))
                {
                    this.putField("link", json.getString("link"));
                }
                if(json.has("pid"))
                {
                    this.putField("pid", json.getString("pid"));
                }
                if(json.has("vid"))
                {
                    this.putField("vid", json.getString("vid"));
                }
                if(json.has("video_hls"))
                {
                    this.putField("video_hls", json.getString("video_hls"));
                }
                if(json.has("tablink"))
                {
                    this.putField("tablink", json.getString("tablink"));
                }
                // The seconds value is stored as text under timestamp; getDate converts it.
                if(json.has("ts"))
                {
                    this.putField("timestamp", json.getString("ts"));
                }
                if(json.has("btnMore"))
                {
                    this.putField("more_title", json.getString("btnMore"));
                }
                if(json.has("linkMore"))
                {
                    this.putField("more_link", json.getString("linkMore"));
                }
                if(json.has("geolat"))
                {
                    this.putField("latitude", json.getString("geolat"));
                }
                if(json.has("geolong"))
                {
                    this.putField("longitude", json.getString("geolong"));
                }
                // A pic_cr value of exactly "false" is not stored, so hasPic treats it as no
                // picture.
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

    public ImageStyle getImageStyle()
    {
        // k1 is upper-cased with the root locale, so "bigPic" becomes BIGPIC. A value that names
        // no constant makes valueOf throw IllegalArgumentException.
        return getField("k1") == null ? null :
                ImageStyle.valueOf(getField("k1").toUpperCase(Locale.ROOT));
    }

    public String getPicCr()
    {
        return getField("pic_cr");
    }

    public String getTitleHead()
    {
        return getField("titlehead");
    }

    public String getPicUrl(Context context)
    {
        // ConfigUtils.getString reads k2 of the "config_picurl" config row, with
        // StringRes.default_picurl passed as the fallback. The template's "{para}" is replaced by
        // "pid=" plus the pid, so pid 42 gives "pid=42".
        return ConfigUtils.getString(context,
                Application.getDataManager().getFirst("config",
                "config_picurl", null, ConfigDataObject.class),
                "k2", StringRes.default_picurl)
                .replace("{para}", "pid=" + getField("pid"));
    }

    public String getVideoUrl(Context context)
    {
        // A video_hls value starting with "http", which also covers "https", is returned
        // unchanged. Otherwise the config_videourl template gets "vid=" plus the vid in place of
        // "{para}".
        if(StringUtils.isNotEmpty(getField("video_hls")) &&
                StringUtils.startsWith(getField("video_hls"),"http"))
        {
            return getField("video_hls");
        }
        else
        {
            return ConfigUtils.getString(context,
                    Application.getDataManager().getFirst("config",
                    "config_videourl", null, ConfigDataObject.class),
                    "k2", StringRes.default_videourl)
                    .replace("{para}", "vid=" + getField("vid"));
        }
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
            // ts holds seconds, and appending "000" turns it into milliseconds, so "12" becomes
            // 12000. A value that is not a whole number falls back to 0, the epoch, and is still
            // formatted.
            date = Long.valueOf(timestamp + "000");
        }
        catch (NumberFormatException nfe)
        {
            Log.w(TAG, "gut date with wrong timestamp: " + timestamp + " => fallback to 0");
            date = 0L;
        }
        // A new formatter is created on each call. The output is the abbreviated weekday followed
        // by day.month.year, in the device's default locale.
        return new SimpleDateFormat("E dd.MM.yyyy", Locale.getDefault()).format(date);
    }

    public String getTitle()
    {
        return getField("title");
    }

    public String getDescription()
    {
        return getField("description");
    }

    public String getLink()
    {
        return getField("link");
    }

    public String getTabLink()
    {
        return getField("tablink");
    }

    public String getShareLink()
    {
        return getField("sharelink");
    }

    public String getMoreTitle()
    {
        return getField("more_title");
    }

    public String getMoreLink()
    {
        return getField("more_link");
    }

    /**
     * Both coordinates must be present and numeric, since Double.valueOf throws on a null or
     * non-numeric string; call hasLocation first.
     */
    public LatLng getLatLng()
    {
        return new LatLng(
                Double.valueOf(getField("latitude")),
                Double.valueOf(getField("longitude")));
    }

    public String getHtml()
    {
        return getField("html");
    }

    public String getHead()
    {
        return getField("head");
    }

    public boolean hasPic()
    {
        return StringUtils.isNotEmpty(getField("pic_cr"));
    }

    public boolean hasTitleHead()
    {
        return StringUtils.isNotEmpty(getField("titlehead"));
    }

    /**
     * hasDescription, hasVideo, hasHead, hasTabLink, the two more-checks and hasLocation test only
     * whether the field is present, so an empty string counts. The other has-methods also reject
     * empty values.
     */
    public boolean hasDescription()
    {
        return getField("description") != null;
    }

    public boolean hasVideo()
    {
        // True if either the stream URL or a vid exists, matching the two branches of getVideoUrl.
        return getField("video_hls") != null || getField("vid") != null;
    }

    public boolean hasHead()
    {
        return getField("head") != null;
    }

    public boolean hasHtml()
    {
        return StringUtils.isNotEmpty(getField("html"));
    }

    public boolean hasLink()
    {
        return StringUtils.isNotEmpty(getField("link"));
    }

    public boolean hasTabLink()
    {
        return getField("tablink") != null;
    }

    public boolean hasShareLink()
    {
        return StringUtils.isNotEmpty(getField("sharelink"));
    }

    public boolean hasMoreTitle()
    {
        return getField("more_title") != null;
    }

    public boolean hasMoreLink()
    {
        return getField("more_link") != null;
    }

    public boolean hasLocation()
    {
        return getField("latitude") != null && getField("longitude") != null;
    }

    @Override
    public String toString()
    {
        // Prints the style in brackets followed by the title. getImageStyle throws here too when
        // k1 names no constant.
        return "[" + this.getImageStyle() + "] " + this.getTitle();
    }
}
