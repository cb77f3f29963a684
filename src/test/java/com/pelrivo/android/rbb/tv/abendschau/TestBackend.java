/*
 * Creates the Backend lazily, once per JVM and under the class lock, and shares it with every
 * test. await polls the condition; each round advances the main looper by 20 ms and sleeps 20 ms.
 * The timeout is checked only after a false result, so a condition that is already true returns at
 * once.
 */
package com.pelrivo.android.rbb.tv.abendschau;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.Backend;

import java.util.function.BooleanSupplier;

/** The stand-in backend, started once for all tests, and a wait that keeps the main looper going. */
public class TestBackend {

    static Backend backend;

    public static synchronized Backend get() throws Exception {
        if (backend == null) {
            backend = new Backend().start();
        }
        return backend;
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
