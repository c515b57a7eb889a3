/*
 * Stores per-minute snore_details rows and reads them back by their stored date column: for one
 * day, for a calendar range, for the nearest earlier or later day, and by upload state. Rows are
 * mapped to SnoreDetails objects with ClassReflection.refToObjectAttr. Inserts and id-keyed
 * updates go through the object versions in DatabaseHelper. The ALTER TABLE strings are run by
 * DatabaseHelper.onUpgrade to give older databases the columns that create_sql already holds.
 * findbyUpflag and updateSnoreFlag pair on the upflag column.
 */
package com.quasafen.earwornsnoring.db;

import android.content.Context;
import android.database.Cursor;

import com.quasafen.earwornsnoring.entity.SnoreDetails;
import com.quasafen.earwornsnoring.util.ClassReflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打呼表
 */
public class SnoreDetailsDB  extends DatabaseHelper{
	
	public static final String TABLE_NAME="snore_details";

	/*  id,用户ID,日期,分钟,打呼,停止呼吸,mac地址,
	 *  source 数据来源,upflag 已上传标记
	 */
	static final String create_sql ="create table snore_details(id Integer PRIMARY KEY AUTOINCREMENT ,  userid  text ,   date  text , minute  int ,   datadate text ,  snore  float,  stopLevel int,  upflag int, deviceid text, mac text, eng int, peak int, ratio int, source int, addDate date default (datetime('now', 'localtime')) );";
	/**
	 * These four run only on upgrade. A new database already gets the same columns from
	 * create_sql, and adding a column that already exists makes ALTER TABLE fail.
	 */
	static final String update_sqleng = "ALTER TABLE `snore_details` ADD COLUMN `eng`  text DEFAULT 0";
	static final String update_sqlpeak = "ALTER TABLE `snore_details` ADD COLUMN peak int  DEFAULT 0 ";
	static final String update_sqlratio = "ALTER TABLE `snore_details` ADD COLUMN ratio int  DEFAULT 0 ";
	static final String update_sqlsource = "ALTER TABLE `snore_details` ADD COLUMN source int  DEFAULT 0 ";
	
	
	
	
	
	public SnoreDetailsDB(Context context) {
		super(context);
	}



	
	
	
	public String getBeforedate(String currentdate){
		 // Compares the stored date text directly, so currentdate must use the same format. With
		 // no earlier day, max() still yields one row holding NULL, so null is returned.
		 Cursor cursor= this.rawQuery("select max(date) from snore_details where date<?", new String[]{currentdate});
		if(cursor.moveToFirst()){
			return cursor.getString(0);
		}else{
			return null;
		}
	}
	public String getAfterdate(String currentdate){
		 // The earliest stored day after currentdate, or null when there is none.
		 Cursor cursor= this.rawQuery("select min(date) from snore_details where date>?", new String[]{currentdate});
		if(cursor.moveToFirst()){
			return cursor.getString(0);
		}else{
			return null;
		}
	}
	
	
	public long insert(SnoreDetails snore){
		return this.insert(TABLE_NAME, snore);
	}
	
	public long update(SnoreDetails snore){
		String name="id";
		// The row is matched by its id, passed as text to the bound argument.
		String id=snore.getId()+"";
		return this.update(TABLE_NAME,name, id, snore);
	}

	
	/**
	 * 查询某个具体日期的打呼数据
	 * @param datadate
	 * @param deviceid
	 * @return
	 */
	public SnoreDetails getSnoreDetailsByDateDervice(String datadate,String deviceid){
		// Matches the full datadate text and deviceid exactly and maps only the first row. Returns
		// null when no row matches or the mapping throws.
		String rawQuery="select * from snore_details where datadate=? and deviceid=?";
		Cursor cursor =this.rawQuery(rawQuery, new String[]{datadate,deviceid});
		SnoreDetails snoreDetails = null;
		if(cursor.moveToFirst()){
			try {
				snoreDetails = (SnoreDetails)ClassReflection.refToObjectAttr(cursor, SnoreDetails.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return snoreDetails;
	}
	
	
	

	/**
	 * 查询某天的日常数据 分钟排序
	 * @param date
	 * @return
	 */
	public List findbyDate(String date){
		// date(date) turns the stored value into yyyy-MM-dd form before comparing, and only rows
		// with a positive stopLevel are kept. A row that fails to map is printed and skipped.
		String sql="select * from snore_details where  date(date)=? and stopLevel >0 order by datadate asc ";
		Cursor cursor =this.rawQuery(sql, new String[]{date});
		List list =new ArrayList();
		while(cursor.moveToNext()){
			try {
				SnoreDetails snoreDetails = (SnoreDetails)ClassReflection.refToObjectAttr(cursor, SnoreDetails.class);
				list.add(snoreDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return list;
	}
	
	public List findOnoff(String date){
		// Keeps only that day's rows whose stopLevel is -1 and whose peak is 1 or 2, in datadate
		// order.
		String sql="select * from snore_details where  date(date)=? and stopLevel =-1 and peak in(1,2) order by datadate asc ";
		Cursor cursor =this.rawQuery(sql, new String[]{date});
		List list =new ArrayList();
		while(cursor.moveToNext()){
			try {
				SnoreDetails snoreDetails = (SnoreDetails)ClassReflection.refToObjectAttr(cursor, SnoreDetails.class);
				list.add(snoreDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return list;
	}
	
	

	/**
	 * 获取未上传数据
	 * @param upflag
	 * @param pagesize
	 * @return
	 */
	public List<SnoreDetails> findbyUpflag(int upflag,int pagesize){
		// Pages the same way as SleepDB.findbyUpflag: pagesize is joined into the SQL text, and a
		// negative value means no limit.
		String sql="select * from snore_details where  upflag=? limit "+pagesize;
		Cursor cursor =this.rawQuery(sql, new String[]{upflag+""});
		List<SnoreDetails> list =new ArrayList<SnoreDetails>();
		while(cursor.moveToNext()){
			try {
				SnoreDetails snoreDetails = (SnoreDetails)ClassReflection.refToObjectAttr(cursor, SnoreDetails.class);
				list.add(snoreDetails);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return list;
	}
	
	public void updateSnoreFlag(int upflag,int newupflag){
		// Changes the flag on every row holding upflag, not just on a page read by findbyUpflag.
		String sql="update snore_details set upflag="+newupflag+" where upflag="+upflag;
		getDatabase().execSQL(sql);
	}
	
	
	/**
	 * 日历中查询数据
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Map<String, HashMap<String, Integer>> findbyDate(String startDate, String endDate) {
			// Unlike the single-day query, this compares and groups by the raw date text, with
			// inclusive bounds. Only rows with stopLevel above 0 are counted. For example, a day
			// whose stopLevel values are 3, 9, 9 and -1 gives snoring 3 and stop_no_snoring9 2.
			String rawQuery="select count(*) as count, sum ( case when stopLevel = 9 then 1 else 0 end ) as stoplevel9, date from snore_details where stopLevel>0 and date >= ? and date <= ? group by date ";
			Cursor cursor =this.rawQuery(rawQuery, new String[]{startDate, endDate});
			Map<String,HashMap<String,Integer>> map = new HashMap<String, HashMap<String,Integer>>();
			while(cursor.moveToNext()){
				HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
				hashMap.put("snoring", cursor.getInt(cursor.getColumnIndex("count")));
				hashMap.put("stop_no_snoring9", cursor.getInt(cursor.getColumnIndex("stoplevel9")));		
				String date =cursor.getString(cursor.getColumnIndex("date"));
				map.put(date, hashMap);
			}
			cursor.close();
			return map;
	}
	
	
	/**
	 * get the last date
	 * @return
	 */
	public String getlastDate(){
		// The latest stored date, or null when the table is empty.
		Cursor maxdate = this.rawQuery("select max(date) from snore_details", null);
		if(maxdate.moveToFirst()){
			return maxdate.getString(0);
		}
		return null;
	}
	
	
}
