/*
 * Runs the same version check as AutoCheckVersion. It looks up this app's record by the appid
 * resource and gives up silently on a lookup exception or an empty version or APK field. It then
 * posts code 1 with the EApp when the installed versionName differs, and code 0 otherwise.
 */
package thinker.eapp.pushnotification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import thinker.eapp.R;
import thinker.eapp.business.EAppBI;
import thinker.eapp.entry.EApp;

public class HandCheckVersion implements Runnable {
    private Context context = null;
    private String appId;
    private MessageHandler handler;
    private static final int UPDATE_VERSION = 1;
    private static final int NO_UPDATE_VERSION = 0;

    /**
     * isFirst goes to the MessageHandler, where only 1 makes an up-to-date result show a dialog.
     */
    public HandCheckVersion(Context context, int isFirst) {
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
            // Any difference counts, so a server "1.0" against an installed "1.1" still reports an
            // update.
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
