/*
 * Second singleton with its own activity list, so its exit finishes only the screens added to it,
 * not those held by the ExitManager instance.
 */
package com.quasafen.earwornsnoring.util;

/**
 * 设备退出管理：记录设备管理与搜索界面，不绑定时一起关闭
 */
public class ExitDeviceManager extends ExitManager {

	private static ExitDeviceManager instance;

	private ExitDeviceManager() {
	}

	public static synchronized ExitDeviceManager getInstance() {
		if (instance == null) {
			instance = new ExitDeviceManager();
		}
		return instance;
	}
}
