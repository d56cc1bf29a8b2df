/*
 * Opens VideoPlayerActivity with the title and video URL from the play action's two arguments. No
 * result handler is defined, so nothing is returned to JavaScript.
 */
package thinker.cordova.plugins;

import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

import thinker.cordova.plugins.videoplayer.VideoPlayerActivity;

/**
 * 視頻播放功能類（供JS調用）
 */
public class VideoPlayer extends CordovaPlugin {
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        if (action.equals("play")) {
            Intent mainIntent = new Intent(cordova.getActivity(), VideoPlayerActivity.class);
            mainIntent.putExtra("title", args.getString(0));
            mainIntent.putExtra("url", args.getString(1));
            // Started for a result with request code 0, although the callback context is not kept.
            cordova.startActivityForResult(this, mainIntent, 0);
        } else {
            return false;
        }
        return true;
    }
}
