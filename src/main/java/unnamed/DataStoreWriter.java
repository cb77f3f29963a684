/*
 * Writes a request's parsed objects into a store of type S and deletes entries that match
 * criteria.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/**
 * Writes the records of a request into a store and deletes by criteria.
 */
public interface DataStoreWriter<S, T> {

    long delete(S source, DataUpdate.Request request, Map<String, String> criteria);

    long write(S source, DataUpdate.Request request, List<T> objects);
}
