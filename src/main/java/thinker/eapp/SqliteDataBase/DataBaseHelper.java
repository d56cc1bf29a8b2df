/*
 * Supplies the SQLiteOpenHelper callbacks: on first creation it runs the create statements passed
 * to its constructor, and on a version change it drops both tables and runs those statements
 * again.
 */
package thinker.eapp.SqliteDataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper{
	private String[] createTableSql;
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version,String [] createtablesql) {
		super(context,name,factory,version);
		createTableSql = createtablesql;
	}
	/**
	 * Leaves createTableSql null, so onCreate creates no tables.
	 */
	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context,name,factory,version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if(this.createTableSql!=null && this.createTableSql.length>0){
			for(int i=0;i<this.createTableSql.length;i++){
				db.execSQL(this.createTableSql[i]);
			}
		}
		// The array is empty, so this loop runs nothing.
		String [] sqlCity = { };
		
		for(int i=0;i<sqlCity.length;i++){
			db.execSQL(sqlCity[i]);
		}
	}

	/**
	 * Both tables are dropped before onCreate runs the create statements again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, 
			int oldVersion,int newVersion) {
		String sql = "drop table if exists tbcommunication";
		db.execSQL(sql);
		db.execSQL("drop table if exists tbrecorduser");
		// With a helper from the four-argument constructor, the tables are dropped and none are
		// recreated.
		this.onCreate(db);
	}

}
