/*
 * Opens the app's SQLite file and creates or rebuilds its tables from statements that the caller
 * supplies. onCreate runs each given statement in order. onUpgrade drops both known tables and
 * re-runs onCreate, so stored rows are lost when the version number rises.
 */
package thinker.eapp2621.SqliteDataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	// 建表语句
	private String[] createTableSql;

	public DataBaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, String[] createtablesql) {

		super(context, name, factory, version);
		createTableSql = createtablesql;

	}

	/**
	 * This constructor leaves createTableSql null, so onCreate creates no tables.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {

		super(context, name, factory, version);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		// 创建表
		if ((createTableSql != null) && (createTableSql.length > 0)) {
			
			for (int i = 0; i < createTableSql.length; i++) {
				db.execSQL(createTableSql[i]);				
			}
		}
		
        //新增
        String[] sqlCity = {};
		
		if ((sqlCity != null) && (sqlCity.length > 0)) {
			
			for (int i = 0; i < sqlCity.length; i++) {
				db.execSQL(sqlCity[i]);				
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "drop table if exists tbcommunication";
		db.execSQL(sql);
		db.execSQL("drop table if exists tbrecorduser");
		onCreate(db);
	}

}
