/*
 * Gives JavaScript access to the local database through DataBaseAdapter. Query runs a raw SQL
 * string and returns the adapter's string result. Update turns a JSON object of column values into
 * ContentValues and applies them to one table, matched on a where column and value. Each call
 * creates a new adapter on the current activity and reports through the callback stored by
 * execute.
 */
package thinker.cordova.plugins;

import android.content.ContentValues;

import java.util.Iterator;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import thinker.eapp.SqliteDataBase.DataBaseAdapter;

/**
 * 本地數據庫功能類（供JS調用）
 */
public class Sqlite extends CordovaPlugin {
    private CallbackContext callbackContext;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        setCallbackId(callbackContext);
        try {
            if (action.equals("Query")) {
                query(args.getString(0));
                return true;
            } else if (action.equals("Update")) {
                // Arguments: the table name, the JSON text of values, the where column name and
                // the value it must match.
                update(args.getString(0), args.getString(1), args.getString(2), args.getString(3));
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * 數據更新
     * @param table  表名
     * @param values  更新的內容|鍵值對
     * @param where 更新的條件名
     * @param code 更新的條件內容
     */
    private void update(String table, String values, String where, String code) {
        Boolean updateBoolean = false;
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(cordova.getActivity());
        ContentValues contentValues = new ContentValues();
        try {
            // The column values must sit under a "data" key, for example
            // {"data":{"name":"A","qty":3}}. If that key is missing, the loop throws and the call
            // reports "false".
            JSONObject data = new JSONObject(values).optJSONObject("data");
            Iterator<String> i = data.keys();
            while (i.hasNext()) {
                String key = i.next();
                // Every value is stored as text, so in the example qty becomes "3".
                String value = String.valueOf(data.get(key));
                contentValues.put(key, value);
            }
            // Success depends only on the flag the adapter returns. Any exception leaves it false.
            updateBoolean = dataBaseAdapter.update(table, contentValues, where, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (updateBoolean) {
            callbackContext.success("true");
        } else {
            callbackContext.error("false");
        }
    }

    /**
     * 數據查詢
     * @param sql 查詢語句
     */
    private void query(String sql) {
        DataBaseAdapter dataBaseAdapter = new DataBaseAdapter(cordova.getActivity());
        String data = dataBaseAdapter.query(sql);
        // A null result from the adapter is sent as error "null". Any non-null string, including
        // an empty one, is a success.
        if (data != null) {
            callbackContext.success(data);
        } else {
            callbackContext.error("null");
        }
    }

    public CallbackContext getCallbackId() {
        return callbackContext;
    }

    public void setCallbackId(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }
}
