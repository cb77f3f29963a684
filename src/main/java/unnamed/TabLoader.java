/*
 * Runs one refresh of a tab's data synchronously. It registers a one-shot listener with the app's
 * data manager, blocks the running thread until that listener answers or 30 seconds pass, and then
 * unregisters it. It then reports success or failure to its own listener, so whatever thread runs
 * it can wait up to 30 seconds.
 */
package unnamed;

import android.content.Context;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.rbb.tv.library.Application;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads the data of one tab category on the thread it runs on and tells its listener whether
 * that worked.
 */
public class TabLoader implements Runnable {

    public interface Listener {
        void onTabLoaded(String tabKey);

        void onTabLoadFailed(String tabKey);
    }

    public static final long TIMEOUT_SECONDS = 30;

    public final Context context;
    public final String tabKey;
    public final boolean force;
    public final Listener listener;

    public TabLoader(Context context, String tabKey, boolean force, Listener listener) {
        this.context = context;
        this.tabKey = tabKey;
        this.force = force;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A single count, so the first answer releases the wait; if refresh answers before await
        // is reached, await returns at once.
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the anonymous listener hand its result out, since the local
        // variables it captures must be effectively final.
        final DataResult<?>[] result = new DataResult<?>[1];
        DataSource2.DataListener<DataObject> waiter = new DataSource2.DataListener<DataObject>() {
            @Override
            public void onDataRefresh(String name, DataResult<DataObject> r) {
                result[0] = r;
                done.countDown();
            }
        };
        DataSource2 dataManager = Application.getDataManager();
        dataManager.refresh(waiter, tabKey, force);
        boolean answered = false;
        try {
            // True only when the listener answered in time; on a timeout or an interrupt, answered
            // stays false and the load is reported as failed.
            answered = done.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up the thread still sees it.
            Thread.currentThread().interrupt();
        }
        // Runs on every path, including a timeout, so the waiter does not stay registered for this
        // key.
        dataManager.removeListener(waiter, tabKey);
        // Success needs an answer whose status is non-null and not ERROR; a timeout, or a result
        // with a null status, goes to onTabLoadFailed.
        if (answered && result[0].getStatus() != null && result[0].getStatus() != DataResult.Status.ERROR) {
            listener.onTabLoaded(tabKey);
        } else {
            listener.onTabLoadFailed(tabKey);
        }
    }
}
