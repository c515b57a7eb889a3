/*
 * Singleton list of open activities. Screens register with addActivity; exit finishes every
 * registered one at once, and remove finishes a single one.
 */
package com.quasafen.earwornsnoring.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 退出管理：记录主界面及设置界面，语言切换后一起关闭
 */
public class ExitManager {

	private static ExitManager instance;
	private List<Activity> activities = new LinkedList<Activity>();

	protected ExitManager() {
	}

	public static synchronized ExitManager getInstance() {
		if (instance == null) {
			instance = new ExitManager();
		}
		return instance;
	}

	/**
	 * 加入退出管理
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 关闭并移出一个界面
	 */
	public void remove(Activity activity) {
		activities.remove(activity);
		// finish runs even when the activity was never added.
		activity.finish();
	}

	/**
	 * 关闭所有已记录的界面
	 */
	public void exit() {
		// Works on a copy and clears the list first, so an activity whose finish calls remove does
		// not change the list being walked.
		List<Activity> list = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : list) {
			activity.finish();
		}
	}
}
