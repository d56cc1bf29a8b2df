/*
 * Runnable that fetches this app's record from the server using the appid resource and checks its
 * version against the installed versionName, reporting to a MessageHandler. A mismatch sends what
 * 1 with the record, while a match or a missing package entry sends what 0. An exception, a null
 * record, or a blank version or apk ends the run silently. The handler is created in the
 * constructor, so it uses that thread's Looper.
 */
package thinker.eapp2621.pushnotification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;

import thinker.eapp2621.R;
import thinker.eapp2621.business.EAppBI;
import thinker.eapp.entry.EApp;

/**
 * 手动检测版
 * **/
public class HandCheckVersion implements Runnable {
    private static final int UPDATE_VERSION = 1;
    private static final int NO_UPDATE_VERSION = 0;
    private Context context = null;
    private MessageHandler handler;
    private String appId;

    public HandCheckVersion(Context context,int isFirst) {
        this.context = context;
        handler = new MessageHandler(context,isFirst);
    }

    @Override
    public void run() {
        appId=context.getResources().getString(R.string.appid);
        EApp appInfo = null;
        try {
            appInfo = new EAppBI().get(appId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        if (appInfo == null || appInfo.getVersion().trim().length() <= 0 || appInfo.getApk().trim().length() <= 0) {
            return;
        }

        try {
            String localVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            String serverVersion = appInfo.getVersion();
            // Compared for inequality only, so any difference, even a lower server version, offers
            // the update.
            if (!localVersion.equals(serverVersion)) {
                Message msg = handler.obtainMessage(UPDATE_VERSION, appInfo);
                msg.sendToTarget();
            } else {
                handler.sendEmptyMessage(NO_UPDATE_VERSION);
            }
        } catch (PackageManager.NameNotFoundException e) {
            handler.sendEmptyMessage(NO_UPDATE_VERSION);
        }
    }

}
