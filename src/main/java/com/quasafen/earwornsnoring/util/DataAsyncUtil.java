/*
 * Uploads locally stored snore and sleep rows, plus pending device-binding details, to the server
 * on one background thread. The constructor reads the bound address, login key and device id from
 * preferences once. startSyncData then runs the binding, snore and sleep uploads in that order,
 * and only if a key was present at construction. Each data upload sends up to PAGE_SIZE rows with
 * upflag 0, flags them 1 when the reply has recode 1, then calls itself again. It drains its table
 * page by page until a page is empty or a request does not succeed.
 */
package com.quasafen.earwornsnoring.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.quasafen.earwornsnoring.db.SleepDB;
import com.quasafen.earwornsnoring.db.SnoreDetailsDB;
import com.quasafen.earwornsnoring.entity.Sleep;
import com.quasafen.earwornsnoring.entity.SnoreDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class DataAsyncUtil {

	private Context context = null;
	private Handler handler;
	private String mac;
	private String key;
	private String deviceid;
	/**
	 * Sets the most rows per request. For example, 60 unsent rows go as pages of 25, 25 and 10,
	 * and a fourth query then returns none and ends the loop.
	 */
	private static final int PAGE_SIZE = 25;
	private SharedPreferences share;
	/**
	 * Set true before the thread starts and reset in the thread's finally block, so it stays true
	 * for the whole run even if an upload throws. It is static, so all instances share it.
	 */
	public static boolean isrun=false;
	private Gson gson;
	
	public DataAsyncUtil(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		share=context.getSharedPreferences(Constants.SHARE_FILE_NAME, Context.MODE_PRIVATE);
		// These values are read only here, so later preference changes, including the key removal
		// below, are not seen by this instance's fields.
		mac=share.getString(Constants.BINDINGADDRESS, null);
		key=share.getString("key",null);
		deviceid=share.getString("device_id", null);
		gson=new Gson();
	}

	public void startSyncData() {
		isrun=true;
		try{
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{
						// With no key stored at construction, all three uploads are skipped, and
						// isrun is still reset by the finally block.
						if(key!=null){
							upDerviceBinding();
						upDetailsSnore();
						upSleep();
						}
					}finally{
						isrun=false;
					}
				}
			}).start();
		}
        catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void upDetailsSnore(){
		
		SnoreDetailsDB snoredb = new SnoreDetailsDB(context);
		List<SnoreDetails> lists = snoredb.findbyUpflag(0,
				PAGE_SIZE);
		Gson gson=new Gson();
		// An empty page ends the recursion without sending a request.
		if(lists.size()>0){
		String datastr=gson.toJson(lists);
		List<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
		List<Header> headers=new ArrayList<Header>();
		list.add(new BasicNameValuePair("clientType", "1"));
		list.add(new BasicNameValuePair("snoreJson", datastr));
		// The snore upload sends mac and deviceid as form fields and adds no key header, unlike
		// the sleep and binding uploads.
		list.add(new BasicNameValuePair("mac", mac));
		list.add(new BasicNameValuePair("deviceid",deviceid));
		
		try {
			HttpEntity  entity=HttpService.getEntity(Constants.URL_UP_SNORE, list, Constants.METHOD_POST, headers);
			String result=HttpService.toString(entity);
			System.out.println("结果："+result);
			// A reply that is not valid JSON throws an unchecked exception that these catches do
			// not handle. It ends the thread, and isrun is still reset by the finally block in
			// startSyncData.
			HttpResults<String> httpResults=new Gson().fromJson(result, new TypeToken<HttpResults<String>>(){}.getType());
			// recode 1 flags the page as sent, so the next findbyUpflag(0, …) call returns the
			// following page, and each page adds one level of recursion. recode 0 removes the
			// stored key, and any other code just stops.
			if(httpResults.getRecode()==1){
				for(SnoreDetails snoreDetails:lists){
					snoreDetails.setUpflag(1);
					snoredb.update(snoreDetails);
				}
				upDetailsSnore();
				return;
			}else if(httpResults.getRecode()==0){
				//key过期
				share.edit().remove("key").commit();
			}
		} catch (ConnectTimeoutException e) {
			System.out.println("超时了");
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		
	}
	
	private void upSleep(){
		
		SleepDB sleepdb = new SleepDB(context);
		List<Sleep> lists = sleepdb.findbyUpflag(0,
				PAGE_SIZE);
		Gson gson=new Gson();
		if(lists.size()>0){
		String datastr=gson.toJson(lists);
		List<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
		List<Header> headers=new ArrayList<Header>();
		// The key header is read from preferences again here. So if upDetailsSnore removed the key
		// earlier in the same run, this request sends an empty string.
		headers.add(new BasicHeader("key",share.getString("key","")));
		list.add(new BasicNameValuePair("sleepJson", datastr));
		list.add(new BasicNameValuePair("clientType", "1"));
		
		try {
			HttpEntity  entity=HttpService.getEntity(Constants.URL_UP_SLEEP, list, Constants.METHOD_POST, headers);
			String result=HttpService.toString(entity);
			System.out.println("结果睡眠："+result);
			HttpResults<String> httpResults=new Gson().fromJson(result, new TypeToken<HttpResults<String>>(){}.getType());
			// Unlike the snore upload, there is no recode 0 branch here: any reply other than 1
			// ends the loop and leaves the rows at upflag 0 for a later sync.
			if(httpResults.getRecode()==1){
				for(Sleep sleep:lists){
					sleep.setUpflag(1);
					sleepdb.update(sleep);
				}
				upSleep();
				return;
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		}
		
	}
	
	private void upDerviceBinding(){
		
		// Binding details go up only while bindingUpdate is true. A recode 1 reply removes the
		// flag, so they are sent once until the flag is set again.
		if(!share.getBoolean("bindingUpdate", false)){
			return;
		}
		if(key==null){
			return;
		}
		List<BasicNameValuePair> list=new ArrayList<BasicNameValuePair>();
		List<Header> headers=new ArrayList<Header>();
		// Uses the key field captured at construction, not the current preference value.
		headers.add(new BasicHeader("key",key));
		list.add(new BasicNameValuePair("mac", mac));
		list.add(new BasicNameValuePair("hdVersion", share.getString("hwversion", "")));
		list.add(new BasicNameValuePair("deviceid", share.getString("device_id", "")));
		list.add(new BasicNameValuePair("deviceSerial", share.getString("device_serial", "")));
		list.add(new BasicNameValuePair("fwVersion", share.getString("fwversion", "")));
		
		try {
			HttpEntity  entity=HttpService.getEntity(Constants.URL_BINDING_DEVICE, list, Constants.METHOD_POST, headers);
			String result=HttpService.toString(entity);
			System.out.println("设备绑定结果："+result);
			HttpResults<String> httpResults=new Gson().fromJson(result, new TypeToken<HttpResults<String>>(){}.getType());
			if(httpResults.getRecode()==1){
				share.edit().remove("bindingUpdate").commit();
			}else if(httpResults.getRecode()==0){
				share.edit().remove("key").commit();
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
