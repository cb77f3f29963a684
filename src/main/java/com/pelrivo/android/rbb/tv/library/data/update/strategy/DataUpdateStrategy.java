/*
 * Adapts the inherited update strategy to this app by using the application's data manager as the
 * data source. It also maps local type names onto the type and subtype pairs used for defaults.
 */
package com.pelrivo.android.rbb.tv.library.data.update.strategy;

import com.pelrivo.android.library.data.update.strategy.impl.KonsoleLabsDataUpdateStrategy1;
import com.pelrivo.android.rbb.tv.library.Application;

import unnamed.DataSource2;

public class DataUpdateStrategy extends KonsoleLabsDataUpdateStrategy1 {

    @Override
    public DataSource2 getDataSource() {
        return Application.getDataManager();
    }

    @Override
    public String getDefaultSubtype(String type) {
        // The three weather types share one default type and are told apart only by subtype, so
        // "weather_bio" gives subtype "bio". Any other type gets an empty subtype.
        if ("weather_temperature".equals(type)) return "temp";
        else if ("weather_text".equals(type)) return "text";
        else if ("weather_bio".equals(type)) return "bio";
        else return "";
    }

    @Override
    public String getDefaultType(String type) {
        // "public_transport" becomes "opnv", and each weather_* type becomes "weather". Any other
        // type is returned unchanged, so "news" stays "news".
        if ("public_transport".equals(type)) return "opnv";
        else if ("weather_temperature".equals(type)) return "weather";
        else if ("weather_text".equals(type)) return "weather";
        else if ("weather_bio".equals(type)) return "weather";
        else return type;
    }

}
