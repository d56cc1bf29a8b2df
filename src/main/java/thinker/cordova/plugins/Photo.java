/*
 * Starts CameraActivity with a requested picture width and height, and returns the produced file
 * path to JavaScript. execute parses the two size strings as integers, and doWork passes them as
 * extras and starts the activity for a result. onActivityResult sends the "returnedData" extra on
 * result code 1, or an empty error otherwise.
 */
package thinker.cordova.plugins;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import thinker.cordova.plugins.photo.CameraActivity;

/**
 * 圖片剪切功能類（供JS調用）
 */
public class Photo extends CordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        setCallbackId(callbackContext);
        try {
            if (action.equals("getPicture")) {
                // The sizes arrive as strings and are parsed to int. For example, "640" becomes
                // 640.
                int width = Integer.parseInt(args.getString(0));
                int height = Integer.parseInt(args.getString(1));
                doWork(width, height);
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 啟動拍照活動
     * @param width  圖片寬
     * @param height  圖片高
     */
    private void doWork(int width, int height) {
        Intent mainIntent = new Intent(cordova.getActivity(), CameraActivity.class);
        mainIntent.putExtra("width", width);
        mainIntent.putExtra("height", height);
        // Request code 0, so Cordova routes the result to onActivityResult below.
        cordova.startActivityForResult(this, mainIntent, 0);
    }

    public CallbackContext getCallbackId() {
        return callbackContext;
    }

    public void setCallbackId(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The extras are read only when an Intent came back.
        Bundle bundle = intent == null ? null : intent.getExtras();
        if (resultCode == 1) {
            String filePath = bundle.getString("returnedData");
            callbackContext.success(filePath);
        } else {
            callbackContext.error("");
        }
    }
}
