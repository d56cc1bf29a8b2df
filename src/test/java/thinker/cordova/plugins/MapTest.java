/*
 * Tests the Map plugin's showMapView round trip. The plugin starts EappMapActivity for a result,
 * the test builds that activity from the same intent and acts on it, and handBack passes the
 * result to StartActivity so the plugin answers. Geocoder results come from AppTest.Places and
 * must be queued before the action that triggers a lookup. Lookups finish off the main thread, so
 * tests poll with waitFor until the popup text or a toast appears. The fields start, request and
 * answer are shared by the helpers, and showMap replaces request and answer each time it opens a
 * map.
 */
package thinker.cordova.plugins;

import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.mapapi.core.GeoPoint;
import com.amap.mapapi.map.MapView;

import java.time.Duration;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import thinker.cordova.plugins.map.EappMapActivity;
import thinker.eapp.AppTest;
import thinker.eapp.R;
import thinker.eapp.StartActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = AppTest.Places.class)
public class MapTest extends AppTest {
    private StartActivity start;
    private Intent request;
    private Answer answer;

    private EappMapActivity showMap(boolean back) throws Exception {
        answer = new Answer();
        // Latitude, longitude and title, then two flags that are both set from back; the back test
        // shows that false hides the back button and stops the back key from finishing.
        JSONArray args = new JSONArray().put("39.9").put("116.4").put("北京").put(back).put(back);
        plugin(start, "Map").execute("showMapView", args, answer);
        // getNextStartedActivityForResult consumes the request, so each showMap reads the one it
        // just triggered.
        request = shadowOf(start).getNextStartedActivityForResult().intent;
        assertEquals(EappMapActivity.class.getName(), request.getComponent().getClassName());
        return Robolectric.buildActivity(EappMapActivity.class, request).setup().get();
    }

    /** The map of showMapView with its popup for the address of 39.9, 116.4. */
    private EappMapActivity showMapWithPopup() throws Exception {
        // The answer is queued before the map opens because the map looks up its starting point as
        // soon as it opens.
        Places.answer(place("东城区", "东长安街", 39.9, 116.4));
        start = launch();
        EappMapActivity map = showMap(true);
        MapView mapView = map.findViewById(R.id.MapView);
        // The popup exists only after the first lookup completes, so popup() returns null until
        // then.
        waitFor(() -> popup(mapView) != null);
        return map;
    }

    private void handBack(EappMapActivity map) {
        assertTrue(map.isFinishing());
        // Passes the map's result code and intent to StartActivity, as the system would when the
        // map finishes, so the plugin can answer.
        shadowOf(start).receiveResult(request, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
    }

    private static Address place(String district, String street, double latitude, double longitude) {
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality(district);
        address.setThoroughfare(street);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    private static String popup(MapView mapView) {
        TextView text = mapView.findViewById(R.id.PoiAddress);
        // The address view is found inside the map only while a popup is showing, so null means
        // there is no popup.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void popupTapAnswersThePickedAddress() throws Exception {
        EappMapActivity map = showMapWithPopup();
        MapView mapView = map.findViewById(R.id.MapView);
        assertEquals("北京市东城区东长安街", popup(mapView));
        mapView.findViewById(R.id.LinearLayoutPopup).performClick();
        assertEquals(1, shadowOf(map).getResultCode());
        handBack(map);
        assertTrue(answer.ok());
        JSONObject json = new JSONObject(answer.result.getMessage());
        assertEquals("北京市东城区东长安街", json.getString("formattedaddress"));
        // With the city present the province is empty, matching LocationTest.
        assertEquals("", json.getString("province"));
        assertEquals("北京市", json.getString("city"));
        assertEquals("东城区", json.getString("district"));
        assertEquals("东长安街", json.getString("street"));
        assertEquals(39.9, json.getDouble("latitude"), 1e-9);
        assertEquals(116.4, json.getDouble("longitude"), 1e-9);
    }

    @Test
    public void addressWithoutACityIsAnswered() throws Exception {
        Address place = place("东城区", "东长安街", 39.9, 116.4);
        place.setLocality(null);
        Places.answer(place);
        start = launch();
        EappMapActivity map = showMap(true);
        MapView mapView = map.findViewById(R.id.MapView);
        waitFor(() -> popup(mapView) != null);
        mapView.findViewById(R.id.LinearLayoutPopup).performClick();
        handBack(map);
        assertTrue(answer.ok());
        // Once the locality is null, the admin area becomes the province instead.
        assertEquals("北京市", new JSONObject(answer.result.getMessage()).getString("province"));
    }

    @Test
    public void searchCentresOnTheFirstMatchElseToasts() throws Exception {
        EappMapActivity map = showMapWithPopup();
        MapView mapView = map.findViewById(R.id.MapView);
        // Two matches are queued but only the first may be used; 39.90625 degrees is 39906250 in
        // the E6 units checked below.
        Places.answer(place("西城区", "西长安街", 39.90625, 116.390625), place("朝阳区", "建国路", 39.5, 116.5));
        ((EditText) map.findViewById(R.id.edit_search)).setText("长安街");
        map.findViewById(R.id.button_sure).performClick();
        waitFor(() -> mapView.getMapCenter().getLatitudeE6() == 39906250 && "北京市西城区西长安街".equals(popup(mapView)));
        assertEquals(116390625, mapView.getMapCenter().getLongitudeE6());
        // A single child after the second lookup means the old popup is not left beside the new
        // one.
        assertEquals(1, mapView.getChildCount());
        // An empty answer makes the next search toast and leaves the centre where the first search
        // put it.
        Places.answer();
        map.findViewById(R.id.button_sure).performClick();
        waitFor(() -> "很抱歉！无法获取您要搜索的位置".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(39906250, mapView.getMapCenter().getLatitudeE6());
    }

    @Test
    public void longPressLooksUpThePressedPoint() throws Exception {
        EappMapActivity map = showMapWithPopup();
        MapView mapView = map.findViewById(R.id.MapView);
        Places.answer(place("西城区", "西长安街", 39.91, 116.36));
        // A quarter of the width and height lies up and left of the centre, so the pressed point
        // is west of 116.4, as the last assert checks.
        int x = mapView.getWidth() / 4;
        int y = mapView.getHeight() / 4;
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Only a down event is sent, with no up; advancing the main looper one second lets it
        // register as a long press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> "北京市西城区西长安街".equals(popup(mapView)));
        // The expected coordinates come from the map's own projection of the pressed pixel, so the
        // test does not depend on the zoom level.
        GeoPoint pressed = mapView.getProjection().fromPixels(x, y);
        mapView.findViewById(R.id.LinearLayoutPopup).performClick();
        handBack(map);
        JSONObject json = new JSONObject(answer.result.getMessage());
        assertEquals(pressed.getLatitudeE6() / 1E6, json.getDouble("latitude"), 1e-9);
        assertEquals(pressed.getLongitudeE6() / 1E6, json.getDouble("longitude"), 1e-9);
        assertTrue(json.getDouble("longitude") < 116.4);
    }

    @Test
    public void tapOnTheMarkerLooksItsPointUpAgain() throws Exception {
        start = launch();
        EappMapActivity map = showMap(true);
        MapView mapView = map.findViewById(R.id.MapView);
        // No address was queued, so the opening lookup fails and its toast appears first.
        waitFor(() -> "很抱歉！无法获取您选择位置信息".equals(ShadowToast.getTextOfLatestToast()));
        Places.answer(place("东城区", "东长安街", 39.9, 116.4));
        Point marker = mapView.getProjection().toPixels(mapView.getMapCenter(), null);
        // Forty pixels to the side misses the marker, so no lookup runs and no popup appears; the
        // tap straight above its point then hits.
        tap(mapView, marker.x + 40, marker.y - 12);
        waitForAppThreads();
        assertNull(popup(mapView));
        tap(mapView, marker.x, marker.y - 12);
        waitFor(() -> "北京市东城区东长安街".equals(popup(mapView)));
    }

    private static void tap(MapView mapView, int x, int y) {
        long now = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows 50 ms after the down, which makes a short tap rather than a long
        // press.
        mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void backButtonAndBackKeyAnswerErrorsOnlyWhenAsked() throws Exception {
        start = launch();
        EappMapActivity map = showMap(true);
        map.findViewById(R.id.back).performClick();
        handBack(map);
        assertEquals("backButtom", answer.text());
        map = showMap(true);
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        handBack(map);
        assertEquals("returnKey", answer.text());
        map = showMap(false);
        // With back false the button is hidden, and the back key leaves the map running.
        assertEquals(View.INVISIBLE, map.findViewById(R.id.back).getVisibility());
        map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(map.isFinishing());
    }
}
