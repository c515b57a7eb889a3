/*
 * Stores sleep samples in the sleep table and reads most of them back by night, where a night is
 * the date of datadate moved back 12 hours. Rows are mapped to Sleep objects with
 * ClassReflection.refToObjectAttr. Single-row writes go through the object insert and update of
 * DatabaseHelper. findbyUpflag and updateSnoreFlag work as a pair on the upflag column: one reads
 * rows that hold a given flag, and the other rewrites that flag in bulk.
 */
package com.quasafen.earwornsnoring.db;

import android.content.Context;
import android.database.Cursor;

import com.quasafen.earwornsnoring.entity.Sleep;
import com.quasafen.earwornsnoring.entity.SnoreDetails;
import com.quasafen.earwornsnoring.util.ClassReflection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 睡眠表
 */
public class SleepDB  extends DatabaseHelper{
	
	public static final String TABLE_NAME="sleep";

	/**
	 * add_date keeps only the local time of day of the insert, since time() drops the date part.
	 */
	static final String create_sql ="create table sleep(id Integer PRIMARY KEY AUTOINCREMENT ,  userid int, deviceid String, minute  int ,   datadate text  ,  sound int  ,  gsensor int ,  posture int , sleepstate int , upflag int, source int, add_date text default (time(datetime('now', 'localtime'))) );";

	
	
	public SleepDB(Context context) {
		super(context);
	}
	
	

	
	
	
	/**
	 * The sleep table keeps no night date: a sample's night is its datadate less 12 hours, as UartService
	 * dates the snore records (a sample before noon belongs to the night before).
	 */
	public String getBeforedate(String currentdate){
		 // max() over no rows still yields one row holding NULL, so null is returned when there is
		 // no earlier night. currentdate must be in the yyyy-MM-dd form that date() gives, because
		 // the comparison is on text.
		 Cursor cursor= this.rawQuery("select max(date(datadate,'-12 hours')) from sleep where date(datadate,'-12 hours')<?", new String[]{currentdate});
		if(cursor.moveToFirst()){
			return cursor.getString(0);
		}else{
			return null;
		}
	}
	public String getAfterdate(String currentdate){
		 // The earliest night after currentdate, or null when there is none.
		 Cursor cursor= this.rawQuery("select min(date(datadate,'-12 hours')) from sleep where date(datadate,'-12 hours')>?", new String[]{currentdate});
		if(cursor.moveToFirst()){
			return cursor.getString(0);
		}else{
			return null;
		}
	}
	
	
	public long insert(Sleep sleep){
		return this.insert(TABLE_NAME, sleep);
	}
	
	public long update(Sleep sleep){
		String name="id";
		// The row is matched by its id, passed as text to the bound argument.
		String id=sleep.getId()+"";
		return this.update(TABLE_NAME,name, id, sleep);
	}

	
	/**
	 * 查询某个具体日期的打呼数据
	 * @param datadate
	 * @param deviceid
	 * @return
	 */
	public Sleep getSnoreDetailsByDateDervice(String datadate,String deviceid){
		// Matches the full datadate text exactly, not the night, and maps only the first row.
		// Returns null when no row matches or the mapping throws.
		String rawQuery="select * from sleep where datadate=? and deviceid=?";
		Cursor cursor =this.rawQuery(rawQuery, new String[]{datadate,deviceid});
		Sleep sleep = null;
		if(cursor.moveToFirst()){
			try {
				sleep = (Sleep)ClassReflection.refToObjectAttr(cursor, Sleep.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return sleep;
	}
	
	
	

	/**
	 * 查询某天的日常数据 分钟排序
	 * @param date
	 * @return
	 */
	public List findbyDate(String date){
		// The samples of one night (see getBeforedate).
		String sql="select * from sleep where date(datadate,'-12 hours')=? order by datadate asc ";
		Cursor cursor =this.rawQuery(sql, new String[]{date});
		List list =new ArrayList();
		// A row that fails to map is printed and skipped, so the list can be shorter than the
		// cursor.
		while(cursor.moveToNext()){
			try {
				Sleep sleep = (Sleep)ClassReflection.refToObjectAttr(cursor, Sleep.class);
				list.add(sleep);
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
	public List<Sleep> findbyUpflag(int upflag,int pagesize){
		// pagesize is joined into the SQL text, and SQLite treats a negative limit as no limit.
		// Rows come back in no set order.
		String sql="select * from sleep where  upflag=? limit "+pagesize;
		Cursor cursor =this.rawQuery(sql, new String[]{upflag+""});
		List<Sleep> list =new ArrayList<Sleep>();
		while(cursor.moveToNext()){
			try {
				Sleep sleep = (Sleep)ClassReflection.refToObjectAttr(cursor, Sleep.class);
				list.add(sleep);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return list;
	}
	
	public void updateSnoreFlag(int upflag,int newupflag){
		// Rewrites the flag on every row holding upflag, not only on the rows a findbyUpflag page
		// returned. For example, (0, 1) sets upflag to 1 wherever it is 0.
		String sql="update sleep set upflag="+newupflag+" where upflag="+upflag;
		getDatabase().execSQL(sql);
	}
	
	
	/**
	 * 日历中查询数据
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Map<String, HashMap<String, Integer>> findbyDate(String startDate, String endDate) {
			// Per night (see getBeforedate); the sleep table keeps no stop level, so no sample is a level 9.
			String rawQuery="select count(*) as count, 0 as stoplevel9, date(datadate,'-12 hours') as date from sleep where date(datadate,'-12 hours') >= ? and date(datadate,'-12 hours') <= ? group by date ";
			// Both bounds are inclusive, and a night with no samples gets no key in the map.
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
		// The latest night in the table, or null when the table is empty.
		Cursor maxdate = this.rawQuery("select max(date(datadate,'-12 hours')) from sleep", null);
		if(maxdate.moveToFirst()){
			return maxdate.getString(0);
		}
		return null;
	}
	
	
}
