/*
 * Ties NewsDataObject to the generic DataProcessor: createObject wraps the DataObject it is given
 * in a new NewsDataObject and adds no other logic.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.NewsDataObject;

public class NewsProcessor extends DataProcessor<NewsDataObject> {

    @Override
    public NewsDataObject createObject(DataObject object) {
        return new NewsDataObject(object);
    }
}
