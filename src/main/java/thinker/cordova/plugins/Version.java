/*
 * Starts an app version check when JavaScript calls checkVersion. doWork sets the shared
 * GlobalData.isFirst flag to 1, passes it to a new HandCheckVersion and runs that on a background
 * thread. No result is sent through the stored callback.
 */
package thinker.cordova.plugins;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import thinker.eapp.GlobalData;
import thinker.eapp.pushnotification.HandCheckVersion;

/**
 * 檢查APP版本功能類（供JS調用）
 */
public class Version extends CordovaPlugin {
    private CallbackContext callbackContext;
    private HandCheckVersion handCheckVersion;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        setCallbackId(callbackContext);
        if (action.equals("checkVersion")) {
            doWork();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 檢查版本線程
     */
    private void doWork() {
        // Set before the constructor call, because the constructor receives the field's current
        // int value.
        GlobalData.isFirst = 1;
        handCheckVersion = new HandCheckVersion(cordova.getActivity(), GlobalData.isFirst);
        Thread mHandUpdateThread = new Thread(handCheckVersion);
        mHandUpdateThread.start();
    }

    public CallbackContext getCallbackId() {
        return callbackContext;
    }

    public void setCallbackId(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
