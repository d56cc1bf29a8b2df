/*
 * Checks what StartActivity and MainActivity do on launch: the page loaded into the Cordova web
 * view, the splash dialog, the two tables, whether PushService starts, and the low-memory toast.
 * Available memory is set in the shadow ActivityManager before each launch. With 512 MiB there is
 * no toast, and with 29 MiB the warning shows. A stored message id makes the activity open
 * index.html for that message and reset the id to -1. A second MainActivity in the same process,
 * after the first has set GlobalData.webLoaded, loads startup.html.
 */
package thinker.eapp;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import thinker.eapp.SqliteDataBase.DataBaseAdapter;
import thinker.eapp.pushnotification.EappPreferences;
import thinker.eapp.pushnotification.PushService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {
    @Test
    public void launcherLoadsStartupPageCreatesTablesAndStartsPushService() throws Exception {
        // Set before launch so the launch sees this memory figure.
        setAvailMem(512);
        StartActivity activity = launch();
        assertEquals("file:///android_asset/www/startup.html", shadowOf(webView(activity)).getLastLoadedUrl());
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The splash content's first child carries the splash drawable as its background.
        assertEquals(R.drawable.splash, shadowOf(content.getChildAt(0).getBackground()).getCreatedFromResId());
        DataBaseAdapter db = new DataBaseAdapter(activity);
        // An empty table renders as {data:[]}, which shows both tables exist after launch.
        assertEquals("{data:[]}", db.query("select * from tbcommunication"));
        assertEquals("{data:[]}", db.query("select * from tbrecorduser"));
        assertEquals(PushService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void runningPushServiceIsNotStartedAgainAndLowMemoryWarns() {
        // The stored flag says the service already runs, and the test expects launch not to start
        // it again.
        EappPreferences.getInstance(app()).setServiceIsStart(true);
        setAvailMem(29);
        launch();
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(app().getString(R.string.warning_device_memory_full), ShadowToast.getTextOfLatestToast());
    }

    private static void setAvailMem(int mebibytes) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // availMem is in bytes, so 29 MiB becomes 29 * 1048576 = 30408704.
        memory.availMem = mebibytes * 1024L * 1024L;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    @Test
    public void notificationOpensStoredMessageOnce() {
        EappPreferences.getInstance(app()).setMessageId(7);
        // IntoStart is the extra that PushServiceTest finds on the notification's intent.
        Intent intent = new Intent(app(), StartActivity.class).putExtra("IntoStart", true);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/www/index.html?communicationid=7", shadowOf(webView(activity)).getLastLoadedUrl());
        // The id is consumed, so a later launch will not reopen message 7.
        assertEquals(-1, EappPreferences.getInstance(app()).getMessageId());
    }

    @Test
    public void mainActivityChoosesThePageLikeStartActivity() {
        EappPreferences.getInstance(app()).setMessageId(7);
        Intent intent = new Intent(app(), MainActivity.class).putExtra("isIntoMain", true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        assertEquals("file:///android_asset/www/index.html?communicationid=7", shadowOf(webView(main.get())).getLastLoadedUrl());
        assertEquals(-1, EappPreferences.getInstance(app()).getMessageId());
        assertTrue(GlobalData.webLoaded);
        // Backed out and opened again in the same process.
        main.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("file:///android_asset/www/startup.html", shadowOf(webView(again)).getLastLoadedUrl());
    }
}
