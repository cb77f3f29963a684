/*
 * Runs HttpLoader against a JDK HttpServer on the loopback address. The server's single /feed
 * handler counts hits, records the latest query, and holds any request whose query contains "slow"
 * on one of two latches, so a test decides when each answer arrives. Result is the listener: it
 * captures data or an error and opens its own latch, which is how every test waits for the
 * callback. The tests cover URL building, charset handling, error delivery, and how repeated and
 * forced loads of one item are merged.
 */
package com.pelrivo.android.library.data;

import static org.junit.Assert.*;

import com.pelrivo.android.library.data.loader.impl.HttpLoader;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DataLoader;
import unnamed.ResourceSpec;

@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {

    HttpServer server;
    /**
     * Overwritten by every request, so a check after several loads sees only the most recent
     * query.
     */
    final AtomicReference<String> query = new AtomicReference<>();
    final AtomicInteger hits = new AtomicInteger();
    /**
     * The first slow request waits on this latch and every later slow request waits on
     * releaseSecond, so the two in-flight answers can be let go separately.
     */
    final CountDownLatch release = new CountDownLatch(1);
    final CountDownLatch releaseSecond = new CountDownLatch(1);

    @Before
    public void start() throws Exception {
        // Port 0 has the OS pick a free port, and url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/feed", ex -> {
            hits.incrementAndGet();
            query.set(ex.getRequestURI().getQuery());
            if (query.get().contains("slow")) {
                // The latch is picked from the hit count at wait time, so the request that made
                // hits 1 waits on release. The five-second timeout means a latch that is never
                // opened still lets an answer out.
                try { (hits.get() == 1 ? release : releaseSecond).await(5, TimeUnit.SECONDS); } catch (InterruptedException e) { }
            }
            byte[] b = query.get().contains("latin") ? "{\"t\":\"Müller\"}".getBytes(StandardCharsets.ISO_8859_1)
                    : "{\"uptodate\":1}".getBytes(StandardCharsets.UTF_8);
            // The body length is sent up front, so the answer has a fixed length and closing the
            // exchange completes it.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    String url(String q) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/feed?" + q;
    }

    static class Result implements DataLoader.Listener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Volatile because the loader calls back on its own thread while the test thread reads
         * these fields after the latch opens.
         */
        volatile byte[] data;
        volatile boolean error;

        @Override public void onData(ResourceSpec.Item item, byte[] data) { this.data = data; done.countDown(); }
        @Override public void onError(ResourceSpec.Item item) { error = true; done.countDown(); }
    }

    @Test
    public void fillsPlaceholdersAppendsParamsAndHandsOnData() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("{ver}", "12");
        params.put("extra", "x");
        Result r = new Result();
        // The "{ver}" key fills the matching placeholder in the URL, and "extra", which has no
        // placeholder, is appended. So "ver={ver}" becomes "ver=12&extra=x". LinkedHashMap keeps
        // the insertion order that this expected query relies on.
        new HttpLoader().loadData(r, new TestItem("news", url("ver={ver}")), params, false);
        assertTrue(r.done.await(5, TimeUnit.SECONDS));
        assertEquals("ver=12&extra=x", query.get());
        // The listener receives the body with a trailing newline added.
        assertEquals("{\"uptodate\":1}\n", new String(r.data, StandardCharsets.UTF_8));

        // the processor decodes the data with the request's charset
        Result latin = new Result();
        // Only the charset differs from TestItem. The server sends bytes encoded as ISO-8859-1,
        // and the check decodes the result with the same charset, so the text must survive the
        // processor unchanged.
        new HttpLoader().loadData(latin, new TestItem("news", url("latin")) {
            @Override public String getCharset() { return "ISO-8859-1"; }
        }, null, false);
        assertTrue(latin.done.await(5, TimeUnit.SECONDS));
        assertEquals("{\"t\":\"Müller\"}\n", new String(latin.data, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void unreachableUrlReachesOnError() throws Exception {
        Result r = new Result();
        // Port 1 on loopback has no listener, so the connection fails and onError must fire
        // instead of onData.
        new HttpLoader().loadData(r, new TestItem("news", "http://127.0.0.1:1/feed?ver=0"), null, false);
        assertTrue(r.done.await(5, TimeUnit.SECONDS));
        assertTrue(r.error);
    }

    @Test
    public void secondLoadOfSameUrlWithoutForceIsSkipped() throws Exception {
        HttpLoader loader = new HttpLoader();
        TestItem item = new TestItem("news", url("slow"));
        Result first = new Result();
        Result second = new Result();
        loader.loadData(first, item, null, false);
        // Same item, no force, issued while the first request is still blocked on release, so the
        // loader still holds an entry for this URL.
        loader.loadData(second, item, null, false);
        release.countDown();
        assertTrue(first.done.await(5, TimeUnit.SECONDS));
        // The second listener is never called back, and the server sees a single hit, so the
        // duplicate call was dropped rather than queued.
        assertFalse(second.done.await(300, TimeUnit.MILLISECONDS));
        assertEquals(1, hits.get());
    }

    @Test
    public void forcedReloadKeepsItsEntryWhenTheReplacedLoadEnds() throws Exception {
        HttpLoader loader = new HttpLoader();
        TestItem item = new TestItem("news", url("slow"));
        Result replaced = new Result();
        Result forced = new Result();
        Result third = new Result();
        loader.loadData(replaced, item, null, false);
        // One deadline shared by both polling loops below. The first loop waits until the first
        // request is actually blocked in the server.
        long end = System.currentTimeMillis() + 5000;
        while (hits.get() < 1 && System.currentTimeMillis() < end) Thread.sleep(10);
        // A forced load of the same item while the first is in flight; this one does reach the
        // server as a second hit.
        loader.loadData(forced, item, null, true);
        release.countDown();
        // the replaced load ends while the forced one still waits for its answer
        while (hits.get() < 2 && System.currentTimeMillis() < end) Thread.sleep(10);
        // Gives the replaced load time to finish and clear up while the forced request is still
        // held on releaseSecond.
        Thread.sleep(300);
        // Issued after the replaced load ended. It is skipped only if the forced load's entry
        // survived that ending, which the final checks confirm: third gets no callback and the
        // server counts exactly two hits.
        loader.loadData(third, item, null, false);
        releaseSecond.countDown();
        assertTrue(forced.done.await(5, TimeUnit.SECONDS));
        assertFalse(replaced.done.await(300, TimeUnit.MILLISECONDS));
        assertFalse(third.done.await(300, TimeUnit.MILLISECONDS));
        assertEquals(2, hits.get());
    }
}
