/*
 * Ties PromoDataObject to the generic DataProcessor: createObject wraps the DataObject it is given
 * in a new PromoDataObject and adds no other logic.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.PromoDataObject;

public class PromoProcessor extends DataProcessor<PromoDataObject> {

    @Override
    public PromoDataObject createObject(DataObject object) {
        return new PromoDataObject(object);
    }
}
