/*
 * Ties TextsDataObject to the generic DataProcessor: createObject wraps the DataObject it is given
 * in a new TextsDataObject and adds no other logic.
 */
package com.pelrivo.android.rbb.tv.library.data.update.processor.impl;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.processor.impl.DataProcessor;
import com.pelrivo.android.rbb.tv.library.data.TextsDataObject;

public class TextsProcessor extends DataProcessor<TextsDataObject> {

    @Override
    public TextsDataObject createObject(DataObject object) {
        return new TextsDataObject(object);
    }
}
