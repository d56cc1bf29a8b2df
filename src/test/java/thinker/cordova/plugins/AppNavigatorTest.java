/*
 * Robolectric tests that drive the AppNavigator plugin through execute and check three things: the
 * intent it starts, the text it answers, and the activity state it changes. The run helper
 * launches a StartActivity lazily and reuses it for the rest of the test. started() reads the next
 * intent that this same activity started. In the navigation test, installing fake packages into
 * the shadow package manager decides which map app the plugin finds.
 */
package thinker.cordova.plugins;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import thinker.eapp.AppTest;
import thinker.eapp.GlobalData;
import thinker.eapp.MainActivity;
import thinker.eapp.StartActivity;
import thinker.eapp.pushnotification.UpdateService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppNavigatorTest extends AppTest {
    /**
     * Six strings: start latitude, longitude and name, then end latitude, longitude and name,
     * passed to the plugin as its JSON args.
     */
    private static final String[] ROUTE = {"39.908692", "116.397477", "A", "39.9", "116.4", "B"};

    private StartActivity activity;

    private Answer run(String action, String... args) throws Exception {
        // JUnit creates a new instance for each test, so the first run in every test launches a
        // fresh activity and later runs in that test reuse it.
        if (activity == null) {
            activity = launch();
        }
        Answer answer = new Answer();
        plugin(activity, "AppNavigator").execute(action, new JSONArray(args), answer);
        return answer;
    }

    private Intent started() {
        // getNextStartedActivity consumes the intent it returns, so each call gives the next one,
        // or null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // Adding a PackageInfo to the shadow package manager makes that package look installed to
        // the plugin's lookups.
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void navigationUsesGoogleThenBaiduElseErrors() throws Exception {
        // With no map app installed, the plugin answers an error and starts no intent.
        Answer none = run("showNavigationMap", ROUTE);
        assertFalse(none.ok());
        assertEquals("没有导航地图，请下载安装地图导航", none.text());
        assertNull(started());

        install("com.baidu.BaiduMap");
        run("showNavigationMap", ROUTE);
        Intent baidu = started();
        assertEquals("com.baidu.BaiduMap", baidu.getPackage());
        assertEquals("bdapp", baidu.getData().getScheme());
        // The end name and the fixed driving-mode and referer parameters appear verbatim in the
        // Baidu URI.
        assertTrue(baidu.getData().toString().contains("|name:B&mode=driving&region=&referer=com.menu|menu"));
        // Tiananmen, GCJ-02 39.908692,116.397477, is BD-09 39.915035,116.403850 by the published formula.
        String[] origin = baidu.getData().getQueryParameter("origin").split("[:,|]");
        // Splitting on ':', ',' and '|' leaves the latitude at index 1 and the longitude at index
        // 2, each compared within 1e-5.
        assertEquals(39.915035, Double.parseDouble(origin[1]), 1e-5);
        assertEquals(116.403850, Double.parseDouble(origin[2]), 1e-5);

        // With Google Maps installed as well, it is chosen even though Baidu is still installed.
        install("com.google.android.apps.maps");
        run("showNavigationMap", ROUTE);
        Intent google = started();
        assertEquals("com.google.android.maps.MapsActivity", google.getComponent().getClassName());
        // Google receives the route's raw coordinates, unconverted, unlike the Baidu origin above.
        assertEquals(Uri.parse("http://ditu.google.cn/maps?f=d&source=s_d&saddr=39.908692,116.397477"
                + "&daddr=39.9,116.4&hl=zh"), google.getData());
    }

    @Test
    public void mapsBrowserAndNetwork() throws Exception {
        run("showMap", "39.9", "116.4", "P");
        assertEquals(Uri.parse("geo:39.9,116.4?q=39.9,116.4(P)"), started().getData());
        // showGoogleMap only looks for Google Maps; since it is not installed in this test, it
        // answers this text and starts nothing.
        assertEquals("没有Google地图", run("showGoogleMap", "39.9", "116.4", "P").text());
        assertNull(started());
        run("openBrowser", "http://example.com/a");
        assertEquals(Uri.parse("http://example.com/a"), started().getData());

        // The network first reports connected; once both mobile and wifi are set disconnected, the
        // plugin answers false.
        assertEquals("true", run("networkStatus").text());
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(app().getSystemService(ConnectivityManager.class)).setNetworkInfo(type, ShadowNetworkInfo
                    .newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        assertEquals("false", run("networkStatus").text());
        run("setNetwork");
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, started().getAction());
    }

    @Test
    public void orientationActions() throws Exception {
        run("setScreenOrientationBySensor");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        // Successive calls switch the orientation, first to landscape and then to portrait.
        run("setScreenOrientation");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        run("setScreenOrientation");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        run("setScreenLandscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        run("setScreenPortrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void exitFromSecondEntryStopsUpdateAndFinishesBoth() throws Exception {
        // launch registers the StartActivity in GlobalData.startActivity, which exit, called later
        // from MainActivity, must also finish.
        StartActivity start = launch();
        assertEquals(start, GlobalData.startActivity);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        plugin(main, "AppNavigator").execute("exit", new JSONArray(), new Answer());
        // exit stops UpdateService and finishes both the calling MainActivity and the
        // StartActivity held in GlobalData.
        assertEquals(UpdateService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(start.isFinishing());
    }
}
