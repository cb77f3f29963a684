/*
 * Ties WeatherTemperatureDataObject to the generic DataProcessor: createObject wraps the
 * DataObject in a new WeatherTemperatureDataObject, whose constructor unpacks the temperature,
 * wind and icon fields.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.WeatherTemperatureDataObject;

public class WeatherTemperatureProcessor extends DataProcessor<WeatherTemperatureDataObject> {

    @Override
    public WeatherTemperatureDataObject createObject(DataObject object) {
        return new WeatherTemperatureDataObject(object);
    }
}
