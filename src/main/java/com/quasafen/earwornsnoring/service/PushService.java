/*
 * Polls a server about once a minute for push messages while the service runs, saves each returned
 * message to the local database and posts a status-bar notification for it. onCreate loads the
 * stored phone and key from private preferences and sends the first what=0 message. The handler
 * reschedules itself every 60 s and calls the fetch, whose async callback parses the JSON reply
 * and hands each message to the database and to the notification builder. onDestroy removes the
 * pending message, which ends the loop.
 */
package com.quasafen.earwornsnoring.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quasafen.earwornsnoring.activity.NotifyMessageActivity;
import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.db.PushMessageDB;
import com.quasafen.earwornsnoring.entity.MessageEntity;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.HttpResults;
import com.quasafen.earwornsnoring.util.MyHttpAsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获得推送
 */
public class PushService extends Service {

	private NotificationManager nManager;
	private SharedPreferences share = null;

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("推送服务启动");
		share = super.getSharedPreferences("share_earwornsnoring_name",Context.MODE_PRIVATE);
		// The field initializer has already built mHandler before onCreate runs, so this first
		// message starts the polling chain at once.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDestroy() {
		mHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	 // 每分钟拉取一次推送消息
	 private Handler mHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 0:
	                	// Removing any queued what=0 first keeps a single chain; rescheduling
	                	// before the fetch keeps polling going even if the fetch throws.
	                	mHandler.removeMessages(0);
	                	mHandler.sendEmptyMessageDelayed(0, 60*1000);
	                	slectNotifyMessageData();
	                    break;
	                default:
	                    break;
	            }
	        }
	    };
	
	/**
	 * 请求推送消息，存入数据库并发出通知
	 */
	private void slectNotifyMessageData(){
		ArrayList<BasicNameValuePair> lists = new ArrayList<BasicNameValuePair>();
		List<Header> headers = new ArrayList<Header>();
		// Both values come from preferences saved elsewhere; an empty string is sent when none is
		// stored.
		BasicNameValuePair pair = new BasicNameValuePair("typeId", share.getString("phone", ""));
		Header header=new BasicHeader("key",share.getString("key", ""));
		lists.add(pair);
		headers.add(header);
		MyHttpAsyncTask task = new MyHttpAsyncTask(lists, headers, null, Constants.METHOD_POST, new MyHttpAsyncTask.AsyncTaskHttpCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void CallBackResult(String result) {
				System.out.println("push:"+result);
				try {
					// Replies equal to "3" or "4" are left unparsed and produce nothing.
					if("3".equals(result)||"4".equals(result)){
						
					}else{
						Gson gson = new Gson();
						HttpResults<List<MessageEntity>> httpResult;
						
						// The anonymous TypeToken subclass keeps the nested generic type at
						// runtime so Gson can build the list of MessageEntity.
						java.lang.reflect.Type jsonType = new TypeToken<HttpResults<List<MessageEntity>>>(){}.getType();  
						httpResult = gson.fromJson(result, jsonType);
						
						// Only recode 1 stores messages; any other code, or a parse failure caught
						// below, leaves the database untouched.
						if(httpResult.getRecode() == 1){
							PushMessageDB db = new PushMessageDB(PushService.this);
							List<MessageEntity> list = httpResult.getResult();
							for(int i=0;i<list.size();i++){
								MessageEntity msg = list.get(i);
								db.insert(list.get(i));
								CreateInform(msg.getTitle());
							}
						}
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.execute("http://api.snorecloud.example:8089/snoreCloud/infc/push/getpush");
	}
	
	/**
	 * 创建一个状态栏通知
	 */
	private void CreateInform(String title) {
		Intent intent = new Intent(PushService.this, NotifyMessageActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(PushService.this, 0, intent, 0);
		String content = title;
		Notification notification = new Notification(R.drawable.cyberlink_icons,title, System.currentTimeMillis());
		notification.setLatestEventInfo(PushService.this, title, content, pendingIntent);
		// Auto-cancel removes the notification when it is tapped, and no-clear keeps it through a
		// clear-all.
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_NO_CLEAR;
		nManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// All notifications share id 100, so each call replaces the previous one: with three
		// messages in one reply, only the third title stays shown.
		nManager.notify(100, notification);
	}
}
