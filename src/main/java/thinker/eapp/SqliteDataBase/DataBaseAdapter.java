/*
 * Keeps app data in a local SQLite file with two tables, one for received messages and one for
 * user time records. Each write method calls open(), which stores a writable handle in the shared
 * db field, runs its statement and then calls close(). query, getMaxId and getRecordMaxId each
 * build their own helper and readable handle, and close that handle on both the success and the
 * exception path. query turns a SELECT into JSON-like text.
 */
package thinker.eapp.SqliteDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import thinker.eapp.entry.Communication;
import thinker.eapp.util.http.CodeTool;

public class DataBaseAdapter {
	public static final String DBNAME = "eapp.android.db";
	/**
	 * Raising this makes DataBaseHelper.onUpgrade drop and recreate both tables on the next open,
	 * so stored rows are lost.
	 */
	public static final int VERSION = 1;//version
	/**
	 * DataBaseHelper.onCreate runs these in order only when the database file is first created, so
	 * changes here reach existing installs only through a VERSION change.
	 */
	public static final String [] CREATE_TABLE = 
		{ 
			"create table tbcommunication("+
				"id int(10) NOT NULL DEFAULT '' PRIMARY KEY,"+//id
				"message varchar(512) DEFAULT NULL,"+//消息
				"image varchar(128) DEFAULT NULL,"+
				"sign varchar(20) DEFAULT NULL,"+
				"sendtime varchar(20) DEFAULT NULL,"+
				"isreaded int(10) DEFAULT 0,"+//1 is readed , 0 is not readed
				"isdeleted int(10) DEFAULT 0"+//1 is deleted , 0 is not deleted
				");",
			"create table tbrecorduser("+
				"id int(10) NOT NULL DEFAULT '' PRIMARY KEY,"+
				"type int(4) DEFAULT NULL,"+
				"starttime varchar(20) DEFAULT NULL,"+
				"endtime varchar(20) DEFAULT NULL"+
				");"
			
		};
	
	Context context;
	SQLiteDatabase db;
	DataBaseHelper database;
	public DataBaseAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Each call builds a new helper, and on first use getWritableDatabase creates the file and its
	 * tables.
	 */
	public void open(){
		database = new DataBaseHelper(context,DBNAME,null,VERSION,CREATE_TABLE);
		db = database.getWritableDatabase();
	}
	
	/**
	 * Only the handle is closed, and the field keeps the closed reference, so every write method
	 * calls open() again before it uses db.
	 */
	public void close(){
		if(db!=null){
			db.close();
		}
	}
	/**
	 * Returns true only for a positive row id, because insert returns -1 when the row cannot be
	 * stored; null values gives false.
	 */
	public Boolean insertValue(String table,ContentValues values){
		open();
		Boolean insertBoolean = false;
		if(values!= null){
			long r = db.insert(table, null, values);
			if( r > 0){
				insertBoolean = true;
			}else{
				insertBoolean = false;
			}
		}
		close();
		return insertBoolean;
	}
	public void insertSql(String sql){
		open();
		db.execSQL(sql);
		close();
	}
	/**
	 * code is bound to the single ? placeholder that where must contain; the result is true when
	 * at least one row was removed.
	 */
	public Boolean delete(String table , String where, String code){
		open();
		Boolean isDelete = db.delete(table, where, new String[]{code}) > 0;
		close();
		return isDelete;
	}
	
	public Boolean update(String table,ContentValues values , String where , String code){
		open();
		Boolean isUpdate = db.update(table, values, where, new String[]{code}) > 0;
		close();
		return isUpdate;
	}
	public void update(String endtime,String id){
		this.open();
		String sql = "update tbrecorduser set endtime=? where id=?";
		db.execSQL(sql, new Object[]{endtime, id});
		this.close();
	}

	/**
	 * Returns all rows as {data:[{col:"value",...},...]}, with column names unquoted. One row with
	 * id 1 and sign x gives {data:[{id:"1",sign:"x"}]}; a NULL column gives "". No rows gives
	 * {data:[]}. Any exception gives null.
	 */
	public String query(String sql){
		// Uses its own handle instead of the db field, so it does not depend on open() having been
		// called.
		DataBaseHelper dataReader = new DataBaseHelper(context, DBNAME, null, VERSION,CREATE_TABLE);
		SQLiteDatabase db = dataReader.getReadableDatabase();
		Cursor cursor = null;
    	try {
			cursor = db.rawQuery(sql, null);
			String strResult = "";
			String strRowString = "";
			int iColCount = cursor.getColumnCount();
			while(cursor.moveToNext()){
				strRowString="{";
				for(int j=0;j<iColCount;j++){
					// Each column adds name:"value" followed by a comma, and the value passes
					// through replaceChar so that a quote in the data cannot end the string.
					strRowString+=cursor.getColumnName(j) + ":\"" + replaceChar(cursor.getString(j)) + "\",";
				}
				strRowString = strRowString.substring(0, strRowString.length() -1);
				strRowString+="},";
				strResult+=strRowString;
			}
			String data="";
			// Removes the comma after the last row, e.g. {a:"1"},{a:"2"}, becomes {a:"1"},{a:"2"};
			// with no rows data stays empty.
			if(strResult.trim().length()>0){
				data = strResult.substring(0, strResult.length() - 1);
			}
		    strResult= "{data:[" + data + "]}";
			cursor.close();
			cursor = null;
			if (db != null) {
				db.close();
			}
			return strResult;
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
			if (db != null) {
				db.close();
			}
			return null;
		}
	}
	/**
	 * Backslashes are doubled first so that the ones added for quotes are not doubled again: a"b\
	 * becomes a"b\\ and then a\"b\\. Null gives an empty string.
	 */
	private String replaceChar(String s){
		String r="";
		if(s==null){
			return r;
		}
		r=s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
		return r;
	}
	
	/**
	 * Returns the largest message id itself, whereas getRecordMaxId adds 1; any exception gives 0.
	 */
	public int getMaxId(){
		DataBaseHelper dataReader = new DataBaseHelper(context, DBNAME, null, VERSION,CREATE_TABLE);
		SQLiteDatabase db = dataReader.getReadableDatabase();
		Cursor cursor = null;
    	try {
			String sql = "select max(id) from tbcommunication";
			cursor = db.rawQuery(sql, null);
			
			int iColCount = cursor.getColumnCount();
			int maxid = 0;
			if(iColCount > 0){
				while(cursor.moveToNext()){
					maxid = cursor.getInt(iColCount - 1);
				}
				cursor.close();
				cursor = null;
				if (db != null) {
					db.close();
				}
				return maxid;
			}else{
				cursor.close();
				cursor = null;
				if (db != null) {
					db.close();
				}
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
			if (db != null) {
				db.close();
			}
			return 0;
		}
	}
	
	/**
	 * All items are inserted within one open/close, each message is URL-encoded with CodeTool
	 * before storage, and both flags start at 0.
	 */
	public void addMessage(List<Communication> data){
		this.open();
		for(int i = 0; i < data.size(); i++ ){
			int id = data.get(i).getId();
			String message = data.get(i).getMessage();
			String sign = data.get(i).getSign();
			String sendtime = data.get(i).getSendtime();
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("image", data.get(i).getImage());
			values.put("message",CodeTool.urlEncoder( message));
			values.put("sign",sign);
			values.put("sendtime", sendtime);
			values.put("isreaded", 0);
			values.put("isdeleted", 0);
			// The insert result is ignored, so a row whose id already exists is not stored and the
			// loop goes on.
			db.insert("tbcommunication", null, values);
		}
		this.close();
	}
	
	/**
	 * The caller supplies the id; getRecordMaxId gives one above the current maximum.
	 */
	public void addEndAndendTime(int id ,int type ,String starttime,String endtime){
		this.open();
		ContentValues values = new ContentValues();
		values.put("id",id);
		values.put("type", type);
		values.put("starttime", starttime);
		values.put("endtime", endtime);
		db.insert("tbrecorduser", null, values);
		this.close();
	}
	
	public int getRecordMaxId(){
		DataBaseHelper dataReader = new DataBaseHelper(context, DBNAME, null, VERSION,CREATE_TABLE);
		SQLiteDatabase db = dataReader.getReadableDatabase();
		Cursor cursor = null;
    	try {
			String sql = "select max(id) from tbrecorduser";
			cursor = db.rawQuery(sql, null);
			
			int iColCount = cursor.getColumnCount();
			int maxid = 0;
			if(iColCount > 0){
				while(cursor.moveToNext()){
					maxid = cursor.getInt(iColCount - 1);
				}
				cursor.close();
				cursor = null;
				if (db != null) {
					db.close();
				}
				// Gives the next id, e.g. a maximum of 7 gives 8; any exception gives 0.
				return maxid + 1;
			}else{
				cursor.close();
				cursor = null;
				if (db != null) {
					db.close();
				}
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				cursor.close();
			}
			cursor = null;
			if (db != null) {
				db.close();
			}
			return 0;
		}
	}
}
