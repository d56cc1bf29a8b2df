/*
 * Splits the work between the service's main-thread callbacks and one worker thread running
 * DownLoadApk. Every progress update reposts the same notification under NOTIFICATION_ID. The two
 * threads share the volatile stopped flag: onDestroy sets it, and the read loop checks it before
 * every read. A download that ends because of a stop deletes its partial file and reports nothing.
 * Otherwise the worker either opens the installer or posts a failure, and in both cases calls
 * stopSelf.
 */
package thinker.eapp.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import thinker.eapp.GlobalData;
import thinker.eapp.R;

/**
 * Downloads the new version's APK named by the URL extra, shows the progress in a notification
 * and opens the installer when the file is complete. Stopping the service ends the download.
 */
public class UpdateService extends Service {
    /**
     * Every call to showNotification reuses this id, so each update replaces the previous
     * notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 1;
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private PendingIntent updatePendingIntent = null;
    private Thread downloadThread;
    /**
     * volatile because onDestroy writes it on the main thread while DownLoadApk reads it on the
     * worker thread.
     */
    private volatile boolean stopped = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null URL makes url.substring in run throw; the catch turns that into the failure
        // notification, with no file to delete.
        String url = intent.getStringExtra("URL");
        // isSdChche is 1 only when the SD card was mounted as the update dialog was answered.
        boolean sdCard = intent.getIntExtra("isSdChche", 0) == 1;
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        updateNotification = new Notification();
        updateNotification.icon = R.drawable.logo;
        updateNotification.tickerText = getResources().getString(R.string.app_name);
        // The empty Intent gives setLatestEventInfo a click target, and it must exist before the
        // first showNotification call.
        updatePendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        showNotification(getString(R.string.str_download_loading) + "0%");
        downloadThread = new Thread(new DownLoadApk(url, sdCard));
        downloadThread.start();
        // With START_NOT_STICKY the system does not restart a killed service, so an interrupted
        // download is never resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is set before the interrupt so the loop ends at its next check, even if a
        // blocking read ignores the interrupt.
        stopped = true;
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification(String message) {
        updateNotification.setLatestEventInfo(this, updateNotification.tickerText, message, updatePendingIntent);
        updateNotificationManager.notify(NOTIFICATION_ID, updateNotification);
    }

    /**
     * The SD folder when asked for and it can be made, else the app's own files.
     */
    private File saveFolder(boolean sdCard) {
        // checkFileDirectory runs only when sdCard is true; if it fails, the APK goes to internal
        // storage instead.
        if (sdCard && GlobalData.checkFileDirectory()) {
            return new File(GlobalData.SAVE_FILE_PATH_DIRECTORY);
        }
        return getFilesDir();
    }

    //下载线程
    class DownLoadApk implements Runnable {
        private String url;
        private boolean sdCard;

        public DownLoadApk(String url, boolean sdCard) {
            this.url = url;
            this.sdCard = sdCard;
        }

        @Override
        public void run() {
            File apk = null;
            try {
                String name = url.substring(url.lastIndexOf('/') + 1);
                apk = new File(saveFolder(sdCard), name);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP " + conn.getResponseCode());
                }
                // getContentLength returns -1 when the server sends no length; total is then not
                // positive and the shown percent stays 0.
                long total = conn.getContentLength();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(apk);
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastPercent = 0;
                int read;
                try {
                    while (!stopped && (read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // Example: 4,100,000 of 8,200,000 bytes gives 50. Because done is a long,
                        // done*100 cannot overflow int.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        // The notification is posted again only when the percent moves.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            showNotification(getString(R.string.str_download_loading) + percent + "%");
                        }
                    }
                } finally {
                    // Both streams are closed and the connection dropped even when a read or write
                    // throws, before the outer catch deletes the partial file.
                    out.close();
                    in.close();
                    conn.disconnect();
                }
                // A stop mid-download leaves an incomplete file, so it is deleted and no install
                // is offered.
                if (stopped) {
                    apk.delete();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (apk != null) {
                    apk.delete();
                }
                // After onDestroy nothing is reported, since the service is already ending.
                if (!stopped) {
                    showNotification("下载失败");
                    stopSelf();
                }
                return;
            }
            showNotification("下载完成");
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
            // NEW_TASK is required because the installer is started from a Service context rather
            // than an Activity.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(install);
            stopSelf();
        }
    }
}
