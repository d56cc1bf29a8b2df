/*
 * Follows the session log behind StartActivity. An online launch with a GPS fix registers a
 * session on the server and saves the returned id and coordinates in EappPreferences. On destroy
 * an end time is recorded, which a later launch sends even without a fix. With the network off at
 * destroy, the session stays in tbrecorduser until a launch that reaches the server uploads and
 * removes it. destroy() calls onDestroy under a security manager that refuses System.exit, and
 * newProcess() runs between launches.
 */
package thinker.eapp;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import apiserver.ApiServer;

import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import thinker.eapp.SqliteDataBase.DataBaseAdapter;
import thinker.eapp.pushnotification.EappPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class SessionLogTest extends AppTest {
    private static EappPreferences prefs() {
        return EappPreferences.getInstance(app());
    }

    private static JSONArray sessions() throws Exception {
        return new JSONObject(new DataBaseAdapter(app()).query("select * from tbrecorduser")).getJSONArray("data");
    }

    /**
     * Marks every network the shadow ConnectivityManager reports as connected or disconnected.
     */
    private static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
    }

    /** onDestroy with its System.exit stopped. */
    @SuppressWarnings("removal")
    private static void destroy(StartActivity activity) {
        SecurityManager before = System.getSecurityManager();
        // checkPermission allows everything so that only exit is refused. The SecurityException
        // from checkExit unwinds out of onDestroy and is caught below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit");
            }
        });
        try {
            activity.onDestroy();
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally so later code runs without the exit guard.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void onlineSessionIsLoggedAndSentOnceWithItsEndEvenAfterALaunchWithoutAFix() throws Exception {
        List<Throwable> died = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on app threads are collected instead of printed, so the test can assert that
        // no thread died.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died.add(e));
        try {
            fix(39.9, 116.4);
            StartActivity first = launch();
            waitFor(() -> prefs().getId() > 0);
            int id = prefs().getId();
            // The fix is stored as text with six decimal places.
            assertEquals("39.900000", prefs().getLatitude());
            assertEquals("116.400000", prefs().getLongitude());
            Map<String, String> log = server.log(id);
            assertEquals("1", log.get("type"));
            assertEquals(39.9, Double.parseDouble(log.get("accesslatitude")), 1e-6);
            assertEquals(116.4, Double.parseDouble(log.get("accesslongitude")), 1e-6);
            // The server holds an empty end time for the session until one is sent.
            assertEquals("", log.get("endtime"));

            destroy(first);
            String end = prefs().getEndtime();
            assertNotEquals("", end);

            newProcess();
            // No last known location for the second launch, so the end time has to go out without
            // a fix.
            shadowOf(app().getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
            StartActivity second = launch();
            // Waits until the end time saved at destroy reaches the server under the first
            // session's id.
            waitFor(() -> end.equals(server.log(id).get("endtime")));
            waitForAppThreads();
            destroy(second);

            newProcess();
            fix(39.8, 116.3);
            launch();
            // The third launch, with a fix again, adds a second session log.
            waitFor(() -> server.logs().size() == 2);
            waitForAppThreads();
            assertEquals(Collections.emptyList(), died);
            // Apart from the end time, the first session's log must be unchanged by the later
            // launches.
            log.put("endtime", end);
            assertEquals(log, server.log(id));
            // The second session takes the next id and is logged with type 2.
            assertEquals("2", server.logs().get(id + 1).get("type"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void offlineSessionIsUploadedOnTheNextOnlineLaunch() throws Exception {
        // A fixed device id, checked later against the upload.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        StartActivity first = launch();
        // Network off only around destroy, so the finished session is kept as a single
        // tbrecorduser row.
        setNetwork(false);
        destroy(first);
        setNetwork(true);
        JSONObject row = sessions().getJSONObject(0);
        assertEquals(1, sessions().length());
        assertEquals("1", row.getString("type"));

        // With the server stopped the next launch cannot upload, so the row stays.
        server.stop();
        newProcess();
        launch();
        waitForAppThreads();
        assertEquals(1, sessions().length());

        // A new server over the same data directory on a new port, with the proxy port moved to
        // match.
        server = ApiServer.start(0, data);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        newProcess();
        launch();
        // The row is deleted once uploaded, and the server saw exactly one upload carrying the
        // stored values.
        waitFor(() -> sessions().length() == 0);
        List<Map<String, String>> uploads = server.uploads();
        assertEquals(1, uploads.size());
        assertEquals("860000000000001", uploads.get(0).get("deviceid"));
        assertEquals("1", uploads.get(0).get("type"));
        assertEquals(row.getString("starttime"), uploads.get(0).get("starttime"));
        assertEquals(row.getString("endtime"), uploads.get(0).get("endtime"));
    }
}
