/*
 * Bridges JavaScript calls to Android system actions. Each execute call stores its CallbackContext
 * in a field and then dispatches on the action name to map, browser, exit, network and
 * screen-orientation handlers. The map helpers check installed packages through getMap and
 * isCheckAppInstalled and launch a view Intent for the first one found. Failures go back through
 * the stored context as error strings. The field is replaced on every call, so errors go to the
 * most recent caller's context. The exit, setNetwork and orientation actions send nothing back to
 * the script.
 */
package thinker.cordova.plugins;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.net.URISyntaxException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import thinker.eapp.GlobalData;
import thinker.eapp.pushnotification.UpdateService;
import thinker.eapp.util.http.CoordinateTool;

/**
 * 系統功能類，返回事件，打開網絡設置，地圖導航，打開app網頁
 */
public class AppNavigator extends CordovaPlugin {
    /**
     * Set by each execute call and read by the handlers to report results; it is never cleared.
     */
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Stored before dispatch because the handlers report through this field rather than
        // through a parameter.
        setCallbackId(callbackContext);
        // Stays false only when no action name matches, which Cordova reports to the script as an
        // invalid action.
        boolean result = false;
        try {
            if (action.equals("showMap")) {
                // The latitude, longitude and label are read as strings. A missing index throws
                // JSONException out of execute.
                showMap(args.getString(0), args.getString(1), args.getString(2));
                result = true;
            } else if (action.equals("showGoogleMap")) {
                showGoogleMap(args.getString(0), args.getString(1), args.getString(2));
                result = true;
            } else if (action.equals("showNavigationMap")) {
                // Six arguments: the start latitude, longitude and name, then the end latitude,
                // longitude and name.
                showNavigationMap(args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4), args.getString(5));
                result = true;
            } else if (action.equals("openBrowser")) {
                openBrowser(args.getString(0));
                result = true;
            } else if (action.equals("exit")) {
                // Stops UpdateService, then finishes both the current activity and the activity
                // kept in GlobalData.startActivity.
                Intent intent = new Intent(cordova.getActivity(), UpdateService.class);
                cordova.getActivity().stopService(intent);
                cordova.getActivity().finish();
                GlobalData.startActivity.finish();
                result = true;
            } else if (action.equals("networkStatus")) {
                networkStatus();
                // These branches return true directly instead of setting result. networkStatus
                // sends its own success or error.
                return true;
            } else if (action.equals("setNetwork")) {
                setNetwork();
                return true;
            } else if (action.equals("setScreenOrientation")) {
                // Toggles the orientation. Any requested orientation other than landscape, such as
                // portrait, sensor or unspecified, switches to landscape. Landscape switches to
                // portrait.
                if (cordova.getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                return true;
            } else if (action.equals("setScreenPortrait")) {
                cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            } else if (action.equals("setScreenLandscape")) {
                cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                return true;
            } else if (action.equals("setScreenOrientationBySensor")) {
                // Sensor mode lets the device's rotation choose the orientation.
                cordova.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return true;
            }
        } catch (JSONException e) {
            throw e;
        }
        return result;

    }

    /**
     * 地圖導航
     * @param originLatitude  起點緯度
     * @param originLongitude 起點經度
     * @param originPlace 起點名稱
     * @param terminaLatitude  終點緯度
     * @param terminaLongitude 終點經度
     * @param terminaPlace  終點名稱
     */
    public void showNavigationMap(String originLatitude, String originLongitude, String originPlace, String terminaLatitude, String terminaLongitude, String terminaPlace) {
        // The packages are tried in a fixed order: com.google.android.apps.maps, then
        // com.baidu.BaiduMap, then com.autonavi.minimap. Only the first installed one is launched.
        if (getMap(cordova.getActivity(), "com.google.android.apps.maps")) {
            // Builds a directions URL of the form saddr=lat,lng&daddr=lat,lng. For example,
            // 22.3,114.1 to 22.5,114.0 gives saddr=22.3,114.1&daddr=22.5,114.0.
            String courseURL = "http://ditu.google.cn/maps?f=d&source=s_d&saddr="
                    + originLatitude + "," + originLongitude
                    + "&daddr=" + terminaLatitude + "," + terminaLongitude
                    + "&hl=zh";
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(courseURL));
            intent.addFlags(0);
            // Pins the Intent to that app's activity by class name, so no other handler is
            // offered.
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            cordova.getActivity().startActivity(intent);
        } else if (getMap(cordova.getActivity(), "com.baidu.BaiduMap")) {
            // Converts both points with CoordinateTool.googleToBaidu first. Element 0 is written
            // as the latitude and element 1 as the longitude.
            String[] originLatAndLog = CoordinateTool.googleToBaidu(originLatitude, originLongitude);
            String[] terminaLatAndLog = CoordinateTool.googleToBaidu(terminaLatitude, terminaLongitude);
            Intent intent = null;
            StringBuffer sbs = new StringBuffer();
            // Builds an intent: URI whose #Intent;...;end suffix names the scheme and the target
            // package. The place names are appended as given, without encoding.
            sbs.append("intent://map/direction?origin=latlng:").append(originLatAndLog[0]).append(",")
                    .append(originLatAndLog[1]).append("|name:").append(originPlace).append("&destination=latlng:")
                    .append(terminaLatAndLog[0]).append(",").append(terminaLatAndLog[1]).append("|name:")
                    .append(terminaPlace).append("&mode=driving&region=").append("&referer=com.menu|menu")
                    .append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            try {
                // Intent.getIntent parses this URI form into an Intent. On a parse error, intent
                // stays null.
                intent = Intent.getIntent(sbs.toString());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            cordova.getActivity().startActivity(intent);
        } else if (getMap(cordova.getActivity(), "com.autonavi.minimap")) {
            // No class name is set here, so the system chooses which installed app handles this
            // web URL.
            String mapurl = "http://maps.google.com/maps?saddr=" + originLatitude + "," + originLongitude + "&daddr=" + terminaLatitude + "," + terminaLongitude;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapurl));
            intent.addFlags(0);
            cordova.getActivity().startActivity(intent);
        } else {
            // Reached only when none of the three packages is installed.
            callbackContext.error("没有导航地图，请下载安装地图导航");
        }
    }

    /**
     * 打開網頁
     * @param url  網頁地址
     */
    private void openBrowser(String url) {
        try {
            Intent intent = new Intent();
            Uri uri = Uri.parse(url);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            cordova.getActivity().startActivity(intent);
        } catch (Exception e) {
            // Any failure while parsing or starting is reported as error "0", for example when no
            // activity handles the URI.
            callbackContext.error("0");
        }
    }

    /**
     * 顯示地圖（原生）
     * @param latitude  緯度
     * @param longitude 經度
     * @param place 顯示信息
     */
    private void showMap(String latitude, String longitude, String place) {
        try {
            Intent intent = new Intent();
            // Produces a geo URI with a labelled query. For example, 22.3, 114.1 and Office give
            // geo:22.3,114.1?q=22.3,114.1(Office).
            Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + place + ")");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.addFlags(0);
            cordova.getActivity().startActivity(intent);
        } catch (Exception e) {
            callbackContext.error("0");
        }
    }

    /**
     * 顯示地圖（Google Map）
     * @param latitude 緯度
     * @param longitude 經度
     * @param place 顯示信息
     */
    private void showGoogleMap(String latitude, String longitude, String place) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Unlike showMap, this needs that one package and targets its activity by class name.
        // Without the package it returns an error and does not fall back to another map app.
        if (getMap(cordova.getActivity(), "com.google.android.apps.maps")) {
            Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + place + ")");
            intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
            intent.setData(uri);
            intent.addFlags(0);
            cordova.getActivity().startActivity(intent);
        } else {
            callbackContext.error("没有Google地图");
        }
    }

    /**
     * 网络状态
     */
    public void networkStatus() {
        try {
            // Adding the Boolean to an empty string sends the text "true" or "false" as the
            // success message.
            Boolean networkStatus = isAvailable(cordova.getActivity());
            callbackContext.success(networkStatus + "");
        } catch (Exception e) {
            callbackContext.error("false");
        }
    }

    /**
     * 设置网络
     */
    public void setNetwork() {
        Intent wifiSettingsIntent;
        // An SDK_INT above 10 uses the standard wireless settings action. Older versions address
        // the settings app's component directly. No callback result is sent in either case.
        if (Build.VERSION.SDK_INT > 10) {
            wifiSettingsIntent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        } else {
            wifiSettingsIntent = new Intent();
            ComponentName comp = new ComponentName("com.android.settings",
                    "com.android.settings.WirelessSettings");
            wifiSettingsIntent.setComponent(comp);
            wifiSettingsIntent.setAction(Intent.ACTION_VIEW);
        }
        cordova.getActivity().startActivity(wifiSettingsIntent);
    }

    /**
     * 是否安裝地圖APP
     * @param context 上下文
     * @param packagename  包名
     * @return 是否安裝
     */
    public static Boolean getMap(Context context, String packagename) {
        // Public static wrapper that checks a package by name. It returns true only when the
        // package lookup succeeds.
        return isCheckAppInstalled(context, packagename);
    }

    /**
     * 包名檢查是否安裝
     * @param context  上下文
     * @param packagename  包名
     * @return 是否安裝
     */
    private static boolean isCheckAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            // Flags 0 asks for basic package info only. The lookup throws NameNotFoundException
            // when the package is absent, which leaves packageInfo null.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * 判斷網絡是否可以
     * @param context 上下文
     * @return   網絡可否
     */
    public boolean isAvailable(Context context) {
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or a null info array both count as no network.
        if (mgr == null) {
            return false;
        }
        NetworkInfo[] info = mgr.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0, count = info.length; i < count; i++) {
                // Returns on the first network in the CONNECTED state, so one connected interface
                // of any type is enough.
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Accessor pair for the callback field; execute uses the setter.
     */
    public CallbackContext getCallbackId() {
        return callbackContext;
    }

    public void setCallbackId(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
