/*
 * Wraps the app's default SharedPreferences behind one shared instance, with set, get and clean
 * methods per key. Each setter and clean call opens a fresh editor, applies one change and commits
 * it synchronously, returning whether the write succeeded. Each getter reads the stored value or
 * falls back to a fixed default, and a clean call restores that default by removing the key.
 */
package thinker.eapp.pushnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class EappPreferences {
    /**
     * Created on the first getInstance call and reused for the life of the process.
     */
    private static EappPreferences instance;
    /**
     * Key names as stored on disk; renaming one leaves values saved under the old name unreadable
     * by these getters.
     */
    private static final String IS_FIRST_START = "is_first_start";
    private static final String IS_SERVICE_START = "is_service_start";
    private static final String IS_SD_CHCHE = "is_sd_chche";
    private static final String IS_MESSAGE_ID = "is_message_id";
    private static final String ID = "id";
    private static final String ENDTIME = "endtime";
    private static final String STARTTIME = "starttime";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String NETWORK = "network";
    private static final String NOTIINTOSTART = "notiintostart";

    /**
     * The context from the first getInstance call; contexts passed by later callers are ignored.
     */
    private Context context;

    private EappPreferences(Context context) {
        this.context = context;
    }

    public static EappPreferences getInstance(Context context) {
        if (null == instance) {
            instance = new EappPreferences(context);
        }
        return instance;
    }

    /**
     * Each call returns a new Editor, so a put and its commit must go through the same call's
     * result, as the setters chain them.
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences pref = getPreferences();
        return pref.edit();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit writes before returning and yields false if the write fails.
     */
    public boolean setServiceIsStart(boolean isStart) {

        return getEditor().putBoolean(IS_SERVICE_START, isStart).commit();
    }

    public boolean getServiceIsStart() {
        return getPreferences().getBoolean(
                IS_SERVICE_START, false);

    }

    /**
     * After removal the getter returns its default, false, again.
     */
    public boolean cleanServiceIsStart() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(IS_SERVICE_START);
        return editor.commit();
    }

    public boolean setSdChche(Boolean sdChche) {

        // sdChche is unboxed, so passing null throws NullPointerException.
        return getEditor().putBoolean(IS_SD_CHCHE, sdChche).commit();
    }

    public boolean getSdChche() {
        return getPreferences().getBoolean(
                IS_SD_CHCHE, false);

    }

    public boolean cleanSdChche() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(IS_SD_CHCHE);
        return editor.commit();
    }

    /**
     * The commit result comes back boxed as Boolean here, unlike the other setters.
     */
    public Boolean setMessageId(int messageId) {
        return getEditor().putInt(IS_MESSAGE_ID, messageId).commit();
    }

    /**
     * Returns -1 when no id was ever stored or after cleanMessageId.
     */
    public int getMessageId() {
        return getPreferences().getInt(
                IS_MESSAGE_ID, -1);
    }

    public boolean cleanMessageId() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(IS_MESSAGE_ID);
        return editor.commit();
    }

    public boolean setIsFirstStart(int type) {

        return getEditor().putInt(IS_FIRST_START, type).commit();
    }

    /**
     * Returns 1 when nothing is stored, so a fresh install reads 1 until setIsFirstStart stores
     * another value.
     */
    public int getIsFirstStart() {
        return getPreferences().getInt(
                IS_FIRST_START, 1);

    }

    public boolean setId(int id) {

        return getEditor().putInt(ID, id).commit();
    }

    /**
     * Returns 0 until setId stores a value, and again after cleanId.
     */
    public int getId() {
        return getPreferences().getInt(
                ID, 0);

    }

    public boolean cleanId() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(ID);
        return editor.commit();
    }

    public boolean setEndtime(String endtime) {

        return getEditor().putString(ENDTIME, endtime).commit();
    }

    /**
     * Like the other string getters, falls back to an empty string when the key is absent.
     */
    public String getEndtime() {
        return getPreferences().getString(ENDTIME, "");

    }

    public boolean cleanEndtime() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(ENDTIME);
        return editor.commit();
    }

    public boolean setStarttime(String starttime) {

        return getEditor().putString(STARTTIME, starttime).commit();
    }

    public String getStarttime() {
        return getPreferences().getString(STARTTIME, "");

    }

    public boolean cleanStarttime() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(STARTTIME);
        return editor.commit();
    }

    public boolean setLatitude(String latitude) {
        return getEditor().putString(LATITUDE, latitude).commit();

    }

    public String getLatitude() {
        return getPreferences().getString(LATITUDE, "");

    }

    public boolean cleanLatitude() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(LATITUDE);
        return editor.commit();
    }

    public boolean setLongitude(String longitude) {
        return getEditor().putString(LONGITUDE, longitude).commit();

    }

    public String getLongitude() {
        return getPreferences().getString(LONGITUDE, "");

    }

    public boolean cleanLongitude() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(LONGITUDE);
        return editor.commit();
    }

    public boolean setNetWork(String network) {
        return getEditor().putString(NETWORK, network).commit();

    }

    /**
     * The fallback is the four-letter text "null", not a null reference, so an unset value fails a
     * null check but equals "null".
     */
    public String getNetWork() {
        return getPreferences().getString(NETWORK, "null");

    }

    public boolean cleanNetWork() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(NETWORK);
        return editor.commit();
    }

    /*消息通知*/
    public boolean setNotiIntoStart(Boolean intoStart) {
        // intoStart is unboxed, so it must not be null.
        return getEditor().putBoolean(NOTIINTOSTART, intoStart).commit();

    }

    /**
     * False until setNotiIntoStart stores true.
     */
    public boolean getNotiIntoStart() {
        return getPreferences().getBoolean(NOTIINTOSTART, false);

    }

    public boolean cleanNotiIntoStart() {
        SharedPreferences.Editor editor = getEditor();
        editor.remove(NOTIINTOSTART);
        return editor.commit();
    }
}
