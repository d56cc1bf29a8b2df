/*
 * Stores pushed messages and session enter/exit records in a local SQLite database and reads them
 * back. The write methods call open(), which builds a DataBaseHelper from CREATE_TABLE and keeps
 * the writable handle in db, then call close() at the end, so each call opens and closes its own
 * connection. The read methods build a separate helper and readable handle of their own and leave
 * the fields untouched. query() turns a result set into a JSON-like string, and the two max-id
 * methods read the highest stored id.
 */
package thinker.eapp2621.SqliteDataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import thinker.eapp2621.entry.Communication;
import thinker.eapp.util.http.CodeTool;

public class DataBaseAdapter {

	//数据库名
	public static final String DBNAME = "eapp.android.db";
	//数据库版本
	public static final int VERSION = 1;
	//建表语句
	public static final String[] CREATE_TABLE = {//移动端消息表
										 "create table tbcommunication("
										 			+"id int(10) NOT NULL DEFAULT '' PRIMARY KEY,"  //消息标识
													+"message varchar(512) DEFAULT NULL," //通告标题
													+"image varchar(128) DEFAULT NULL," //图片路径
													+"sign varchar(20) DEFAULT NULL,"   //客户端动作标识
													+"sendtime varchar(20) DEFAULT NULL," //发送时间
													+"isreaded int(10) DEFAULT 0," //是否已读
													+"isdeleted int(10) DEFAULT 0);", //是否已删除
										 //记录用户进入退出会话信息表
										 "create table tbrecorduser("
								 			+"id int(10) NOT NULL DEFAULT '' PRIMARY KEY,"  //标识
											+"type int(4) DEFAULT NULL," //0进入 ， 1退出
											+"starttime varchar(20) DEFAULT NULL,"   //开始进入时间
											+"endtime varchar(20) DEFAULT NULL);" //退出时间
										};
									      
	/**
	 * The helper and the writable handle are set by open(); db stays null until the first open(),
	 * which is why close() checks it.
	 */
	DataBaseHelper database;
	SQLiteDatabase db;
	Context context;

	public DataBaseAdapter(Context context){
		this.context = context;
	}

	/**
	 * 创建数据库
	 */
	public void open(){
		// Each open() builds a new helper; when the database file does not yet exist,
		// getWritableDatabase runs DataBaseHelper.onCreate and creates both tables.
		database = new DataBaseHelper(context, DBNAME, null, VERSION, CREATE_TABLE);
        db = database.getWritableDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void close(){
		if(db != null){
			db.close();
		}
	}

	/**
	 * 向表中插入数据
	 * @param table
	 * @param value
	 * @return
	 */
	public Boolean insertValue(String table, ContentValues value){
		this.open();
		Boolean flag = false;
		if(value != null){
			// insert returns the new row id, or -1 on failure, so only a positive id counts as
			// success; a null value skips the insert and returns false.
			flag = db.insert(table, null, value) > 0;
		}
		this.close();
		return flag;
	}

	/**
	 * 执行SQL
	 * @param sql
	 */
	public void insertSql(String sql){
		this.open();
		db.execSQL(sql);
		this.close();
	}

	/**
	 * 根据表名删除数据库表
	 * @param table 表名
	 * @param where 删除条件
	 * @param value 值
	 * @return
	 */
	public Boolean delete(String table, String where, String value){
		this.open();

		// The single value is bound to the where clause, which should hold one ? placeholder; the
		// result is true only when at least one row was removed.
		Boolean isDelete = db.delete(table, where, new String[] {value}) > 0;

		this.close();
		return isDelete;
	}

	/**
	 * 
	 * @param table 表名
	 * @param value 更新值
	 * @param where 条件
	 * @param args 值
	 * @return
	 */
	public Boolean update(String table, ContentValues value, String where, String args){
		this.open();
		Boolean isUpdate = db.update(table, value, where, new String[] {args}) > 0;

		this.close();
		return isUpdate;

	}
	/**
	 * 更新
	 * @param endtime 更新值
	 * @param id 值
	 */
	public void update(String endtime,String id){
		this.open();
		String sql = "update tbrecorduser set endtime=? where id=?" ;
		// Values are bound as arguments rather than spliced into the SQL text, so quotes inside
		// endtime need no escaping.
		db.execSQL(sql, new Object[] {endtime, id});
		this.close();
		
	}
	/**
	 * 执行查询Json
	 * @param sql SQL语句
	 * @return 返回结果集
	 */
	public String query(String sql){
		
		Cursor cursor = null;
		// Uses its own helper and readable handle rather than the db field, so it does not depend
		// on open() or change the fields.
		DataBaseHelper dataReader = new DataBaseHelper(context, DBNAME, null, VERSION, CREATE_TABLE);
		SQLiteDatabase db = dataReader.getReadableDatabase();
	    String strResult = "";
	    
	    try {
	    	
		    cursor = db.rawQuery(sql, null);
		    
		    int iColCount = cursor.getColumnCount();
		    String strRowString = "";
		    String strColString = "";
		    
		    while(cursor.moveToNext()){
		    	strRowString="{";
		    	
		    	for(int i=0;i<iColCount;i++){
		    		// Each column becomes name:"value", with the name unquoted and the value
		    		// escaped by replaceChar; a row with id 3 and message hi becomes
		    		// {id:"3",message:"hi"}.
		    		strColString = cursor.getColumnName(i) + ":\"" + replaceChar(cursor.getString(i))+ "\",";
		    		strRowString += strColString;
		    	}
		    	// Drops the comma after the last column of the row.
		    	strRowString=strRowString.substring(0,strRowString.length() - 1);
		    	strRowString += "},";
		    	
		    	strResult += strRowString;
		    }
		    
		    if(strResult.trim().length()>0){
		    	// Drops the comma after the last row; with no rows the string stays empty and the
		    	// method returns {data:[]}.
		    	strResult=strResult.substring(0,strResult.length() - 1);
		    }
		    
		    strResult="{data:["+strResult+"]}";
		    
		    cursor.close();
		    if(db!=null){
		    	db.close();
		    }
		    
	    	return strResult;
	    } catch (Exception e) {
	    	
		    e.printStackTrace();
		    
		    if(cursor!=null){
		    	cursor.close();
		    }
		    if(db!=null){
		    	db.close();
		    }
		    
	    	// A failure returns null, while a query that matches no rows returns {data:[]}.
	    	return null;
	    }
	    
	}
	
	/**
	 * 转换特殊字符
	 * @param str 待转换的字符串
	 * @return 返回转换后的字符串
	 */
    private String replaceChar(String str){
    	// A NULL column reads as an empty string.
    	if(str==null){
    		return "";
    	}
    	// Backslashes are doubled first so that the backslashes added for quotes below are not
    	// doubled again; a"b becomes a\"b.
    	str=str.replace("\\", "\\\\");
    	str=str.replace("\"", "\\\"");
    	str=str.replace("'", "\\'");
    	
    	return str;
    }
	
	/**
	 * 获取消息表中最大的消息标识
	 * @return 最大消息标识，出错时为0
	 */
	public int getMaxId(){
		Cursor cursor = null;
		DataBaseHelper dataReader = new DataBaseHelper(context, DBNAME, null, VERSION, CREATE_TABLE);
		SQLiteDatabase db = dataReader.getReadableDatabase();
		int maxId = 0;
				
	    try {
		    // max(id) yields one column, so the branch below reads the single row of that column.
		    cursor = db.rawQuery("select max(id) from tbcommunication", null);
		    int iColCount = cursor.getColumnCount();
		    
			if(iColCount > 0){
			    cursor.moveToNext();
			    maxId = cursor.getInt(iColCount-1);
			}
		    
		    cursor.close();
		    if(db != null){
		    	db.close();
		    }
		    
	    	return maxId;
	    } catch (Exception e) {	    	
		    e.printStackTrace();
		    cursor.close();
		    if(db != null){
		    	db.close();
		    }
	    	return 0;
	    }
		
	}
	/**
	 * 添加消息
	 * @param data
	 */
	public void addMessage(List<Communication> data){
		this.open();
		int id;
		String message;
		String sign;
		String sendtime;
		for(int i=0;i<data.size();i++){
			id = data.get(i).getId();
			message = data.get(i).getMessage();
			sign = data.get(i).getSign();
			sendtime = data.get(i).getSendtime();
			ContentValues value = new ContentValues();
			value.put("id", id);
			value.put("image", data.get(i).getImage());
			// Only the message text is URL-encoded before it is stored, so tbcommunication holds
			// it in encoded form.
			value.put("message",CodeTool.urlEncoder(message));
			value.put("sign", sign);
			value.put("sendtime", sendtime);
			value.put("isreaded", 0);
			value.put("isdeleted", 0);
			// The insert result is not checked; a message whose id is already stored is rejected
			// by the primary key, and the loop moves on to the next one.
			db.insert("tbcommunication", null, value);
		}
		this.close();
	}
	
	/**
	 * 记录进入，退出会话
	 * @param id 会话标识
	 * @param type 类型 0 ：进入 1：退出
	 * @param starttime 会话开始时间
	 * @param endtime 会话结束时间
	 */
	public void addEndAndendTime(int id,int type,String starttime,String endtime){
		this.open();
		ContentValues value = new ContentValues();
		value.put("id",id);
		value.put("type",type);
		value.put("starttime", starttime);
		value.put("endtime", endtime);
		db.insert("tbrecorduser", null, value);
		this.close();
	}
	
	/**
	 * 返回会话记录表最大标识加1
	 * @return int
	 */
	public int getRecordMaxId(){
		Cursor cursor = null;
		DataBaseHelper dataReader = new DataBaseHelper(context, DBNAME, null, VERSION, CREATE_TABLE);
		SQLiteDatabase db = dataReader.getReadableDatabase();
		int maxId=0;
				
	    try {
		    cursor = db.rawQuery("select max(id) from tbrecorduser", null);
		    int iColCount = cursor.getColumnCount();
		    
			if(iColCount > 0){
			    cursor.moveToNext();
			    maxId = cursor.getInt(iColCount - 1);
			    
			    cursor.close();
			    if(db!=null){
			    	db.close();
			    }
			    
		    	// Returns the next free id, so a table whose ids go up to 7 gives 8.
		    	return (maxId + 1);
			}
		    
		    cursor.close();
		    if(db!=null){
		    	db.close();
		    }
		    
	    	return maxId;
	    } catch (Exception e) {
		    e.printStackTrace();
		    
		    cursor.close();
		    if(db!=null){
		    	db.close();
		    }
		    
	    	return 0;
	    }
		
	}
	

	
}
