/*
 * Tests the BaiduGeoLocation plugin's GeoLocation action against the position set by fix and the
 * geocoder answer queued in AppTest.Places. With a fix, the JSON answer carries the coordinates
 * and the address parts. Without a fix, the action fails with a fixed message.
 */
package thinker.cordova.plugins;

import android.location.Address;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;

import thinker.eapp.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@Config(shadows = AppTest.Places.class)
public class LocationTest extends AppTest {
    private static Answer geoLocation() throws Exception {
        Answer answer = new Answer();
        plugin(launch(), "BaiduGeoLocation").execute("GeoLocation", new JSONArray(), answer);
        // The plugin answers asynchronously, so the test polls until a result is set before
        // reading it.
        waitFor(() -> answer.result != null);
        return answer;
    }

    @Test
    public void geoLocationAnswersTheFixAndItsAddress() throws Exception {
        fix(39.9, 116.4);
        Address address = new Address(Locale.CHINA);
        address.setAdminArea("北京市");
        address.setLocality("北京市");
        address.setSubLocality("东城区");
        address.setThoroughfare("东长安街");
        address.setSubThoroughfare("1号");
        address.setAddressLine(0, "北京市东城区东长安街1号");
        Places.answer(address);
        Answer answer = geoLocation();
        assertTrue(answer.ok());
        JSONObject json = new JSONObject(answer.result.getMessage());
        assertEquals(39.9, json.getDouble("latitude"), 1e-9);
        assertEquals(116.4, json.getDouble("longitude"), 1e-9);
        // province comes out empty when a locality is present; MapTest shows the admin area is
        // used as the province only when the city is missing.
        assertEquals("", json.getString("province"));
        assertEquals("北京市", json.getString("city"));
        assertEquals("东城区", json.getString("district"));
        assertEquals("东长安街", json.getString("street"));
        assertEquals("1号", json.getString("streetnum"));
        assertEquals("北京市东城区东长安街1号", json.getString("address"));
    }

    @Test
    public void geoLocationFailsWithoutAFix() throws Exception {
        // fix is not called here, so there is no position to report.
        Answer answer = geoLocation();
        assertFalse(answer.ok());
        assertEquals("定位失败！", answer.text());
    }
}
