/*
 * Application subclass that starts crash reporting and routes any uncaught exception to a debug
 * screen before killing the process. It also keeps a list of activities, filled by addActivity and
 * emptied by removeActivity. exit finishes every listed activity and then kills the process.
 * getActivity returns the first listed activity of an exact class.
 */
package com.quasafen.earwornsnoring.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quasafen.earwornsnoring.debuglog.ShowDebugLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedList;

public class CurrentApp extends Application {
	private String mTAG = "APP";
	// 适配相关
	public static int device_w; // 像素
	public static int device_h; // 像素
	public static int device_w_dips; // dips
	public static int device_h_dips; // dips
	public static float density; // 缩放倍数
	// 钥匙状态
	public boolean m_bKeyRight = true;
	// 设备ID
	public String deviceId = "";

	

	private LinkedList<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();

		CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

		// 未捕获异常处理器：打开 ShowDebugLog 显示异常
		Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Intent intent = new Intent(CurrentApp.this, ShowDebugLog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("exception", ex);
				CurrentApp.this.startActivity(intent);
				ex.printStackTrace();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
		Log.i(mTAG, "当前栈数量:" + activities.size());
		echoAllActivity();// 遍历
	}

	// 移除activity
	public void removeActivity(Activity activity) {
		// LinkedList.remove drops only the first matching entry, so an activity added twice stays
		// listed once.
		activities.remove(activity);
		Log.i(mTAG, "当前栈数量:" + activities.size());
		echoAllActivity();// 遍历
	}

	@Deprecated
	private void echoAllActivity() {
		for (Activity activity : activities) {
			Log.i(mTAG, "当前栈：" + activity.getClass());
		}
	}

	// 遍历所有Activity并finish
	public void exit() {
		for (Activity activity : activities) {
			if (activity != null)
				activity.finish();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	// 获取当前存在的activity
	public Activity getActivity(Class<?> clz) {
		// Compares exact classes, so an instance of a subclass of clz does not match.
		for (Activity activity : activities) {
			if (activity != null && activity.getClass() == clz)
				return activity;
		}
		return null;
	}

	/**
	 * 获取Application
	 */
	public static CurrentApp obtainApp(Context context) {
		// The cast succeeds only when the manifest names this class as the application.
		return (CurrentApp) context.getApplicationContext();
	}
}
