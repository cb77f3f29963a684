/*
 * Ties WeatherBioDataObject to the generic DataProcessor: createObject wraps the DataObject in a
 * new WeatherBioDataObject, whose constructor reads "txt" from the "data" JSON.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.WeatherBioDataObject;

public class WeatherBioProcessor extends DataProcessor<WeatherBioDataObject> {

    @Override
    public WeatherBioDataObject createObject(DataObject object) {
        return new WeatherBioDataObject(object);
    }
}
