/*
 * Ties WeatherTextDataObject to the generic DataProcessor: createObject wraps the DataObject in a
 * new WeatherTextDataObject, whose constructor reads "d" from the "data" JSON.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.WeatherTextDataObject;

public class WeatherTextProcessor extends DataProcessor<WeatherTextDataObject> {

    @Override
    public WeatherTextDataObject createObject(DataObject object) {
        return new WeatherTextDataObject(object);
    }
}
