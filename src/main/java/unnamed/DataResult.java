/*
 * Carries one load's outcome: a status, string header attributes and a list of records, all set
 * after construction.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What one load of a data source gave: a status, the envelope's header attributes and the records.
 */
public class DataResult<T> {

    public enum Status { NEW, UPTODATE, ERROR }

    public Status status;
    /**
     * Starts empty, so getAttribute gives null for unknown keys; put overwrites an existing key.
     */
    public Map<String, String> attributes = new HashMap<String, String>();
    /**
     * Null until setRecords; the list is kept as given.
     */
    public List<T> items;

    /**
     * Leaves status null until setStatus is called.
     */
    public DataResult() {
    }

    public DataResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void put(String key, String value) {
        attributes.put(key, value);
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getAttribute(String key) {
        return attributes.get(key);
    }

    public void setRecords(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }
}
