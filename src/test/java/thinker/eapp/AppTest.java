/*
 * Sets up each Robolectric test with three things: a fresh data directory seeded from
 * stubs/server/data, an ApiServer on a free port, and the app's statics reset. Subclasses launch
 * StartActivity, find its CordovaWebView and plugins in the view tree, and call plugins with an
 * Answer that keeps the last PluginResult. The wait helpers idle the main looper and poll a
 * condition against a ten second deadline while background threads run. The timer helpers read and
 * test a service's Timer, and Places fixes what any shadowed Geocoder returns.
 */
package thinker.eapp;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import apiserver.ApiServer;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.apache.cordova.SplashScreenInternal;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import thinker.eapp.pushnotification.EappPreferences;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stubs/ API server, reached through the JVM's proxy
 * settings as on a device, with the app's statics as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer server;
    protected Path data;

    @Before
    public void startServer() throws Exception {
        // Each test gets its own directory, so files written by write() and by the server do not
        // carry over between tests.
        data = Files.createTempDirectory("eapp-data");
        Files.copy(Paths.get("stubs/server/data/eapp.properties"), data.resolve("eapp.properties"));
        // communication.txt starts empty, so there are no messages until a test writes some.
        Files.write(data.resolve("communication.txt"), new byte[0]);
        // Port 0 lets the server pick a free port, which port() reports for the proxy setting.
        server = ApiServer.start(0, data);
        // With http.proxyHost and http.proxyPort set, Java's plain HTTP connections go to the
        // local server whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        newProcess();
        // With no places given, every Geocoder lookup returns an empty list unless a test calls
        // answer itself.
        Places.answer();
    }

    /** The app's statics as a new process has them. */
    protected static void newProcess() throws Exception {
        // These statics outlive an activity in the test JVM, so a second launch within one test
        // needs them reset to their first-start values.
        GlobalData.webLoaded = false;
        GlobalData.startActivity = null;
        GlobalData.mLocationClient = null;
        // Clearing the singleton makes the next getInstance build the preferences again.
        Field instance = EappPreferences.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // firstShow and splashDialog are private statics of Cordova's splash screen, reset by
        // reflection so the splash behaves as on a first start.
        Field firstShow = SplashScreenInternal.class.getDeclaredField("firstShow");
        firstShow.setAccessible(true);
        firstShow.set(null, true);
        Field splashDialog = SplashScreenInternal.class.getDeclaredField("splashDialog");
        splashDialog.setAccessible(true);
        splashDialog.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected void write(String file, String text) throws Exception {
        Files.write(data.resolve(file), text.getBytes(StandardCharsets.UTF_8));
    }

    /** StartActivity as the launcher starts it. */
    protected static StartActivity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // setup() runs create, start, post-create, resume and visible, so the activity's startup
        // work has begun when this returns.
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    /** A platform GPS fix, as the location stand-in reads it. */
    protected static void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected static CordovaWebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView(), CordovaWebView.class);
    }

    /** The plugin as config.xml registers it with the activity's PluginManager. */
    protected static CordovaPlugin plugin(Activity activity, String name) {
        return webView(activity).pluginManager.getPlugin(name);
    }

    /**
     * Depth-first search that returns the first view of the type, the root itself included, or
     * null when none matches.
     */
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper until the condition holds, while the app's threads work. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten second deadline, with the condition checked after each idle, so a condition that
        // already holds returns after one pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The short sleep gives background threads time to post work for the next idle to run.
            Thread.sleep(20);
        }
    }

    /** Runs the main looper until the threads the app starts (unnamed, so "Thread-N") have ended. */
    protected static void waitForAppThreads() throws Exception {
        // Matches any thread named Thread-N in the JVM, not only the app's.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().matches("Thread-\\d+")));
        // One more idle runs whatever the finished threads posted last.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service's timer, as the ticks run on it. */
    protected static Timer timer(Object service) throws Exception {
        Field timer = service.getClass().getDeclaredField("timer");
        timer.setAccessible(true);
        return (Timer) timer.get(service);
    }

    protected static void assertCancelled(Timer timer) {
        // A cancelled Timer throws IllegalStateException from schedule. On a live timer this
        // schedules an empty task, and assertThrows fails.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }

    /** Each tick's handler thread quits once it has started the download. */
    protected static void waitForTicksToEnd() throws Exception {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("handler_thread")));
    }

    /** What a plugin answers. */
    protected static class Answer extends CallbackContext {
        /**
         * volatile because plugins may answer from their own threads while the test thread polls.
         */
        public volatile PluginResult result;

        public Answer() {
            // Results are kept in this object, so no web view is given and the callback id is a
            // fixed label.
            super("test", null);
        }

        @Override
        public void sendPluginResult(PluginResult pluginResult) {
            result = pluginResult;
        }

        public boolean ok() {
            // The status is compared by ordinal because getStatus returns it as an int. result is
            // null until an answer arrives, so ok and text are for use after one.
            return result.getStatus() == PluginResult.Status.OK.ordinal();
        }

        public String text() {
            return result.getStrMessage();
        }
    }

    /**
     * Android's Geocoder for tests that name it in @Config(shadows): every Geocoder, however made,
     * answers both lookups with the places last given to answer().
     */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Shared by every shadowed Geocoder and volatile, since lookups may run on app threads.
         */
        private static volatile List<Address> places;

        public static void answer(Address... found) {
            places = Arrays.asList(found);
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Returns at most max entries. Both lookups ignore their query, and a max of 0 gives
            // an empty list.
            return places.subList(0, Math.min(max, places.size()));
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            return places.subList(0, Math.min(max, places.size()));
        }
    }
}
