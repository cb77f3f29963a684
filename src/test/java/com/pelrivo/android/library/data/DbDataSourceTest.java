/*
 * Exercises DbDataSource under Robolectric with the schema from the data_config.properties asset.
 * setUp writes five rows, d1 to d5, to table data, with ver and sort of 5, 10, 15, 20 and 25 and
 * k1 of other1, contact, other3, contact and other5; ids() lists the ids ordered by sort. Each
 * test then writes, deletes or queries and compares the ids that are left.
 */
package com.pelrivo.android.library.data;

import static org.junit.Assert.*;

import com.pelrivo.android.library.data.source.impl.DbDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbDataSourceTest {

    DbDataSource db;

    @Before
    public void setUp() {
        db = new DbDataSource();
        db.load(RuntimeEnvironment.getApplication(), "data_config.properties");
        List<Map<String, String>> rows = new ArrayList<>();
        // Even i gets k1 contact and odd i gets other plus i, so d2 and d4 are the contact rows.
        for (int i = 1; i <= 5; i++) {
            rows.add(row("d" + i, "texts", i % 2 == 0 ? "contact" : "other" + i, String.valueOf(i * 5)));
        }
        db.insertOrReplace("data", rows);
    }

    /**
     * Builds one row as a column-to-value map; subtyp is always empty and sort copies ver.
     */
    static Map<String, String> row(String did, String typ, String k1, String ver) {
        Map<String, String> m = new HashMap<>();
        m.put("did", did);
        m.put("typ", typ);
        m.put("subtyp", "");
        m.put("k1", k1);
        m.put("ver", ver);
        m.put("sort", ver);
        return m;
    }

    List<String> ids() {
        List<String> ids = new ArrayList<>();
        // queryRaw maps each row to a DataObject, and the ids are taken in sort order.
        for (DataObject o : db.queryRaw("SELECT * FROM data ORDER BY sort", DataObject.class)) ids.add(o.getId());
        return ids;
    }

    @Test
    public void insertOrReplaceReplacesOnUniqueColumns() {
        // Writing a row with an existing did through insert leaves the count at 5 and changes k1,
        // so the old d1 row is replaced rather than duplicated.
        db.insert("data", row("d1", "texts", "changed", "5"));
        assertEquals(5, ids().size());
        assertEquals("changed", db.queryRaw("SELECT * FROM data WHERE did=?", DataObject.class, "d1").get(0).getValue("k1"));

        // a failing batch writes nothing and says so
        List<Map<String, String>> rows = List.of(row("d6", "texts", "new", "30"), row("d7", "texts", "new", "35"));
        // A table config named gone, with data's columns, is put into db.tables; the test creates
        // no such table, so writing to it fails.
        db.tables.put("gone", db.new TableConfig("gone", db.tables.get("data").getColumns(), "did", "", ""));
        // -1 marks the failed batch, and data still holds its 5 rows afterwards.
        assertEquals(-1, db.insertOrReplace("gone", rows));
        assertEquals(5, ids().size());
    }

    @Test
    public void raisedDbVersionUpgradesTheExistingDatabase() throws Exception {
        Properties p = new Properties();
        p.load(RuntimeEnvironment.getApplication().getAssets().open("data_config.properties"));
        db.close();
        // A new helper for the same database name at version 2; SQLiteOpenHelper runs its upgrade
        // on the first getWritableDatabase when the stored version is lower.
        db.dbHelper = db.new DatabaseHelper(RuntimeEnvironment.getApplication(), p.getProperty("db.name"), 2, p);
        assertEquals(2, db.dbHelper.getWritableDatabase().getVersion());
        // The five rows from setUp survive the upgrade.
        assertEquals(5, ids().size());
    }

    @Test
    public void deleteCriteriaRemoveExactlyTheirRows() {
        Map<String, String> c = new HashMap<>();
        c.put("_LT_ver", "10");
        // _LT_ver with 10 deletes the rows whose ver is below 10, which is only d1 with 5.
        db.delete("data", c);
        assertEquals(List.of("d2", "d3", "d4", "d5"), ids());
        c.clear();
        // An _EQ_ value containing % matches as a pattern: other% removes d3 and d5, leaving the
        // two contact rows.
        c.put("_EQ_k1", "other%");
        db.delete("data", c);
        assertEquals(List.of("d2", "d4"), ids());
        c.clear();
        c.put("_EQ_k1", "contact");
        // Both criteria must hold and _IN_ takes a comma-separated list, so only d4 goes; d2 is a
        // contact row but is not listed, and dx matches nothing.
        c.put("_IN_did", "d4,dx");
        db.delete("data", c);
        assertEquals(List.of("d2"), ids());
    }

    @Test
    public void viewsFillParametersAndUnknownKeysGiveNull() {
        // {typ} in the view's SQL is filled from the parameter map, here with texts, so all five
        // rows come back.
        db.addView("bytyp", "SELECT * FROM data WHERE typ='{typ}' ORDER BY sort");
        Map<String, String> p = new HashMap<>();
        p.put("typ", "texts");
        assertEquals(5, db.getData("bytyp", p, DataObject.class).size());
        // contact is not defined in this test, yet the name resolves to the two contact rows.
        assertEquals(List.of("d2", "d4"), idsOf(db.getData("contact", null, DataObject.class)));
        // Setting the table's where clause filters a read by table name down to the rows it
        // matches.
        db.tables.get("data").where = "k1='contact'";
        assertEquals(List.of("d2", "d4"), idsOf(db.getData("data", null, DataObject.class)));
        // An unknown name yields null, not an empty list.
        assertNull(db.getData("nothing", null, DataObject.class));
    }

    static List<String> idsOf(List<DataObject> l) {
        List<String> ids = new ArrayList<>();
        for (DataObject o : l) ids.add(o.getId());
        return ids;
    }
}
