/*
 * Copies a generic record's id and values and exposes its ver column as the stored version string.
 */
package com.pelrivo.android.library.data;

/**
 * A row of the version table: the stored version of one typ/subtyp.
 */
public class VersionDataObject extends DataObject {

    public VersionDataObject(DataObject object) {
        super(object.getId(), object.getValues());
    }

    public String getVersion() {
        return getValue("ver");
    }
}
