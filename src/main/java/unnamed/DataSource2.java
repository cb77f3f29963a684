/*
 * Wires together a database store, an HTTP loader and an update strategy whose class is named in a
 * properties file in the assets. openRequest builds and caches one Request per source name from
 * request.<name>.* keys, falling back to request.default.*. The strategy drives each load, and the
 * request's putResult hands every result to the listeners registered under that name. Reads go
 * straight to the database store, by view, by table or by the data table's typ column.
 */
package unnamed;

import android.content.Context;

import com.pelrivo.android.library.data.DataObject;
import com.pelrivo.android.library.data.loader.impl.HttpLoader;
import com.pelrivo.android.library.data.source.impl.DbDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's data manager: one database store ("db"), one loader, one update strategy and one
 * request per data source name, all set up from the same properties file in the assets. Listeners
 * registered for a name hear of every result of its request.
 */
public class DataSource2 {

    public static final String TAG = "DataSource2";

    public interface DataListener<T extends DataObject> {
        void onDataRefresh(String name, DataResult<T> result);
    }

    public final DbDataSource db = new DbDataSource();
    public final DataLoader loader = new HttpLoader();
    public final Properties config = new Properties();
    public DataUpdateStrategy strategy;
    /**
     * One Request per name, kept for the manager's lifetime once openRequest has built it.
     */
    public final Map<String, Request> requests = new ConcurrentHashMap<String, Request>();
    /**
     * Copy-on-write lists per name, so putResult can notify while listeners are added or removed.
     */
    public final Map<String, List<DataListener<?>>> listeners = new ConcurrentHashMap<String, List<DataListener<?>>>();
    /**
     * Shared by every request: each pair becomes an extra URL parameter in getUrl.
     */
    public final Map<String, String> params = new ConcurrentHashMap<String, String>();

    public DataSource2(Context context, String fileName) {
        // The database store reads the same file name before the properties are loaded.
        db.load(context, fileName);
        try (InputStream in = context.getAssets().open(fileName)) {
            config.load(in);
            // The class named by update.strategy needs a no-argument constructor; on any failure
            // the error is only logged and strategy stays null.
            strategy = (DataUpdateStrategy) Class.forName(config.getProperty("update.strategy")).getDeclaredConstructor().newInstance();
        } catch (IOException | ReflectiveOperationException e) {
            AppLog.error(TAG, "can't set up from " + fileName, e);
        }
    }

    /** One data source: its URL, parser and writer come from the properties file. */
    public class Request implements DataUpdate.Request {
        public final String name;
        public final String url;
        public final String charset;
        public final Processor<? extends DataResult, ?> parser;
        public final DataStoreWriter<DbDataSource, DataObject> writer;
        public long lastUpdate;

        @SuppressWarnings("unchecked")
        Request(String name) throws ReflectiveOperationException {
            this.name = name;
            // Every {name} in the URL setting becomes the source name, e.g. api/{name}.xml for
            // source news gives api/news.xml.
            this.url = setting(name, "url").replace("{name}", name);
            // Only request.<name>.charset is read here, not the default section; when it is
            // missing the charset is UTF-8.
            this.charset = config.getProperty("request." + name + ".charset", "UTF-8");
            String processor = setting(name, "processor");
            // The parser class is optional; the writer below is built the same way, each through a
            // no-argument constructor.
            this.parser = processor == null ? null : (Processor<? extends DataResult, ?>) Class.forName(processor).getDeclaredConstructor().newInstance();
            this.writer = (DataStoreWriter<DbDataSource, DataObject>) Class.forName(setting(name, "writer")).getDeclaredConstructor().newInstance();
        }

        @Override public String getName() { return name; }
        @Override public String getCharset() { return charset; }
        @Override public DataLoader getLoader() { return loader; }
        @Override public Processor<? extends DataResult, ?> getParser() { return parser; }
        @Override public DataStoreWriter<DbDataSource, DataObject> getWriter() { return writer; }
        @Override public DbDataSource getSource() { return db; }
        @Override public String getError() { return "can't load " + name + " from " + getUrl(); }
        @Override public void setLastUpdate(long time) { lastUpdate = time; }

        @Override
        public String getUrl() {
            // Appends each stored param as &key=value, unencoded and in map order, e.g. url a?x=1
            // with params {p=2} gives a?x=1&p=2.
            StringBuilder sb = new StringBuilder(url);
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append('&').append(e.getKey()).append('=').append(e.getValue());
            }
            return sb.toString();
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void putResult(String name, DataResult result) {
            // Looks listeners up by the name passed in, not this request's own name; with no
            // listeners nothing happens.
            List<DataListener<?>> list = listeners.get(name);
            if (list != null) {
                for (DataListener listener : list) {
                    listener.onDataRefresh(name, result);
                }
            }
        }
    }

    /**
     * Reads request.<name>.<key>, then request.default.<key>, and gives an empty string when
     * neither exists.
     */
    String setting(String name, String key) {
        String value = config.getProperty("request." + name + "." + key);
        return value != null ? value : config.getProperty("request.default." + key, "");
    }

    /**
     * Synchronized so two threads never build two Requests for one name; if construction fails
     * nothing is cached and the error is rethrown as IllegalStateException, so a later call tries
     * again.
     */
    public synchronized Request openRequest(String name) {
        Request request = requests.get(name);
        if (request == null) {
            try {
                request = new Request(name);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("can't set up request " + name, e);
            }
            requests.put(name, request);
        }
        return request;
    }

    /**
     * Registers first so the listener is in place before the strategy can deliver a result; force
     * goes to the strategy as its reset flag.
     */
    public void refresh(DataListener<?> listener, String name, boolean force) {
        register(listener, name);
        strategy.prepareLoad(openRequest(name), null, force);
    }

    /** Registers the listener for the name (none yet: nothing) and, if asked, loads that source. */
    public void addListener(DataListener<?> listener, String name, boolean loadNow) {
        if (name == null) {
            return;
        }
        // A null listener still creates the empty list for the name.
        register(listener, name);
        if (loadNow) {
            strategy.prepareLoad(openRequest(name), null, false);
        }
    }

    public void addListener(DataListener<?> listener, String name) {
        addListener(listener, name, false);
    }

    public void addObserver(DataListener<?> listener, String name, boolean loadNow) {
        addListener(listener, name, loadNow);
    }

    public void load(DataListener<?> listener, String name, boolean loadNow) {
        addListener(listener, name, loadNow);
    }

    /** Starts every request the properties file lists. */
    public void load() {
        // Names come from the comma-separated requests key, each trimmed; a missing or empty key
        // still yields one empty name.
        for (String name : config.getProperty("requests", "").split(",")) {
            strategy.prepareLoad(openRequest(name.trim()), null, false);
        }
    }

    /**
     * putIfAbsent followed by a fresh get makes racing callers share one list; a listener already
     * present is not added twice.
     */
    void register(DataListener<?> listener, String name) {
        List<DataListener<?>> list = listeners.get(name);
        if (list == null) {
            listeners.putIfAbsent(name, new CopyOnWriteArrayList<DataListener<?>>());
            list = listeners.get(name);
        }
        if (listener != null && !list.contains(listener)) {
            list.add(listener);
        }
    }

    public void removeListener(DataListener<?> listener, String name) {
        // A null or unknown name does nothing; a list that becomes empty stays in the map.
        List<DataListener<?>> list = name == null ? null : listeners.get(name);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void removeObserver(DataListener<?> listener, String name) {
        removeListener(listener, name);
    }

    public void release(DataListener<?> listener, String name) {
        removeListener(listener, name);
    }

    /** Deletes the stored rows of every table. */
    public void clear() {
        // Passes null criteria to delete for each table the database store knows.
        for (String table : db.tables.keySet()) {
            db.delete(table, null);
        }
    }

    public void close() {
        db.close();
    }

    /** Keeps the values as extra URL parameters of later loads. */
    public void store(Map<String, String> values) {
        // Entries stay until replaced under the same key; ConcurrentHashMap rejects null keys and
        // values, so putAll throws on them.
        params.putAll(values);
    }

    /** The view or table of that name, else the rows whose typ is the name. */
    public <T extends DataObject> List<T> getData(String name, Class<T> target) {
        // A name matching a view or table wins; otherwise it is used as a typ value, e.g. news
        // gives the data rows with typ news ordered by sort, then i1.
        if (db.views.containsKey(name) || db.tables.containsKey(name)) {
            return db.getData(name, null, target);
        }
        return db.queryRaw("SELECT * FROM data WHERE typ=? ORDER BY sort, i1", target, name);
    }

    public <T extends DataObject> List<T> getObjects(String name, Class<T> target) {
        return getData(name, target);
    }

    public <T extends DataObject> List<T> getList(String name, Class<T> target) {
        return getData(name, target);
    }

    public <T extends DataObject> List<T> query(String name, String view, Map<String, String> params, Class<T> target) {
        List<T> result = db.getData(view, params, target);
        // Never null: a null from the store becomes an empty list.
        return result != null ? result : new ArrayList<T>();
    }

    public <T extends DataObject> List<T> getFilteredData(String name, String view, Map<String, String> params, Class<T> target) {
        return query(name, view, params, target);
    }

    public <T extends DataObject> T getObject(String name, String view, Map<String, String> params, Class<T> target) {
        List<T> result = query(name, view, params, target);
        // The first row of the query, or null when it found none.
        return result.isEmpty() ? null : result.get(0);
    }

    public <T extends DataObject> T getFirst(String name, String view, Map<String, String> params, Class<T> target) {
        return getObject(name, view, params, target);
    }

    public <T extends DataObject> T getTextsObject(String name, String view, Map<String, String> params, Class<T> target) {
        return getObject(name, view, params, target);
    }

    public <T extends DataObject> T getConfigObject(String name, String view, Map<String, String> params, Class<T> target) {
        return getObject(name, view, params, target);
    }

    public <T extends DataObject> List<T> query(String table, Map<String, String> params, Class<T> target) {
        return db.getData(table, params, target);
    }

    /** Raw SQL on the store ("db"). */
    public <T extends DataObject> List<T> query(String store, String sql, Class<T> target) {
        return db.queryRaw(sql, target);
    }
}
