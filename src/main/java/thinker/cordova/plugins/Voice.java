/*
 * Runs VoiceActivity for speech input and returns the recognised text to JavaScript. execute
 * stores the callback and starts the activity. onActivityResult reads the "Text" extra, removes
 * Chinese and ASCII punctuation, and replies with the text or one of several error values.
 */
package thinker.cordova.plugins;

import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import thinker.cordova.plugins.voice.VoiceActivity;

/**
 * 語音輸入功能類（供JS調用）
 */
public class Voice extends CordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {
        setCallbackId(callbackContext);
        if (action.equals("getText")) {
            doWork();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 啟動語音輸入活動
     */
    private void doWork() {
        Intent mainIntent = new Intent(cordova.getActivity(), VoiceActivity.class);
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
        Bundle bundle = intent == null ? null : intent.getExtras();
        // The result code is not checked. Only request code 0 and the presence of extras decide
        // the outcome.
        if (requestCode == 0) {
            if (bundle != null) {
                String text = bundle.getString("Text");
                if (text.trim().length() > 0) {
                    // Each listed mark is removed wherever it occurs. For example, "你好，世界。"
                    // becomes "你好世界".
                    String[] strChar = new String[]{"。", "？", "，", "；", "、", "：", "“", "”", "！", ".", "?", ",", ";", ":", "\"", "!"};
                    for (int i = 0; i < strChar.length; i++) {
                        if (text.contains(strChar[i])) {
                            text = text.replace(strChar[i], "");
                        }
                    }
                    callbackContext.success(text);
                } else {
                    // The error values differ by case: 0 for blank text, "null" for no extras, and
                    // -1 for any other request code.
                    callbackContext.error(0);
                }
            } else {
                callbackContext.error("null");
            }
        } else {
            callbackContext.error(-1);
        }
    }
}
