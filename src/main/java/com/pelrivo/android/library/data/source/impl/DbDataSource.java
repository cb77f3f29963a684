/*
 * Serves lists of DataObject subclasses from a SQLite database whose tables, unique indexes and
 * named view queries are all described in a properties asset. load must run before anything else:
 * it parses the asset into TableConfig entries and view queries and builds the DatabaseHelper,
 * which creates the tables and indexes when the database is first created or upgraded. Reads
 * (getData, queryRaw) build or look up SQL, run it through query and map every row with
 * ObjectMapper. Writes go through insertOrReplace, which runs REPLACE INTO statements in one
 * transaction, and delete, which turns prefixed parameter keys into a bound WHERE clause.
 */
package com.pelrivo.android.library.data.source.impl;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

import com.pelrivo.android.library.data.DataObject;

import unnamed.AppLog;
import unnamed.DataSource;
import unnamed.ObjectMapper;
import unnamed.StringUtils;

public class DbDataSource implements DataSource {

    public static final String TAG = DbDataSource.class.getSimpleName();

    /**
     * Created at the end of load; every database call goes through it, so load must have completed
     * first.
     */
    public DatabaseHelper dbHelper = null;

    /**
     * Keyed by table name as listed in db.schema; filled by load, and getData, delete and
     * insertOrReplace look up their dataKey here first.
     */
    public Map<String, TableConfig> tables = null;

    /**
     * Map vom View-Namen zur Query
     */
    public Map<String, String> views = null;

    public static String getTag() {
        return TAG;
    }

    @Override
    public <T extends DataObject> List<T> getData(final String dataKey, final Map<String, String> params,
            final Class<T> target) {
        AppLog.verbose(TAG, "enter getData(" + dataKey + ", " + params + ")");

        String query = null;

        // Table configs take precedence: a view only answers when no table of that name is
        // configured.
        TableConfig tableConfig = tables.get(dataKey);
        if (tableConfig != null) {
            Column[] columnNames = tableConfig.getColumns();
            StringBuffer sbCols = new StringBuffer();
            for (int i = 0; i < columnNames.length; i++) {
                if (i > 0) {
                    sbCols.append(",");
                }
                // A DATETIME column is selected twice: once converted to local time under the
                // alias name_dt and once raw, so a column "created" yields "datetime(created,
                // 'localtime') as created_dt,created".
                if (columnNames[i].getType().contains("DATETIME")) {
                    sbCols.append("datetime("+columnNames[i].getName() + ", 'localtime') as " + columnNames[i].getName());
                    sbCols.append("_dt,");
                }
                sbCols.append(columnNames[i].getName());
            }
            query = "SELECT " + sbCols.toString() + " FROM " + dataKey;
            // The table's configured WHERE, if any, seeds the clause so that parameters are ANDed
            // onto it; without one, applyParameters starts its own WHERE.
            query = applyParameters(query, params, (StringUtils.isNotEmpty(tableConfig.getWhere())) ? new StringBuffer(
                    " WHERE " + tableConfig.getWhere()) : null);

            if (StringUtils.isNotEmpty(tableConfig.getOrder())) {
                query = query + " ORDER BY " + tableConfig.getOrder();
            }
        }
        if (StringUtils.isEmpty(query)) {
            // View queries may contain {name} placeholders, which applyParameters fills from
            // params; params without a placeholder are appended as a WHERE clause.
            query = views.get(dataKey);
            if (StringUtils.isNotEmpty(query)) {
                query = applyParameters(query, params, null);
            }
        }
        if (StringUtils.isEmpty(query)) {
            AppLog.warn(TAG, "no db config or view found for dataKey: " + dataKey);
        }
        else {
            List<T> result = query(query, target);

            AppLog.verbose(TAG, "exit getData()");
            return result;
        }

        AppLog.verbose(TAG, "exit getData()");

        // Null, not an empty list, signals that the dataKey matched neither a table nor a view.
        return null;
    }

    @Override
    public void removeView(final String viewKey) {
        views.remove(viewKey);
    }

    @Override
    public void load(final Context context, final String fileName) {
        Properties properties = new Properties();
        try {
            AssetManager assetManager = context.getAssets();
            try (InputStream in = assetManager.open(fileName)) {
                properties.load(in);
            }
            String dbName = properties.getProperty("db.name", "test");
            String dbVersion = properties.getProperty("db.version", "1");

            // Both maps are rebuilt from scratch, so calling load again drops any views added with
            // addView.
            tables = new HashMap<String, TableConfig>();
            String[] names = properties.getProperty("db.schema", "").split(",");
            TableConfig config = null;
            for (String name : names) {
                String uniqueColumns = properties.getProperty(name + ".unique.columns", null);
                if (StringUtils.isEmpty(uniqueColumns)) {
                    throw new IllegalStateException("can't configure db table for [" + name
                            + "] => missing at least 1 unique column in " + name + ".unique.columns");
                }

                String[] cols = properties.getProperty(name + ".config", "").split(",");
                Column[] tab = new Column[cols.length];
                String where = properties.getProperty(name + ".where", "");
                String order = properties.getProperty(name + ".order", "");

                int j = 0;
                for (String col : cols) {
                    // Each column entry must contain a "|" separating name from SQL type; an entry
                    // without one makes s[1] throw ArrayIndexOutOfBoundsException.
                    String[] s = col.split("\\|");
                    tab[j++] = new Column(s[0], s[1]);
                }

                config = new TableConfig(name, tab, uniqueColumns, where, order);
                tables.put(name, config);
            }

            // start views/queries
            views = new HashMap<String, String>();
            String vs = properties.getProperty("db.view", null);
            if (vs != null) {
                String[] viewArr = vs.split(",");
                String query = null;
                for (String view : viewArr) {
                    query = properties.getProperty(view + ".query", null);
                    if (StringUtils.isEmpty(query)) {
                        throw new IllegalStateException("can't configure db view for [" + view
                                + "] => missing property " + view + " query");
                    }
                    views.put(view, query);
                }
            }
            // The properties are handed to the helper because table creation runs lazily, on the
            // first getWritableDatabase or getReadableDatabase call, not here.
            dbHelper = new DatabaseHelper(context, dbName, Integer.valueOf(dbVersion), properties);
        }
        catch (final IOException e) {
            // An unreadable asset is only logged; dbHelper is then not created by this call, and
            // the later database methods rely on it.
            AppLog.error(TAG, "can't load " + fileName, e);
        }

    }

    @Override
    public void close() {
        dbHelper.close();
    }

    @Override
    public <T extends DataObject> List<T> queryRaw(String basicQuery, Class<T> target, String... args) {
        return query(basicQuery, target, args);
    }

    /**
     * Parameter keys pick the operator by prefix: _LT_ gives <, _GT_ gives >, _EQ_ gives = or
     * LIKE, _IN_ gives IN (...), and a key without a prefix gives =. Every value is bound, never
     * inlined. A null params map deletes all rows of the table; an unknown dataKey deletes nothing
     * and returns 0.
     */
    public long delete(final String dataKey, final Map<String, String> params) {
        int deletedRow = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        TableConfig tableConfig = tables.get(dataKey);
        if (tableConfig != null) {
            String tableName = tableConfig.getName();
            if (params == null) {
                deletedRow = db.delete(tableName, null, null);
            }
            else {
                StringBuffer whereClause = new StringBuffer();
                List<String> values = new ArrayList<String>();
                for (final Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String val = entry.getValue();

                    // nur dann Where-Klausel anhängen, wenn nicht leer
                    if (whereClause.length() > 0) {
                        whereClause.append(" AND ");
                    }
                    if (key.startsWith("_LT_")) {
                        whereClause.append(key.replace("_LT_", ""));
                        whereClause.append(" < ?");
                    }
                    else if (key.startsWith("_GT_")) {
                        whereClause.append(key.replace("_GT_", ""));
                        whereClause.append(" > ?");
                    }
                    else if (key.startsWith("_EQ_")) {
                        whereClause.append(key.replace("_EQ_", ""));
                        // A value containing % switches to LIKE, so "_EQ_title" with "Ab%" becomes
                        // "title LIKE ?" bound to "Ab%".
                        if (!val.contains("%")) {
                            whereClause.append(" = ?");
                        }
                        else {
                            whereClause.append(" LIKE ?");
                        }
                    }
                    else if (key.startsWith("_IN_")) {
                        whereClause.append(key.replace("_IN_", ""));
                        whereClause.append(" IN (");
                        // The value is split on commas into one bound placeholder each: "_IN_id"
                        // with "3,5,8" becomes "id IN (?,?,?)" with values 3, 5 and 8.
                        final String[] inArr = val.split(",");
                        for (int i = 0; i < inArr.length; i++) {
                            if (i != 0) {
                                whereClause.append(",");
                            }
                            whereClause.append("?");
                            values.add(inArr[i]);
                        }
                        whereClause.append(")");
                        // Skips the shared values.add below, since the split parts were already
                        // added one by one.
                        continue;
                    }
                    else {
                        whereClause.append(key);
                        whereClause.append(" = ?");
                    }
                    values.add(val);
                }

                AppLog.debug(TAG, "execute delete in " + tableName + ": " + whereClause);
                AppLog.debug(TAG, "with whereClause values: " + values);
                final String[] valArr = values.toArray(new String[values.size()]);
                deletedRow = db.delete(tableName, whereClause.toString(), valArr);
            }
            AppLog.debug(TAG, "Deleted " + Integer.toString(deletedRow) + " rows for " + dataKey + ": " + params);
        }

        return deletedRow;
    }

    /**
     * Wraps the single row in a one-element list; returns that row's rowid, -1 on SQL failure, or
     * 0 for an unknown dataKey.
     */
    public long insert(final String dataKey, final Map<String, String> values) {
        return this.insertOrReplace(dataKey, Arrays.asList(values));
    }

    /**
     * Each map is one row keyed by column name; configured columns missing from a map are bound as
     * NULL, and keys that are not configured columns are ignored. Because REPLACE deletes any row
     * that clashes with the table's unique index before inserting, matching rows are overwritten.
     * Returns the rowid of the last row written, -1 if any statement failed, and 0 for an unknown
     * dataKey or an empty list.
     */
    public long insertOrReplace(final String dataKey, final List<Map<String, String>> values) {
        long id = 0;
        TableConfig tableConfig = tables.get(dataKey);
        if (tableConfig != null) {
            SQLiteDatabase wdb = dbHelper.getWritableDatabase();
            String[] uniqueColumns = tableConfig.getUniqueColumns();
            String tableName = tableConfig.getName();
            Column[] columns = tableConfig.getColumns();

            AppLog.debug(TAG, "[" + dataKey + "] insert or replace " + values.size() + " lines of data in " + dataKey);
            AppLog.verbose(TAG, "[" + dataKey + "] insert or replace " + values);

            StringBuilder query = new StringBuilder();
            query.append("REPLACE INTO ");
            query.append(tableName);
            query.append(" (");
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) {
                    query.append(",");
                }
                query.append(columns[i].getName());
            }
            query.append(") VALUES(");
            // The first "?" is written here and the loop below adds ",?" for columns 1 onward, so
            // three columns give "VALUES(?,?,?);".
            query.append("?");
            try {
                // One transaction covers the whole list: either every row is committed or, after
                // an SQLException, none is.
                wdb.beginTransaction();

                Date start = new Date();
                for (Map<String, String> value : values) {

                    StringBuilder extendedQuery = new StringBuilder(query);
                    for (int j = 1; j < columns.length; j++) {
                        extendedQuery.append(",?");
                    }
                    extendedQuery.append(");");

                    // nun Queryparameter setzen
                    AppLog.debug(TAG, "execute query: " + extendedQuery);
                    AppLog.debug(TAG, "with values: " + value);

                    SQLiteStatement rs = wdb.compileStatement(extendedQuery.toString());
                    for (int i = 0; i < columns.length; i++) {
                        // Column order in the config decides the bind position, which is 1-based,
                        // hence i + 1.
                        String columnValue = value.get(columns[i].getName());
                        if (columnValue == null) {
                            rs.bindNull(i + 1);
                        }
                        else {
                            rs.bindString(i + 1, columnValue);
                        }
                    }
                    try {
                        id = rs.executeInsert();
                    } finally {
                        rs.close();
                    }

                    AppLog.debug(TAG, "executeInsert result: " + id);
                }

                Date end = new Date();
                long deltaTime = end.getTime() - start.getTime();
                AppLog.debug(TAG, "insert or replace " + values.size() + " lines of data in " + dataKey + " needs "
                        + deltaTime + "ms");

                // Reached only when no row threw; endTransaction in the finally block then
                // commits, otherwise it rolls back.
                wdb.setTransactionSuccessful();
            }
            catch (SQLException e) {
                // The batch is rolled back; -1 tells the caller that nothing was written.
                AppLog.error(TAG, "[" + dataKey + "] insert or replace failed", e);
                id = -1;
            }
            finally {
                wdb.endTransaction();
            }
        }
        else {
            AppLog.warn(TAG, "did not found table config for dataKey " + dataKey);
        }

        return id;
    }

    @Override
    public void addView(String viewKey, String query) {
        views.put(viewKey, query);
    }

    /**
     * Every column is read as a string into a fresh DataObject keyed by column name, then
     * converted to target by ObjectMapper, so typed fields rely on that conversion. params bind
     * the "?" placeholders in order. An empty result gives an empty list, never null.
     */
    public final <T extends DataObject> List<T> query(final String query, final Class<T> target, final String... params) {
        AppLog.verbose(TAG, "enter read(" + query + ", " + params + ", " + target + ")");
        AppLog.debug(TAG, "execute query: " + query);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, params);

        List<T> result = new ArrayList<T>();

        // On an empty cursor moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DataObject currentObject = new DataObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String columnName = cursor.getColumnName(i);
                String value = cursor.getString(i);
                currentObject.put(columnName, value);
            }
            result.add(ObjectMapper.convert(target, currentObject));
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();

        AppLog.verbose(TAG, "exit read(" + result + ")");

        return result;
    }

    /**
     * Params matching a {key} placeholder in the query are substituted inline as literals with
     * single quotes doubled; the rest become key='value' (or key IS NULL) conditions appended
     * after whereStatement. For example "SELECT * FROM v WHERE a={x}" with x=O'Neil and y=2
     * becomes "SELECT * FROM v WHERE a=O''Neil WHERE y='2'"; the placeholder is not quoted, so the
     * template supplies its own quotes.
     */
    public final String applyParameters(final String query, final Map<String, String> params, final StringBuffer whereStatement) {
        String finalQuery = query;
        // whereStatement is a caller-owned buffer and is appended to directly, not copied.
        StringBuffer whereClause = whereStatement;

        if (params != null && !params.isEmpty()) {
            for (final Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                final String paramKey = "{"+key+"}";
                if (finalQuery.contains(paramKey)) {
                    // check if query contains {PARAMNAME}, escape quotes for SQL string literals in the template
                    finalQuery = finalQuery.replace(paramKey, value == null ? "NULL" : value.replace("'", "''"));
                } else {
                    if (whereClause == null) {
                        // The first condition opens the clause; later ones, or any when a
                        // configured WHERE was passed in, are joined with AND.
                        whereClause = new StringBuffer(" WHERE ");
                    }
                    else {
                        whereClause.append(" AND ");
                    }
                    whereClause.append(key);
                    if (value == null) {
                        whereClause.append(" IS NULL");
                    }
                    else {
                        whereClause.append("='");
                        // escape quotes inside the SQL string literal
                        whereClause.append(value.replace("'", "''"));
                        whereClause.append("'");
                    }
                }
            }
        }
        // A table's configured WHERE is appended even when there are no params.
        if (whereClause != null) {
            finalQuery = finalQuery + whereClause.toString();
        }
        return finalQuery;
    }

    /**
     * Describes one configured column: its name and the SQL type text that follows "|" in the
     * config entry, which may include constraints.
     */
    public class Column {

        public String name = null;
        public String type = null;
        public boolean notNull = false;

        public Column(final String name, final String type) {
            this.name = name;
            this.type = type;
            // Set when the type text contains "not null default", compared case-insensitively,
            // e.g. "TEXT NOT NULL DEFAULT ''".
            this.notNull = type.toLowerCase().contains("not null default");
        }

        public String getName() {
            return this.name;
        }

        public String getType() {
            return this.type;
        }
    }

    /**
     * Holds one table's settings from load: columns in config order, the unique columns split on
     * commas, and where and order fragments that are empty strings when not configured.
     */
    public class TableConfig {

        public String[] uniqueColumns = null;
        public String name = null;
        public Column[] columns = null;
        public String where = null;
        public String order = null;

        /**
         * Nur ein schlichter Container für den Konfigurationsmap in der DB-Definition
         */
        public TableConfig(String name, Column[] columns, String uniqueColumns, String where, String order) {
            super();
            this.name = name;
            this.columns = columns;

            this.uniqueColumns = uniqueColumns != null ? uniqueColumns.split(",") : null;
            this.where = where;
            this.order = order;
        }

        public Column[] getColumns() {
            return this.columns;
        }

        public String getOrder() {
            return order;
        }

        public String getName() {
            return this.name;
        }

        public String[] getUniqueColumns() {
            return this.uniqueColumns;
        }

        public String getWhere() {
            return where;
        }
    }

    /**
     * Creates the configured schema through SQLiteOpenHelper callbacks, reading table definitions
     * from the same properties that load parsed.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {

        public Context context = null;
        public Properties properties = null;

        /**
         * Creates a new DatabaseHelper for Sqlite.
         *
         * @param context
         *            the context for all actions
         * @param databaseName
         *            the name of the datbase
         * @param databaseVersion
         *            the version of the databaseName
         * @param properties
         *            the properties to read db tables info
         */
        public DatabaseHelper(final Context context, final String databaseName, final int databaseVersion,
                final Properties properties) {
            // A null CursorFactory selects SQLite's default cursors; the version must be at least
            // 1 or SQLiteOpenHelper rejects it.
            super(context, databaseName, null, databaseVersion);
            this.context = context;
            AppLog.debug(getTag(), "enter DatabaseHelper(" + context + ", " + databaseName + ", " + databaseVersion + ", "
                    + properties + ")");
            this.properties = properties;
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            AppLog.debug(getTag(), "create database: " + db);
            createTables(db);
        }

        @Override
        public void onOpen(final SQLiteDatabase db) {
            AppLog.debug(getTag(), "open database: " + db);
            // SQLiteOpenHelper calls onCreate or onUpgrade before onOpen, so the properties are
            // dropped only after tables have been created; createTables cannot run again on this
            // helper afterwards.
            properties = null;
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            AppLog.info(getTag(), "Upgrading database from version " + oldVersion + " to " + newVersion
                    + ", which will create tables if they do not exist");
            // Upgrading only creates tables and indexes that do not yet exist; existing tables
            // keep their columns, so columns added to an existing table's config are not created.
            createTables(db);
        }

        /**
         * For each table in db.schema, issues CREATE TABLE IF NOT EXISTS with single-quoted names
         * and the configured types, then a unique index named uidx_<table>_<cols joined by _>. For
         * table "book" with unique columns "isbn,ed" the index is 'uidx_book_isbn_ed' on ('isbn',
         * 'ed').
         */
        public final void createTables(final SQLiteDatabase db) {
            // get all tables together with columns, data types from properties
            String[] tables = properties.getProperty("db.schema", "").split(",");
            for (String table : tables) {
                String[] columns = properties.getProperty(table + ".config", "").split(",");
                StringBuffer dbCreate = new StringBuffer("CREATE TABLE IF NOT EXISTS '");
                dbCreate.append(table);
                dbCreate.append("' (");

                for (int i = 0; i < columns.length; i++) {
                    String[] column = columns[i].split("\\|");
                    dbCreate.append("'" + column[0] + "' " + column[1]);
                    if (i < (columns.length - 1)) {
                        dbCreate.append(", ");
                    }
                }
                dbCreate.append(");");

                AppLog.debug(getTag(), "create table (if not exists): " + dbCreate);

                db.execSQL(dbCreate.toString());

                // uniqueColumns
                String[] uniqueColumns = properties.getProperty(table + ".unique.columns", "").split(",");
                StringBuffer indexCreate = new StringBuffer("CREATE UNIQUE INDEX IF NOT EXISTS 'uidx_");
                indexCreate.append(table);
                indexCreate.append("_");
                indexCreate.append(StringUtils.join(uniqueColumns, '_'));
                indexCreate.append("' ON '");
                indexCreate.append(table);
                indexCreate.append("' (");

                for (int i = 0; i < uniqueColumns.length; i++) {
                    indexCreate.append("'" + uniqueColumns[i] + "'");
                    if (i < (uniqueColumns.length - 1)) {
                        indexCreate.append(", ");
                    }
                }
                indexCreate.append(");");
                AppLog.debug(getTag(), "create index: " + indexCreate);

                db.execSQL(indexCreate.toString());
            }
        }
    }
}
