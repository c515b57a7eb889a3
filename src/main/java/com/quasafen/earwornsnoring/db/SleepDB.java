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

	static final String create_sql ="create table sleep(id Integer PRIMARY KEY AUTOINCREMENT ,  userid int, deviceid String, minute  int ,   datadate text  ,  sound int  ,  gsensor int ,  posture int , sleepstate int , upflag int, source int, add_date text default (time(datetime('now', 'localtime'))) );";

	
	
	public SleepDB(Context context) {
		super(context);
	}
	
	

	
	
	
	/**
	 * Reads snore_details, not sleep, and uses the static handle directly, so it only works after
	 * getDatabase has opened it.
	 */
	public String getBeforedate(String currentdate){
		 Cursor cursor= db.rawQuery("select max(date) from snore_details where date<?", new String[]{currentdate});
		// max() always yields one row, so this returns null from the column value when nothing is
		// earlier, not from the else branch.
		if(cursor.moveToFirst()){
			return cursor.getString(0);
		}else{
			return null;
		}
	}
	public String getAfterdate(String currentdate){
		 Cursor cursor= db.rawQuery("select min(date) from snore_details where date>?", new String[]{currentdate});
		if(cursor.moveToFirst()){
			return cursor.getString(0);
		}else{
			return null;
		}
	}
	
	
	public long insert(Sleep snore){
		return this.insert(TABLE_NAME, snore);
	}
	
	public long update(Sleep snore){
		String name="id";
		// The id is sent as text and bound into the "id = ?" clause of the generic update.
		String id=snore.getId()+"";
		return this.update(TABLE_NAME,name, id, snore);
	}

	
	/**
	 * 查询某个具体日期的打呼数据
	 * @param datadate
	 * @param deviceid
	 * @return
	 */
	public Sleep getSnoreDetailsByDateDervice(String datadate,String deviceid){
		String rawQuery="select * from sleep where datadate=? and deviceid=?";
		Cursor cursor =this.rawQuery(rawQuery, new String[]{datadate,deviceid});
		Sleep sleep = null;
		// Only the first matching row is mapped; null comes back when none matches or mapping
		// fails.
		if(cursor.moveToFirst()){
			try {
				sleep = (Sleep)ClassReflection.refToObjectAttr(cursor, Sleep.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sleep;
	}
	
	
	

	/**
	 * 查询某天的日常数据 分钟排序
	 * @param date
	 * @return
	 */
	public List findbyDate(String date){
		// The sleep table as created has no date column, only datadate and add_date.
		String sql="select * from sleep where date(date)=? order by datadate asc ";
		Cursor cursor =this.rawQuery(sql, new String[]{date});
		List list =new ArrayList();
		while(cursor.moveToNext()){
			try {
				// Rows are mapped into SnoreDetails even though they come from the sleep table.
				SnoreDetails sleep = (SnoreDetails)ClassReflection.refToObjectAttr(cursor, SnoreDetails.class);
				list.add(sleep);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}
	
	

	

	/**
	 * 获取未上传数据
	 * @param upflag
	 * @param pagesize
	 * @return
	 */
	public List<Sleep> findbyUpflag(int upflag,int pagesize){
		// pagesize is joined into the SQL text; only upflag is bound.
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
		return list;
	}
	
	public void updateSnoreFlag(int upflag,int newupflag){
		// Changes every row that carries the old flag, not only the page fetched by findbyUpflag.
		String sql="update sleep set upflag="+newupflag+" where upflag="+upflag;
		db.execSQL(sql);
	}
	
	
	/**
	 * 日历中查询数据
	 * @param startDate
	 * @param endDate
	 * @return
	 */
	public Map<String, HashMap<String, Integer>> findbyDate(String startDate, String endDate) {
			// The sleep table as created has no stopLevel or date column.
			String rawQuery="select count(*) as count, sum ( case when stopLevel = 9 then 1 else 0 end ) as stoplevel9, date from sleep where date >= ? and date <= ? group by date ";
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
		// Uses the pooled connection through rawQuery, unlike getBeforedate which needs the static
		// handle opened.
		Cursor maxdate = this.rawQuery("select max(date) from sleep", null);
		if(maxdate.moveToFirst()){
			return maxdate.getString(0);
		}
		return null;
	}
	
	
}
