/*
 * Answers a "GeoLocation" call with a one-time fix from the Baidu location client shared in
 * GlobalData. execute stores the callback, registers this object as listener, starts the client
 * and requests a location. onReceiveLocation then stops the client, unregisters itself and replies
 * with a JSON object or an error message.
 */
package thinker.cordova.plugins;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import thinker.eapp.GlobalData;

/**
 * 百度地圖定位功能類（供JS調用）
 */
public class BaiduGeoLocation extends CordovaPlugin implements BDLocationListener {
    /**
     * Replaced on each execute, so a fix is delivered to the context of the latest request.
     */
    private CallbackContext callbackContext;
    private LocationClient mLocationClient;

    public CallbackContext getCallbackId() {
        return callbackContext;
    }

    public void setCallbackId(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        setCallbackId(callbackContext);
        if (action.equals("GeoLocation")) {
            // Uses the shared client from GlobalData rather than creating one, so it must be set
            // there before this action runs.
            mLocationClient = GlobalData.mLocationClient;
            mLocationClient.registerLocationListener(this);
            mLocationClient.start();
            mLocationClient.requestLocation();
            return true;
        }
        return false;
    }

    /**
     * Point-of-interest results are not used, so the body is empty.
     */
    @Override
    public void onReceivePoi(BDLocation location) {

    }

    /**
     * 定位監聽方法
     * @param loc 定位后返回的信息
     */
    @Override
    public void onReceiveLocation(BDLocation loc) {
        // Stopping and unregistering first means each request yields a single reply. The next
        // GeoLocation call registers again.
        mLocationClient.stop();
        mLocationClient.unRegisterLocationListener(this);
        if (null == loc) {
            callbackContext.error("定位失败！");
            return;
        }
        try {
            final int locType = loc.getLocType();
            // only these location result types count as a successful fix
            if (locType == 61 || locType == 161 || locType == 65 || locType == 162) {
                double lat = loc.getLatitude();
                double lng = loc.getLongitude();
                // The address fields stay empty strings when the fix carries no address.
                String province = "", city = "", district = "", street = "", streetnum = "", address = "";
                if (loc.hasAddr()) {
                    province = loc.getProvince();
                    city = loc.getCity();
                    district = loc.getDistrict();
                    street = loc.getStreet();
                    streetnum = loc.getStreetNumber();
                    address = loc.getAddrStr();
                    // When the province and city have the same name, the province is blanked so it
                    // is not repeated. For example, province "X" and city "X" give province "".
                    if (province.equals(city)) {
                        province = "";
                    }
                }
                JSONObject jsonData = new JSONObject();
                jsonData.put("latitude", lat);
                jsonData.put("longitude", lng);
                jsonData.put("province", province);
                jsonData.put("city", city);
                jsonData.put("district", district);
                jsonData.put("street", street);
                jsonData.put("streetnum", streetnum);
                jsonData.put("address", address);
                callbackContext.success(jsonData);
            } else {
                callbackContext.error("定位失败！");
            }
        } catch (Exception e) {
            // Any exception while reading the fix or building the JSON is reported with the same
            // failure message.
            callbackContext.error("定位失败！");
        }
    }
}
