/*
 * Keeps a static listener list that NetworkMonitor drives; each notifyListeners call tells every
 * listener, in registration order, on the caller's thread.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the registered listeners when the network comes or goes.
 */
public class NetworkStateNotifier {

    public interface Listener {
        void onNetworkAvailable();

        void onNetworkUnavailable();
    }

    /**
     * Copy-on-write, so a listener may register or unregister while being notified without
     * breaking the loop; the loop sees the list as it was when it began.
     */
    public static final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

    public static void register(Listener listener) {
        // Skips a listener that is already present by equals, so no listener hears an event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public static void notifyListeners(boolean available) {
        for (Listener listener : listeners) {
            if (available) {
                listener.onNetworkAvailable();
            } else {
                listener.onNetworkUnavailable();
            }
        }
    }
}
