/*
 * Implementers write process; parse only forwards to it with the same item and bytes.
 */
package unnamed;

import com.pelrivo.android.library.data.DataObject;

/**
 * Turns the loaded bytes of a resource into a result.
 */
public interface Processor<R, T extends DataObject> {

    R process(ResourceSpec.Item item, byte[] data);

    default R parse(ResourceSpec.Item item, byte[] data) {
        return process(item, data);
    }
}
