/*
 * Ties StreakerDataObject to the generic DataProcessor: createObject wraps the DataObject it is
 * given in a new StreakerDataObject and adds no other logic.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.StreakerDataObject;

public class StreakerProcessor extends DataProcessor<StreakerDataObject> {

    @Override
    public StreakerDataObject createObject(DataObject object) {
        return new StreakerDataObject(object);
    }
}
