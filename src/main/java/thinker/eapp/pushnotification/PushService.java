/*
 * Runs as a started service that polls for pushed messages every five minutes. Each timer tick
 * spins up a HandlerThread whose handler reads the highest stored message id and hands it to a
 * DownLoadPush thread. That thread asks CommunicationBI for messages using that id and the app id,
 * saves them through DataBaseAdapter and raises one notification, either the single message's text
 * or a count. A preference flag marks the service as running between onStartCommand and onDestroy.
 */
package thinker.eapp.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import thinker.eapp.GlobalData;
import thinker.eapp.R;
import thinker.eapp.SqliteDataBase.DataBaseAdapter;
import thinker.eapp.StartActivity;
import thinker.eapp.business.CommunicationBI;
import thinker.eapp.entry.Communication;
import thinker.eapp.entry.SearchList;

public class PushService extends Service {
    EappPreferences servicePreferences;
    private NotificationManager updateNotificationManager = null;
    Handler handler;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    String appID;
    int appId;
    int maxId;
    DataBaseAdapter dataBaseAdapter;
    private PendingIntent updatePendingIntent = null;
    private Timer timer = new Timer();
    private MessageHandler mTaskHandler;
    private HandlerThread handlerThread;


    @Override
    public void onCreate() {

        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every startService call. Each call cancels the timer's task and schedules it
        // again on a new timer, so one task polls however often the service is started.
        handler = new Handler();
        servicePreferences = EappPreferences.getInstance(getBaseContext());
        servicePreferences.setServiceIsStart(true);
        appID = getResources().getString(R.string.appid);
        // The appid resource must be all digits; otherwise parseInt throws NumberFormatException
        // and the start fails before the timer is set.
        appId = Integer.parseInt(appID);
        dataBaseAdapter = new DataBaseAdapter(getBaseContext());
        updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        updateNotification = new Notification();
        // A cancelled java.util.Timer rejects further schedule calls, so a fresh Timer is needed
        // after cancel.
        timer.cancel();
        timer = new Timer();
        startPushTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        // Removes the flag, so getServiceIsStart reads false after the service stops.
        servicePreferences.cleanServiceIsStart();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //发送消息通知
    public void PushNotification(int messageid, String message) {
        updateIntent = new Intent(this, StartActivity.class);
        updateIntent.putExtra("IntoStart", true);
        // Stores the shown message's id, or 0 for a count summary, before the notification is
        // posted.
        servicePreferences.setMessageId(messageid);
        updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);
        updateNotification.icon = R.drawable.logo;

        updateNotification.tickerText = getResources().getString(R.string.app_name);
        updateNotification.defaults = Notification.DEFAULT_SOUND;
        // |= keeps flags already set on the reused Notification; auto-cancel removes it once
        // tapped.
        updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        updateNotification.setLatestEventInfo(this, updateNotification.tickerText, message, updatePendingIntent);
        // Always id 0, so each new notification replaces the previous one instead of stacking.
        updateNotificationManager.notify(0, updateNotification);
    }


    //定时器
    public void startPushTimer() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Each tick starts a new HandlerThread, which quits after its message. The fields
                // always point to the most recent one.
                handlerThread = new HandlerThread("handler_thread");
                handlerThread.start();
                // getLooper blocks until the new thread has prepared its Looper, so the handler is
                // never built on a null Looper.
                mTaskHandler = new MessageHandler(handlerThread.getLooper());
                Message msg = mTaskHandler.obtainMessage(GlobalData.START_SERVICE);
                msg.sendToTarget();
            }
        };
        // No initial delay, then repeats every 5*60*1000 = 300000 ms, five minutes, measured from
        // the previous run's actual start since schedule is fixed-delay.
        timer.schedule(task, 0, 5 * 60 * 1000);
    }

    //定时器任务
    public class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GlobalData.START_SERVICE:
                    // The id is read once per tick and passed by value to DownLoadPush.
                    maxId = dataBaseAdapter.getMaxId();
                    DownLoadPush downLoadPush = new DownLoadPush(maxId, appId, updateNotificationManager, updateNotification, dataBaseAdapter);
                    // The network call runs on its own thread, so the HandlerThread can quit right
                    // after.
                    Thread thread = new Thread(downLoadPush);
                    thread.start();
                    // Quitting ends this tick's HandlerThread; without it each five-minute tick
                    // would leave one more thread running.
                    getLooper().quit();
                    break;

            }
        }
    }

    //获取推送线程
    class DownLoadPush implements Runnable {
        private NotificationManager updateNotificationManager = null;
        private Notification updateNotification = null;
        private DataBaseAdapter dataBaseAdapter;
        private int maxId;
        private int appId;

        public DownLoadPush(int maxId, int appId, NotificationManager updateNotificationManager,
                            Notification updateNotification, DataBaseAdapter dataBaseAdapter) {
            this.appId = appId;
            this.maxId = maxId;
            this.updateNotificationManager = updateNotificationManager;
            this.updateNotification = updateNotification;
            this.dataBaseAdapter = dataBaseAdapter;
        }

        @Override
        public void run() {
            updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            updateNotification = new Notification();
            CommunicationBI communicationBI = new CommunicationBI();
            SearchList<Communication> searchList;
            try {
                // On a null result or any exception nothing is saved or shown, and the next tick
                // tries again.
                searchList = communicationBI.get(maxId, appId);
                if (searchList == null) {
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // itemCount, not data.size(), decides between storing and notifying; data is read only
            // when itemCount is above zero.
            int length = searchList.itemCount;
            if (length > 0) {
                dataBaseAdapter.addMessage(searchList.data);
                String message;
                // Example: itemCount 1 shows that message's text under its id; itemCount 3 shows
                // "你有3条新消息" with id 0.
                if (length == 1) {
                    Communication communication = searchList.data.get(0);
                    message = communication.getMessage();
                    // Longer than 140 is cut to 140 chars: 200 chars become 140, and exactly 140
                    // stays whole.
                    if (message.length() > 140) {
                        message = message.substring(0, 140);
                    }
                    PushNotification(communication.getId(), message);
                } else {
                    message = "你有" + length + "条新消息";
                    PushNotification(0, message);
                }

            }

        }
    }
}
