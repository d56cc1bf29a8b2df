/*
 * Runs PushService against the local server, whose messages come from tab-separated lines in
 * communication.txt, and checks the notification and the stored rows. Several new messages give
 * one notification with their count. A single message shows its own text, cut to 140 characters. A
 * new start command cancels the previous timer, and destroy cancels the current one. text() is
 * null until notification 0 exists, so waiting for non-null waits for the first notification.
 */
package thinker.eapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.net.URLEncoder;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import thinker.eapp.SqliteDataBase.DataBaseAdapter;
import thinker.eapp.pushnotification.EappPreferences;
import thinker.eapp.pushnotification.PushService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushServiceTest extends AppTest {
    private static Notification notification() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(0);
    }

    private static String text() {
        return notification() == null ? null : String.valueOf(shadowOf(notification()).getContentText());
    }

    @Test
    public void newMessagesAreStoredAndNotifiedTogether() throws Exception {
        write("communication.txt", "2621\t1\t欢迎 使用&\t\t管理员\t2014-05-06 09:30:00\n"
                + "2621\t2\t新版本\t\t管理员\t2014-05-08 14:00:00\n");
        Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        waitFor(() -> text() != null);
        // Two messages give one notification with the count 2 rather than two notifications.
        assertEquals("你有2条新消息", text());
        JSONArray rows = new JSONObject(new DataBaseAdapter(app())
                .query("select id, message from tbcommunication order by id")).getJSONArray("data");
        assertEquals(2, rows.length());
        // Messages are stored URL-encoded, so the space and ampersand come back escaped.
        assertEquals(URLEncoder.encode("欢迎 使用&", "UTF-8"), rows.getJSONObject(0).getString("message"));
        assertEquals(URLEncoder.encode("新版本", "UTF-8"), rows.getJSONObject(1).getString("message"));
        waitForTicksToEnd();
    }

    @Test
    public void oneMessageIsNotifiedWithItsTextAndOpensIt() throws Exception {
        StringBuilder text = new StringBuilder();
        // Builds 142 characters from two-character pairs; exact is the first 140, and over is 141
        // characters starting one character in.
        while (text.length() < 142) {
            text.append("消息");
        }
        String exact = text.substring(0, 140);
        String over = text.substring(1, 142);
        write("communication.txt", "2621\t5\t" + exact + "\t\t\t\n");
        ServiceController<PushService> service = Robolectric.buildService(PushService.class).create().startCommand(0, 1);
        waitFor(() -> text() != null);
        assertEquals(exact, text());

        // The new file keeps message 5 and adds message 7, whose text runs past 140 characters.
        write("communication.txt", "2621\t5\t" + exact + "\t\t\t\n2621\t7\t" + over + "\t\t\t\n");
        // Read before the second start so the check below targets the timer in use until then.
        Timer first = timer(service.get());
        service.startCommand(0, 2);
        assertCancelled(first);
        waitFor(() -> !exact.equals(text()));
        // Message 7 is now shown, cut to its first 140 characters.
        assertEquals(over.substring(0, 140), text());

        Intent open = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("IntoStart", false));
        // The shown message's id is stored, which is what StartActivity opens when launched with
        // IntoStart.
        assertEquals(7, EappPreferences.getInstance(app()).getMessageId());
        service.destroy();
        assertCancelled(timer(service.get()));
    }
}
