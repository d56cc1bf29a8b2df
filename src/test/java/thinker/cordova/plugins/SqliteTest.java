/*
 * Drives the Sqlite Cordova plugin's Query and Update actions against rows written through
 * DataBaseAdapter, then checks DataBaseAdapter's own writes and its upgrade path. Query answers in
 * the adapter's unquoted-key JSON form. The test expects every value there as a string and an
 * unset column as an empty string. Failed calls answer an error whose text is "null" or "false".
 * The second test counts open SQLiteDatabase handles around two writes, then opens the database
 * one version higher.
 */
package thinker.cordova.plugins;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;

import thinker.eapp.AppTest;
import thinker.eapp.StartActivity;
import thinker.eapp.SqliteDataBase.DataBaseAdapter;
import thinker.eapp.SqliteDataBase.DataBaseHelper;
import thinker.eapp.entry.Communication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SqliteTest extends AppTest {
    @Test
    public void queryAndUpdateAnswerThePage() throws Exception {
        StartActivity activity = launch();
        DataBaseAdapter db = new DataBaseAdapter(activity);
        db.insertSql("insert into tbcommunication(id, message, sign) values (1, 'a', 'x')");
        // The embedded double quote checks that Query escapes it as \" inside the answer's string
        // value.
        db.insertSql("insert into tbcommunication(id, message, sign) values (2, 'b\"c', 'y')");

        Answer query = new Answer();
        // The arguments are a one-element JSON array holding the SQL text, and the columns come
        // back in the order selected.
        plugin(activity, "Sqlite").execute("Query", new JSONArray("[\"select id, message, image from tbcommunication order by id\"]"), query);
        assertTrue(query.ok());
        assertEquals("{data:[{id:\"1\",message:\"a\",image:\"\"},{id:\"2\",message:\"b\\\"c\",image:\"\"}]}", query.text());

        Answer bad = new Answer();
        // A missing table makes Query answer an error rather than throw out of execute.
        plugin(activity, "Sqlite").execute("Query", new JSONArray("[\"select * from nowhere\"]"), bad);
        assertFalse(bad.ok());
        assertEquals("null", bad.text());

        Answer update = new Answer();
        // Update takes a table name, a JSON string whose "data" object maps columns to new values,
        // a where clause and its argument; here isreaded becomes 1 on row 2.
        plugin(activity, "Sqlite").execute("Update", new JSONArray("[\"tbcommunication\", \"{\\\"data\\\":{\\\"isreaded\\\":1}}\", \"id=?\", \"2\"]"), update);
        assertTrue(update.ok());
        assertEquals("true", update.text());
        // The integer written comes back as the string "1" because query renders every value as a
        // string.
        assertEquals("{data:[{isreaded:\"1\"}]}", db.query("select isreaded from tbcommunication where id=2"));

        Answer none = new Answer();
        // No row has id 9, so nothing changes and Update answers an error with "false".
        plugin(activity, "Sqlite").execute("Update", new JSONArray("[\"tbcommunication\", \"{\\\"data\\\":{\\\"isreaded\\\":1}}\", \"id=?\", \"9\"]"), none);
        assertFalse(none.ok());
        assertEquals("false", none.text());
    }

    @Test
    public void writesCloseTheirHandlesAndUpgradeRecreatesBothTables() throws Exception {
        DataBaseAdapter db = new DataBaseAdapter(launch());
        // Counted after the adapter is built, so only handles that the two writes leave open would
        // change the count.
        int open = openDatabases();
        db.addMessage(Arrays.asList(new Communication(3, "m", null, "s", "t")));
        db.addEndAndendTime(4, 2, "a", "b");
        assertEquals(open, openDatabases());

        // Opening at VERSION + 1 runs the helper's upgrade. Both tables exist afterwards and are
        // empty, though addMessage put a row in tbcommunication.
        SQLiteDatabase upgraded = new DataBaseHelper(app(), DataBaseAdapter.DBNAME, null, DataBaseAdapter.VERSION + 1,
                DataBaseAdapter.CREATE_TABLE).getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "tbcommunication"));
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "tbrecorduser"));
        upgraded.close();
    }

    @SuppressWarnings("unchecked")
    private static int openDatabases() throws Exception {
        // getActiveDatabases is a hidden static method of SQLiteDatabase reached by reflection,
        // and only entries still open are counted.
        Method active = SQLiteDatabase.class.getDeclaredMethod("getActiveDatabases");
        active.setAccessible(true);
        return (int) ((List<SQLiteDatabase>) active.invoke(null)).stream().filter(SQLiteDatabase::isOpen).count();
    }
}
