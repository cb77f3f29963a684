/*
 * Rebuilds a generic DataObject from its id, type, subtype and values, then renames the short
 * fields of its "data" JSON into readable keys. The getters read those keys back, format the
 * "sort" value as dates, and build a lookup key and a drawable id. setK2 writes the entry that
 * getK2 and getK2Key read.
 */
package com.pelrivo.android.rbb.tv.library.data;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.library.data.DataObject;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DateUtils;
import unnamed.StringUtils;

public class WeatherTemperatureDataObject extends DataObject {

    public static final String TAG = WeatherTemperatureDataObject.class.getSimpleName();

    public WeatherTemperatureDataObject(DataObject object) {
        super(object.getId(), object.getType(), object.getSubtype(), object.getValues());

        // Keys map as mi→temperature_min, ma→temperature_max, wi→wind_speed, ns→brollability,
        // ic→weather_icon and i1→i1. Any key absent from the JSON is left unset, and invalid JSON
        // is only logged.
        String data = getValue("data");
        if (StringUtils.isNotEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("mi")) {
                    setValue("temperature_min", jsonObject.getString("mi"));
                }
                if (jsonObject.has("ma")) {
                    setValue("temperature_max", jsonObject.getString("ma"));
                }
                if (jsonObject.has("wi")) {
                    setValue("wind_speed", jsonObject.getString("wi"));
                }
                if (jsonObject.has("ns")) {
                    setValue("brollability", jsonObject.getString("ns"));
                }
                if (jsonObject.has("ic")) {
                    setValue("weather_icon", jsonObject.getString("ic"));
                }
                if (jsonObject.has("i1")) {
                    setValue("i1", jsonObject.getString("i1"));
                }
            } catch (JSONException e) { Log.w(TAG, "can't convert: " + data); }
         }
    }

    public String getK1() {
        return getValue("k1");
    }

    public String getBrollability() {
        return getValue("brollability");
    }

    /**
     * @return Formatted date as String in DD.MM.YYYY
     */
    public String getSortDate() {
        return DateUtils.format(getValue("sort"), "dd.MM.yyyy", false);
    }

    /**
     * @return Formatted date as String in DAY DD.MM.YYYY
     */
    public String getDayAndDate() {
        return DateUtils.format(getValue("sort"), "E dd.MM.yyyy", false);
    }

    /**
     * @return Formatted date as String in DAY (Mon, Tue, etc).
     */
    public String getDayOfWeek() {
        return DateUtils.format(getValue("sort"), "E", false);
    }

    /**
     * @return The i1 value.
     */
    public String getI1() {
        return getValue("i1");
    }

    public String getK2() {
        return getValue("k2");
    }

    public String getK2Key() {
        // k2 must be set, because toUpperCase runs on it directly; the default locale decides the
        // upper-casing. Example: "Berlin (Mitte)" becomes "BERLIN (MITTE)", then "BERLIN _MITTE_",
        // then "BERLIN__MITTE_".
        return getK2().toUpperCase().replace("(", "_").replace(")", "_").replace(" ", "_");
    }

    public String getTemperatureMax() {
        return getValue("temperature_max");
    }

    public String getTemperatureMin() {
        return getValue("temperature_min");
    }

    public int getIconResourceId(Context context) {
        // The drawable name is the weather_icon value with a fixed prefix, so an icon value of "3"
        // looks up "wetter_140_3". getIdentifier returns 0 when no drawable has that name, so
        // callers must check for 0.
        String icon = "wetter_140_" + getValue("weather_icon");
        return context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    public String getWindSpeed() {
        return getValue("wind_speed");
    }
    
    @Override
    public String toString() {
        // Joins k1/k2, min/max temperature, wind speed and brollability into one line for logging.
        return getK1() + "/" + getK2() + ": " + getTemperatureMin() + "/" + getTemperatureMax() + ", " + getWindSpeed() + ", " + getBrollability();
    }

    /**
     * Changing k2 also changes what getK2Key returns.
     */
    public void setK2(String s) {
        setValue("k2", s);
    }
}
