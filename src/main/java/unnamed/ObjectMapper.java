/*
 * Returns the object itself when it already has the target type; otherwise it calls the target's
 * public DataObject constructor reflectively, and any reflection failure, including a constructor
 * that throws, becomes an IllegalArgumentException.
 */
package unnamed;

import com.pelrivo.android.library.data.DataObject;

/**
 * Turns a plain row into the typed object through the type's (DataObject) constructor.
 */
public class ObjectMapper {

    public static <T> T convert(Class<T> target, DataObject object) {
        if (target.isInstance(object)) {
            return target.cast(object);
        }
        try {
            return target.getConstructor(DataObject.class).newInstance(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("can't convert to " + target.getName(), e);
        }
    }
}
