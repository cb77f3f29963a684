/*
 * Ties PublicTransportDataObject to the generic DataProcessor: createObject wraps the DataObject
 * it is given in a new PublicTransportDataObject and adds no other logic.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.PublicTransportDataObject;

public class OPNVProcessor extends DataProcessor<PublicTransportDataObject> {

    @Override
    public PublicTransportDataObject createObject(DataObject object) {
        return new PublicTransportDataObject(object);
    }
}
