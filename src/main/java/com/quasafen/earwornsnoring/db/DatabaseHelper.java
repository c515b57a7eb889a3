/*
 * Opens the app's SQLite file through SQLiteOpenHelper, creates or migrates its snore_details,
 * push_message and sleep tables, and offers query, insert, update and delete calls that take a
 * table name. Each of these calls gets its handle from getDatabase, which keeps one writable
 * handle in the static field db. All instances therefore share that handle, including the SleepDB
 * and SnoreDetailsDB subclasses. Rows come in either as string maps or as objects turned into
 * ContentValues by ClassReflection.
 */
package com.quasafen.earwornsnoring.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quasafen.earwornsnoring.util.ClassReflection;
import com.quasafen.earwornsnoring.util.Constants;

import java.util.Map;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Static, so it is shared by every helper instance; getDatabase reopens it when it is null or
	 * has been closed.
	 */
	public static SQLiteDatabase db;

	
	public DatabaseHelper(Context context ) {
		super(context, "flycloud.db", null, Constants.DATABASE_VERSION );
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		 db.execSQL(SnoreDetailsDB.create_sql);
		 db.execSQL("create table if not exists push_message(id Integer PRIMARY KEY AUTOINCREMENT ,  title  text ,   msgContent text ,  state Integer  );");
		 db.execSQL(SleepDB.create_sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than version 5 get all four snore_details columns added. Version 5
		// already has eng and gets the other three, and later versions get none.
		if(oldVersion<5) {
			 db.execSQL(SnoreDetailsDB.update_sqleng);
			 db.execSQL(SnoreDetailsDB.update_sqlpeak);
			 db.execSQL(SnoreDetailsDB.update_sqlratio);
			 db.execSQL(SnoreDetailsDB.update_sqlsource);
		}else if(oldVersion==5) {
			 db.execSQL(SnoreDetailsDB.update_sqlpeak);
			 db.execSQL(SnoreDetailsDB.update_sqlratio);
			 db.execSQL(SnoreDetailsDB.update_sqlsource);
		}
		// The if not exists clause lets this statement run on every upgrade path, whether or not
		// push_message is already there.
		db.execSQL("create table if not exists push_message(id Integer PRIMARY KEY AUTOINCREMENT ,  title  text ,   msgContent text ,  state Integer  );");
		db.execSQL(SleepDB.create_sql);
	}
	
	public Cursor select(String table_name) {
		// Passes null for every clause, so it returns all rows and columns of the table; the
		// caller must close the cursor.
		return this.select(table_name,null,null,null,null,null,null,null);
	}
	
	public Cursor select(String table_name, String[] columns,
		String selection, String[] selectionArgs, String groupBy,
		String having, String orderBy, String limit){
		SQLiteDatabase db = this.getDatabase();
		Cursor cursor  = db.query(table_name, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
		return cursor;
	}	
	
	
	public long insert(String table_name, Map<String,String> map) {
		SQLiteDatabase db = this.getDatabase();
		ContentValues cv = new ContentValues();
		Object[] key = map.keySet().toArray();
		for(int i=0;i<map.size();i++){
			// Each map entry becomes one column value, so every key must be a column name of the
			// table.
			cv.put((String)key[i], map.get(key[i]));
		}
		long result = db.insert(table_name, null, cv);
		return result;
	}
	
	public int update(String table_name,String name, String value, Map<String,String> map) {
		SQLiteDatabase db = this.getDatabase();
		ContentValues cv = new ContentValues();
		Object[] key = map.keySet().toArray();
		for(int i=0;i<map.size();i++){
			cv.put((String)key[i], map.get(key[i]));
		}
		// The column name is joined into the SQL text and only the value is bound, so name must be
		// a real column. For example, name "id" and value "7" give "id = ? " with argument "7".
		// Returns the number of rows changed.
		int result = db.update(table_name,cv, name + " = ? ",new String[]{value});
		return result;
	}
	public int delete(String table_name,String name, String value) {
		SQLiteDatabase db = this.getDatabase();
		// With no column name there is no where clause, so every row in the table is deleted.
		String where=null;
		String[] wherevalues=null;
		if(name!=null){
			where= name + " = ? ";
			wherevalues=new String[]{value};
		}
		int result = db.delete(table_name,where, wherevalues);
		return result;
	}
	
	
	/**
	 * 通过对象动态插入  必须同表名一致
	 * @param tableName
	 * @param o
	 * @return
	 */
	public long insert(String tableName,Object o) {
		SQLiteDatabase db = this.getDatabase();
		// Stays -1 when building the ContentValues throws; SQLiteDatabase.insert also returns -1
		// when the insert fails.
		long result=-1;
		try {
			ContentValues cv = ClassReflection.refContentValuesAttr(o);
			result = db.insert(tableName, null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	
	/**
	 * 通过对象动态更新  必须同表名一致
	 * @param tableName
	 * @param o
	 * @return
	 */
	public long update(String tableName,String whereName, String wehValue,Object o) {
		 SQLiteDatabase db = this.getDatabase();
		 // Comes back as -1 when building the ContentValues throws, otherwise as the number of
		 // rows matched by whereName.
		 long result =-1;
		 try {
			ContentValues cv = ClassReflection.refContentValuesAttr(o);
			 result = db.update(tableName, cv, whereName + " = ? ",new String[]{wehValue});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	
	
	
	
	/**
	 * get db and open
	 * @return
	 */
	public Cursor rawQuery(String sql,String[] selectionArgs){
		SQLiteDatabase db = this.getDatabase();
		return db.rawQuery(sql, selectionArgs);
	}
	
	
	protected SQLiteDatabase getDatabase() {
		if (db == null || !db.isOpen()) {
			db = this.getWritableDatabase();
			return db;
		}
		return db;
	}
}
