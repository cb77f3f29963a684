/*
 * Exercises the Application's startup path against the backend from TestBackend: loading config,
 * data manager listeners and refreshes, and recovery when the backend fails. Loads finish on
 * background threads, so every check polls with TestBackend.await. The backend is started once and
 * shared, so its feeds, request log and push registrations persist across tests. Any test that
 * swaps a feed therefore restores the old text in a finally block.
 */
package com.pelrivo.android.rbb.tv.abendschau;

import static org.junit.Assert.*;

import com.google.firebase.messaging.FirebaseMessaging;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.loader.impl.HttpLoader;
import com.pelrivo.android.rbb.tv.library.data.DTCDataObject;
import com.pelrivo.android.rbb.tv.library.data.TextsDataObject;
import com.pelrivo.android.rbb.tv.library.data.WeatherTemperatureDataObject;
import com.pelrivo.android.rbb.tv.library.data.WeatherTextDataObject;

import backend.Backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DataResult;
import unnamed.DataSource2;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    Backend backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestBackend.get();
        app = (Application) RuntimeEnvironment.getApplication();
        // The static base URL is cleared so each test sees the value its own config load sets, not
        // one left over from an earlier test.
        Application.baseUrl = null;
    }

    /**
     * Records every DataResult delivered to one listener. Adding and counting share the instance
     * lock, so a callback thread and the polling test thread agree on the size.
     */
    static class Results<T extends DataObject> implements DataSource2.DataListener<T> {
        final List<DataResult<T>> results = new ArrayList<>();

        @Override
        public synchronized void onDataRefresh(String name, DataResult<T> result) {
            results.add(result);
        }

        synchronized int size() {
            return results.size();
        }
    }

    /**
     * Non-empty once a config answer has been stored in the "config" store.
     */
    List<ConfigDataObject> dataUrls() {
        return Application.getDataManager().query("config", "config_dataurls", null, ConfigDataObject.class);
    }

    @Test
    public void loadConfigStoresConfigSetsBaseUrlAndRegistersPush() throws Exception {
        app.loadConfig();
        // Waits for both the stored rows and the base URL, since the two may be set at different
        // moments.
        TestBackend.await(() -> !dataUrls().isEmpty() && "http://127.0.0.1:8089/data/".equals(Application.getBaseUrl()));
        String token = FirebaseMessaging.getInstance().getToken(app);
        // A registration only counts if it carries this device's token together with the
        // "register" action.
        TestBackend.await(() -> backend.pushRegistrations.stream()
                .anyMatch(r -> token.equals(r.get("token")) && "register".equals(r.get("action"))));
    }

    @Test
    public void secondLoadIsUpToDateAndMinverAndDelRemoveTheirRows() throws Exception {
        DataSource2 dm = Application.getDataManager();
        Results<DTCDataObject> news = new Results<>();
        dm.addListener(news, "news", true);
        Results<DTCDataObject> results = new Results<>();
        dm.addListener(results, "dtc_start", true);
        // Each listener receives exactly one result without any refresh call, and the dtc_start
        // result is NEW with three stored rows.
        TestBackend.await(() -> results.size() == 1 && news.size() == 1);
        assertEquals(DataResult.Status.NEW, results.results.get(0).getStatus());
        assertEquals(3, dm.getList("dtc_start", DTCDataObject.class).size());

        // The second refresh sends the stored version as ver=3, and the unchanged feed answers up
        // to date.
        dm.refresh(results, "dtc_start", false);
        TestBackend.await(() -> results.size() == 2);
        assertEquals(DataResult.Status.UPTODATE, results.results.get(1).getStatus());
        assertTrue(backend.requests.get(backend.requests.size() - 1).startsWith("/feed/dtc_start?ver=3"));

        // New answer: version 5, minver 4, del naming dtc_start_2, and two records. dtc_start_1
        // returns at version 5 with a new title, and dtc_start_4 is new. The expected list shows
        // that no other stored row survives del and minver.
        String old = backend.feeds.put("dtc_start", "{\"typ\":\"dtc_start\",\"ver\":\"5\",\"minver\":\"4\",\"del\":[\"dtc_start_2\"],\"eof\":1,"
                + "\"data\":[{\"i\":\"dtc_start_1\",\"s\":\"1\",\"v\":\"5\",\"k1\":\"bigpic\",\"d\":{\"t\":\"neu\"}},"
                + "{\"i\":\"dtc_start_4\",\"s\":\"2\",\"v\":\"5\",\"k1\":\"smallpic\",\"d\":{\"t\":\"dazu\"}}]}");
        try {
            dm.refresh(results, "dtc_start", false);
            TestBackend.await(() -> results.size() == 3);
        } finally {
            // Restores the original feed even if the wait times out, so tests that run later still
            // get it.
            backend.feeds.put("dtc_start", old);
        }
        List<String> ids = new ArrayList<>();
        for (DTCDataObject o : dm.getList("dtc_start", DTCDataObject.class)) ids.add(o.getId() + "=" + o.getTitle());
        assertEquals(List.of("dtc_start_1=neu", "dtc_start_4=dazu"), ids);
        // Rewriting dtc_start leaves the separately stored news rows alone.
        assertEquals(2, dm.getData("news", DTCDataObject.class).size());
    }

    @Test
    public void listenerHearsNewResultAndTypedObjectsReadBack() throws Exception {
        DataSource2 dm = Application.getDataManager();
        Results<WeatherTemperatureDataObject> temps = new Results<>();
        dm.addListener(temps, "weather_temperature", true);
        app.loadConfig();
        // Several stores fill independently after loadConfig, so the wait covers all of them
        // before anything is read.
        TestBackend.await(() -> temps.size() >= 1 && !dm.getData("weather_text", WeatherTextDataObject.class).isEmpty()
                && dm.getObject("texts", "contact", null, TextsDataObject.class) != null
                && dm.getObject("config", "config_phone", null, ConfigDataObject.class) != null);
        DataResult<WeatherTemperatureDataObject> r = temps.results.get(0);
        assertEquals(DataResult.Status.NEW, r.getStatus());
        // The NEW result carries all 30 temperature records, in the order the first one has
        // maximum "4".
        assertEquals(30, r.getItems().size());
        assertEquals("4", r.getItems().get(0).getTemperatureMax());

        assertEquals("Heute", dm.getData("weather_text", WeatherTextDataObject.class).get(0).getValue("k1"));
        assertEquals("Kontakt", dm.getObject("texts", "contact", null, TextsDataObject.class).getTitle());
        assertEquals("+49 30 97993 0", dm.getObject("config", "config_phone", null, ConfigDataObject.class).getValue());
        // A raw SQL query against the "db" store, narrowed by typ, subtyp, k1 and k2 and ordered
        // by sort, so the three matching rows come back in sort order.
        List<WeatherTemperatureDataObject> tempelhof = dm.query("db",
                "SELECT * FROM data WHERE typ='weather' AND subtyp='temp' AND k1 = 'Berlin' AND k2='Tempelhof' ORDER BY sort",
                WeatherTemperatureDataObject.class);
        assertEquals(List.of("5", "6", "7"), List.of(tempelhof.get(0).getTemperatureMax(), tempelhof.get(1).getTemperatureMax(),
                tempelhof.get(2).getTemperatureMax()));
    }

    @Test
    public void failingBackendKeepsStoredDataAndAppStillStarts() throws Exception {
        app.loadConfig();
        TestBackend.await(() -> !dataUrls().isEmpty());
        // With the config feed removed, the next config load cannot get its answer from the
        // backend.
        String config = backend.feeds.remove("config");
        // Cleared so the check at the end proves the base URL is restored from stored data.
        Application.baseUrl = null;
        try {
            // Starts the app again as a fresh launch, then loads config against the failing
            // backend.
            app.onCreate();
            app.loadConfig();
            Map<String, ?> tasks = ((HttpLoader) Application.getDataManager().loader).tasks;
            // An empty task map means every load the HttpLoader started has ended, whether it
            // succeeded or failed.
            TestBackend.await(tasks::isEmpty);
        } finally {
            backend.feeds.put("config", config);
        }
        assertEquals(1, dataUrls().size());
        assertEquals("http://127.0.0.1:8089/data/", Application.getBaseUrl());
    }
}
