/*
 * Ties DTCDataObject to the generic DataProcessor: createObject wraps the DataObject it is given
 * in a new DTCDataObject and adds no other logic.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;

public class DTCProcessor extends DataProcessor<DTCDataObject> {

    @Override
    public DTCDataObject createObject(DataObject object) {
        return new DTCDataObject(object);
    }
}
