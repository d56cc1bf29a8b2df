/*
 * Process-wide singleton over the context's default SharedPreferences, offering get and set
 * methods per setting, plus a clean (remove) method for most keys. Setters and clean methods
 * commit synchronously and return whether the write succeeded. Getters read the store anew on each
 * call and fall back to a fixed default when the key is absent. PushService shares the
 * service-running flag and the clicked message id through it, and CheckRecord stores the
 * server-assigned device id.
 */
package thinker.eapp2621.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * 保存注册以后信息
 */


public class EappPreferences {
    private static final String IS_SERVICE_START = "is_service_start";
    private static final String IS_SD_CHCHE = "is_sd_chche";
    private static final String IS_MESSAGE_ID = "is_message_id";
    private static final String IS_FIRST_START = "is_first_start";
    private static final String ID = "id";
    private static final String STARTTIME = "starttime";
    private static final String ENDTIME = "endtime";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String NETWORK = "network";
    private static final String NOTIINTOSTART = "notiintostart";
    /**
     * Holds the one shared instance; the context given first is kept for the life of the process.
     */
    private static EappPreferences instance;
    private Context context;


    private EappPreferences(Context context) {
        this.context = context;
    }

    //只加载一次
    public static EappPreferences getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (instance == null) {
            instance = new EappPreferences(context);
        }
        return instance;
    }

    //这里是sharedPreferences
    private Editor getEditor() {
        // A new Editor per call, so each setter commits alone and two setter calls mean two
        // separate writes.
        SharedPreferences pref = getPreferences();
        return pref.edit();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 服务是否开启
     */
    public boolean setServiceIsStart(boolean isStart) {
        // commit() writes on the calling thread and returns false if the write failed.
        return getEditor().putBoolean(IS_SERVICE_START, isStart).commit();
    }

    public boolean getServiceIsStart() {
        // An absent key reads as false, so a cleaned flag and a never-set flag give the same
        // answer.
        return getPreferences().getBoolean(IS_SERVICE_START, false);
    }

    public boolean cleanServiceIsStart() {
        Editor editor = getEditor();
        editor.remove(IS_SERVICE_START);
        return editor.commit();
    }

    /**
     * 设置sd卡缓存------------------------------------------
     */
    public boolean setSdChche(Boolean sdChche) {
        // The Boolean is unboxed, so passing null throws NullPointerException; the same holds for
        // setNotiIntoStart.
        return getEditor().putBoolean(IS_SD_CHCHE, sdChche).commit();
    }

    public boolean getSdChche() {
        return getPreferences().getBoolean(IS_SD_CHCHE, false);
    }

    public boolean cleanSdChche() {
        Editor editor = getEditor();
        editor.remove(IS_SD_CHCHE);
        return editor.commit();
    }

    //点击通知
    public Boolean setMessageId(int messageId) {
        return getEditor().putInt(IS_MESSAGE_ID, messageId).commit();
    }

    public int getMessageId() {
        // -1 means no id is stored; PushService stores 0 for a notification summarising several
        // messages.
        return getPreferences().getInt(IS_MESSAGE_ID, -1);
    }

    public boolean cleanMessageId() {
        Editor editor = getEditor();
        editor.remove(IS_MESSAGE_ID);
        return editor.commit();
    }

    /**
     * 是否第一启动
     */
    public boolean setIsFirstStart(int type) {
        // This key has no clean method, so after a write the default of 1 comes back only by
        // writing 1 again.
        return getEditor().putInt(IS_FIRST_START, type).commit();
    }

    public int getIsFirstStart() {
        return getPreferences().getInt(IS_FIRST_START, 1);//1是第一次开启
    }

    //id
    public boolean setId(int id) {
        // Takes a primitive, so the Integer id CheckRecord passes is unboxed at the call, and a
        // null id would throw there.
        return getEditor().putInt(ID, id).commit();
    }

    public int getId() {
        // Reads 0 until CheckRecord stores the device id returned by the server.
        return getPreferences().getInt(ID, 0);
    }

    public boolean cleanId() {
        Editor editor = getEditor();
        editor.remove(ID);
        return editor.commit();
    }

    //endtime
    public boolean setEndtime(String endtime) {
        return getEditor().putString(ENDTIME, endtime).commit();
    }

    public String getEndtime() {
        // Empty string when no end time is stored; start time, latitude and longitude behave the
        // same way.
        return getPreferences().getString(ENDTIME, "");
    }

    public boolean cleanEndtime() {
        Editor editor = getEditor();
        editor.remove(ENDTIME);
        return editor.commit();
    }

    //starttime
    public boolean setStarttime(String starttime) {
        return getEditor().putString(STARTTIME, starttime).commit();
    }

    public String getStarttime() {
        return getPreferences().getString(STARTTIME, "");
    }

    public boolean cleanStarttime() {
        Editor editor = getEditor();
        editor.remove(STARTTIME);
        return editor.commit();
    }

    //latitude
    public boolean setLatitude(String latitude) {
        return getEditor().putString(LATITUDE, latitude).commit();
    }

    public String getLatitude() {
        return getPreferences().getString(LATITUDE, "");
    }

    public boolean cleanLatitude() {
        Editor editor = getEditor();
        editor.remove(LATITUDE);
        return editor.commit();
    }

    //longitude
    public boolean setLongitude(String longitude) {
        return getEditor().putString(LONGITUDE, longitude).commit();
    }

    public String getLongitude() {
        return getPreferences().getString(LONGITUDE, "");
    }

    public boolean cleanLongitude() {
        Editor editor = getEditor();
        editor.remove(LONGITUDE);
        return editor.commit();
    }


    //network
    public boolean setNetWork(String network) {
        return getEditor().putString(NETWORK, network).commit();
    }

    public String getNetWork() {
        // The default is the text "null", not a null reference, so an unset network reads as a
        // non-null four-character string.
        return getPreferences().getString(NETWORK, "null");
    }

    public boolean cleanNetWork() {
        Editor editor = getEditor();
        editor.remove(NETWORK);
        return editor.commit();
    }

    public  boolean setNotiIntoStart(Boolean intoStart){return getEditor().putBoolean(NOTIINTOSTART,intoStart).commit();}

    /**
     * False when never set or after cleanNotiIntoStart.
     */
    public  boolean getNotiIntoStart(){return getPreferences().getBoolean(NOTIINTOSTART,false);}

    public  boolean cleanNotiIntoStart(){
        Editor editor=getEditor();
        editor.remove(NOTIINTOSTART);
        return editor.commit();
    }
}
