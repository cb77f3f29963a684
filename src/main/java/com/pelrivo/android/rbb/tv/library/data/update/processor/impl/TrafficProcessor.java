/*
 * Ties TrafficDataObject to the generic DataProcessor: createObject wraps the DataObject in a new
 * TrafficDataObject, whose constructor parses the "data" JSON.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.TrafficDataObject;

public class TrafficProcessor extends DataProcessor<TrafficDataObject> {

    @Override
    public TrafficDataObject createObject(DataObject object) {
        return new TrafficDataObject(object);
    }
}
