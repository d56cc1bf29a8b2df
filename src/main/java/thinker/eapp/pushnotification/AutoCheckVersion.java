/*
 * Checks on a worker thread whether the installed build matches the version the server lists for
 * this app, and reports through a MessageHandler. It posts code 1 with the server EApp when the
 * version strings differ, and code 0 when they match or the package lookup fails.
 */
package thinker.eapp.pushnotification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import thinker.eapp.R;
import thinker.eapp.business.EAppBI;
import thinker.eapp.entry.EApp;

public class AutoCheckVersion implements Runnable {
    private Context context = null;
    private MessageHandler handler;
    private String appId;
    private static final int UPDATE_VERSION = 1;
    private static final int NO_UPDATE_VERSION = 0;

    /**
     * The handler is built here, so it binds to the Looper of the thread that constructs this
     * object and its dialogs appear there; run() itself may execute on any thread.
     */
    public AutoCheckVersion(Context context, int isFirst) {
        this.context = context;
        this.handler = new MessageHandler(context, isFirst);
    }

    public void run() {
        appId = context.getResources().getString(R.string.appid);
        EApp eApp;
        try {
            eApp = new EAppBI().get(appId);
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        if (eApp == null || eApp.getVersion().trim().length() <= 0
                || eApp.getApk().trim().length() <= 0) {
            return;
        }
        try {
            String cuVersion = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
            String serverVersion = eApp.getVersion();
            if (!cuVersion.equals(serverVersion)) {
                Message msg = handler.obtainMessage(UPDATE_VERSION, eApp);
                msg.sendToTarget();
            } else {
                handler.sendEmptyMessage(NO_UPDATE_VERSION);
            }

        } catch (PackageManager.NameNotFoundException e) {
            handler.sendEmptyMessage(NO_UPDATE_VERSION);
        }
    }
}
