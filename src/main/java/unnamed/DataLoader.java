/*
 * Loaders report a resource's bytes or its failure to a Listener; load adapts that to a Callback
 * so an update strategy hears about its own request.
 */
package unnamed;

import java.util.Map;

/**
 * Loads the bytes of a resource and reports them to a listener.
 */
public interface DataLoader {

    interface Listener {
        void onData(ResourceSpec.Item item, byte[] data);

        void onError(ResourceSpec.Item item);
    }

    /** The update strategy's side of a load. */
    interface Callback {
        void onLoadResult(DataUpdate.Request request, byte[] data);

        void onLoadError(DataUpdate.Request request);
    }

    void loadData(Listener listener, ResourceSpec.Item item, Map<String, String> params, boolean force);

    /**
     * Passes the request itself as the item to load, and the wrapping listener ignores the item it
     * gets back, always answering the callback with the original request.
     */
    default void load(final Callback callback, final DataUpdate.Request request, Map<String, String> params, boolean force) {
        loadData(new Listener() {
            @Override
            public void onData(ResourceSpec.Item item, byte[] data) {
                callback.onLoadResult(request, data);
            }

            @Override
            public void onError(ResourceSpec.Item item) {
                callback.onLoadError(request);
            }
        }, request, params, force);
    }
}
