/*
 * Opens EappMapActivity to pick a place and returns the result to JavaScript. execute passes the
 * start latitude, longitude, city name and two back-key flags as Intent extras, then starts the
 * activity for a result through Cordova. onActivityResult maps the activity's result code to a
 * JSON success or an error string. It uses the callback stored by the latest execute.
 */
package thinker.cordova.plugins;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import thinker.cordova.plugins.map.EappMapActivity;

/**
 *  地圖功能類（供JS調用）
 */
public class Map extends CordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        setCallbackId(callbackContext);

        // Any action other than showMapView returns false, which Cordova reports as an invalid
        // action.
        boolean result = false;
        if (action.equals("showMapView")) {
            // Arguments 3 and 4 are read as booleans. The first three stay strings and are passed
            // on unchanged.
            getMap(args.getString(0), args.getString(1), args.getString(2), args.getBoolean(3), args.getBoolean(4));
            result = true;
        }
        return result;
    }

    /**
     * 啟動地圖功能
     * @param latitude  默認起始緯度
     * @param longitude  默認起始經度
     * @param cityName  默認起始城市
     * @param backButton  是否顯示左上角返回鍵
     * @param back 是否調用物理返回鍵
     */
    private void getMap(String latitude, String longitude, String cityName, Boolean backButton, Boolean back) {
        Intent mainIntent = new Intent(cordova.getActivity(), EappMapActivity.class);
        mainIntent.putExtra("latitude", latitude);
        mainIntent.putExtra("longitude", longitude);
        mainIntent.putExtra("cityName", cityName);
        mainIntent.putExtra("backButton", backButton);
        mainIntent.putExtra("back", back);
        // Request code 0 with this plugin as the receiver, so Cordova routes the activity's result
        // back to onActivityResult here.
        cordova.startActivityForResult(this, mainIntent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Result code 1 means a place was chosen and its address and coordinates are in the
        // extras. Code 2 reports "backButtom", code 3 reports "returnKey", and any other code
        // reports an empty error.
        if (resultCode == 1) {
            Bundle bundle = intent.getExtras();
            // These extra keys must match the ones the map activity writes, including the
            // spellings steeetName and currenlatitude.
            String adminArea = bundle.getString("adminArea");
            String locality = bundle.getString("locality");
            String subLocality = bundle.getString("subLocality");
            String steeetName = bundle.getString("steeetName");
            String addressName = bundle.getString("addressName");
            double currenlatitude = bundle.getDouble("currenlatitude");
            double currenlongitude = bundle.getDouble("currenlongitude");
            // When the city and province match, including when both are null, the province is
            // blanked.
            if (TextUtils.equals(locality, adminArea)) {
                adminArea = "";
            }
            JSONObject data = new JSONObject();
            try {
                // String.valueOf turns a null extra into the text "null" rather than leaving the
                // key out.
                data.put("formattedaddress", String.valueOf(addressName));
                data.put("province", String.valueOf(adminArea));
                data.put("city", String.valueOf(locality));
                data.put("district", String.valueOf(subLocality));
                data.put("street", String.valueOf(steeetName));
                data.put("latitude", currenlatitude);
                data.put("longitude", currenlongitude);
                callbackContext.success(data);
            } catch (JSONException e) {
                e.printStackTrace();
                // A JSON failure is reported with the same message as the back-button case.
                callbackContext.error("backButtom");
            }
        } else if (resultCode == 2) {
            callbackContext.error("backButtom");
        } else if (resultCode == 3) {
            callbackContext.error("returnKey");
        } else {
            callbackContext.error("");
        }
    }

    public CallbackContext getCallbackId() {
        return callbackContext;
    }

    public void setCallbackId(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
