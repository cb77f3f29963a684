/*
 * Ties TabConfigDataObject to the generic DataProcessor: createObject wraps the DataObject it is
 * given in a new TabConfigDataObject and adds no other logic.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.TabConfigDataObject;

public class TabConfigProcessor extends DataProcessor<TabConfigDataObject> {

    @Override
    public TabConfigDataObject createObject(DataObject object) {
        return new TabConfigDataObject(object);
    }
}
