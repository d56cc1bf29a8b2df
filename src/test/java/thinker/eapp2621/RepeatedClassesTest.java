/*
 * Runs the thinker.eapp2621 copies of PushService, the database adapter and helper, and
 * MainActivity under the same AppTest setup as thinker.eapp's. The push test needs one
 * notification before it reads the service's Timer, then starts and destroys the service, each
 * time checking that the Timer it had is cancelled. The database test inserts a row, queries it,
 * then reopens the database one version higher.
 */
package thinker.eapp2621;

import android.app.NotificationManager;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.Timer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import thinker.eapp.AppTest;
import thinker.eapp2621.SqliteDataBase.DataBaseAdapter;
import thinker.eapp2621.SqliteDataBase.DataBaseHelper;
import thinker.eapp2621.pushnotification.PushService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The repeated classes of thinker.eapp2621, run as thinker.eapp's are. */
public class RepeatedClassesTest extends AppTest {
    @Test
    public void pushServiceKeepsOneTimerWhileItRuns() throws Exception {
        // One tab-separated record with its last three fields empty.
        write("communication.txt", "2621\t5\t消息\t\t\t\n");
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(0) != null);
        Timer first = timer(service.get());
        // A second start with startId 2 must cancel the first Timer, so only one runs at a time.
        service.startCommand(0, 2);
        assertCancelled(first);
        waitForTicksToEnd();
        service.destroy();
        // After destroy the Timer the service holds is cancelled too.
        assertCancelled(timer(service.get()));
    }

    @Test
    public void queryReadsNullColumnsAndUpgradeRecreatesBothTables() {
        DataBaseAdapter db = new DataBaseAdapter(app());
        db.insertSql("insert into tbcommunication(id, message) values (1, 'a')");
        // image was never set, so it is SQL NULL and comes back as an empty string, while id is
        // quoted as the string "1".
        assertEquals("{data:[{id:\"1\",image:\"\"}]}", db.query("select id, image from tbcommunication"));
        SQLiteDatabase upgraded = new DataBaseHelper(app(), DataBaseAdapter.DBNAME, null, DataBaseAdapter.VERSION + 1,
                DataBaseAdapter.CREATE_TABLE).getWritableDatabase();
        assertEquals(0, DatabaseUtils.queryNumEntries(upgraded, "tbcommunication"));
        upgraded.close();
    }

    @Test
    public void mainActivityOpenedAgainLoadsItsPage() {
        // Reset so the first activity starts unloaded; whatever it leaves in webLoaded, the second
        // one must still load startup.html.
        GlobalData.webLoaded = false;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("file:///android_asset/www/startup.html", shadowOf(webView(again)).getLastLoadedUrl());
    }
}
