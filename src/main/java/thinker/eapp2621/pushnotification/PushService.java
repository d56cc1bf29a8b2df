/*
 * Android service that polls the server for new push messages, stores them through the database
 * adapter, and notifies. onStartCommand sets the running flag, parses the app id and builds the
 * adapter and notification manager. It then restarts a Timer that fires at once and every 300000
 * ms. Each tick starts a HandlerThread whose inner MessageHandler reads the local maximum id and
 * launches DownLoadPush, which fetches, saves and posts one notification. onDestroy stops the
 * timer and clears the flag.
 */
package thinker.eapp2621.pushnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

import thinker.eapp2621.GlobalData;
import thinker.eapp2621.R;
import thinker.eapp2621.SqliteDataBase.DataBaseAdapter;
import thinker.eapp2621.StartActivity;
import thinker.eapp2621.business.CommunicationBI;
import thinker.eapp2621.entry.Communication;
import thinker.eapp2621.entry.SearchList;

public class PushService extends Service {
    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    EappPreferences servicePreferences;
    DataBaseAdapter dataBaseAdapter;
    String appID;
    int appId;
    int maxId;
    Handler handler;
    private Timer timer = new Timer();//timer类
    private HandlerThread handlerThread;
    private MessageHandler mTaskHandler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handler = new Handler();
        servicePreferences=EappPreferences.getInstance(getBaseContext());
        servicePreferences.setServiceIsStart(true);
        appID=getResources().getString(R.string.appid);
        // The appid resource must be a decimal integer, or NumberFormatException ends this start
        // call.
        appId=Integer.parseInt(appID);
        dataBaseAdapter=new DataBaseAdapter(getBaseContext());
        updateNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        updateNotification = new Notification();
        // A new start replaces the running task instead of adding another.
        timer.cancel();
        timer = new Timer();
        startPushTimer();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further ticks only; a DownLoadPush thread that is already running finishes on its
        // own.
        timer.cancel();
        servicePreferences.cleanServiceIsStart();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    /**
     * Every call uses notification id 0, so a newer push replaces the one on screen instead of
     * stacking. The intent carries only the IntoStart flag. The message id goes to preferences,
     * where each call overwrites it, and 0 stands for several messages.
     */
    public void PushNotification(int messageid,String message){
        updateIntent = new Intent(this, StartActivity.class);
        updateIntent.putExtra("IntoStart",true);
        servicePreferences.setMessageId(messageid);
        updatePendingIntent = PendingIntent.getActivity(PushService.this, 0, updateIntent, 0);
        updateNotification.icon = R.drawable.logo;//你可以对这个图标做下处理
        updateNotification.tickerText = getResources().getString(R.string.app_name);
        updateNotification.defaults = Notification.DEFAULT_SOUND;//这里是通知铃声
        updateNotification.flags |= Notification.FLAG_AUTO_CANCEL;//点击后自动清除通知
        updateNotification.setLatestEventInfo(PushService.this, updateNotification.tickerText,
                message, updatePendingIntent);
        updateNotificationManager.notify(0, updateNotification);
    }
    /**
     * A delay of 0 runs the first poll immediately. Because schedule is fixed-delay and each run
     * only starts a thread, ticks stay about 300000 ms apart.
     */
    public void startPushTimer() {

        TimerTask task = new TimerTask() {

            public void run() {

                // A new HandlerThread per tick; it lives only until its looper quits after the one
                // message below, and the field is overwritten each time.
                handlerThread = new HandlerThread("handler_thread");
                handlerThread.start();
                // This is the nested MessageHandler below, not the package's dialog handler of the
                // same name.
                mTaskHandler = new MessageHandler(handlerThread.getLooper());
                Message msg = mTaskHandler
                        .obtainMessage(GlobalData.START_SERVICE);
                msg.sendToTarget();

            }
        };
        timer.schedule(task, 0, 300000);
    }

    public class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case GlobalData.START_SERVICE:
                    // The highest stored message id is read on the HandlerThread and passed, with
                    // the app id, to the fetch.
                    maxId=dataBaseAdapter.getMaxId();
                    DownLoadPush down = new DownLoadPush(maxId,appId,updateNotificationManager,updateNotification,dataBaseAdapter);
                    Thread mThread = new Thread(down);
                    mThread.start();
                    // Quitting ends this one-shot HandlerThread; the fetch continues on the
                    // separate thread started above.
                    getLooper().quit();
                    break;
            }
        }

    }
     class DownLoadPush implements Runnable {
        private int appId;
        private int maxId;
        private DataBaseAdapter dataBaseAdapter;
        private NotificationManager updateNotificationManager = null;
        private Notification updateNotification = null;
        public DownLoadPush(int maxId, int appId,NotificationManager updateNotificationManager,Notification updateNotification,DataBaseAdapter dataBaseAdapter) {
            this.appId = appId;
            this.maxId=maxId;
            this.updateNotificationManager=updateNotificationManager;
            this.updateNotification=updateNotification;
            this.dataBaseAdapter=dataBaseAdapter;
        }
        @Override
        public void run() {
            updateNotificationManager = (NotificationManager) PushService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            updateNotification = new Notification();
            CommunicationBI communicationBI=new CommunicationBI();
            SearchList<Communication> item=null;
            try{
                // A null page or any exception ends the run with nothing stored or shown.
                item=communicationBI.get(maxId,appId);
                if(item==null)
                    return;
            }
            catch (Exception ex){
                ex.printStackTrace();
                return;
            }

            // itemCount, not data.size(), picks the branch. With itemCount 3, all items are stored
            // and a count text is shown with message id 0. With itemCount 1, data.get(0)'s own
            // text and id are shown.
            int i=item.itemCount;
            if(i>0){
                dataBaseAdapter.addMessage(item.data);
                if(i==1) {
                    String message;
                    Communication c = item.data.get(0);
                    message = c.getMessage();
                    // The text is cut to its first 140 chars; for example, a 200-char message
                    // shows chars 0 to 139.
                    if(message.length()>140){
                        message=message.substring(0,140);
                    }
                    PushNotification(c.getId(),message);
                }
                else {
                    String message="你有"+i+"条新消息";;
                    PushNotification(0,message);
                }
            }

        }
    }

}
