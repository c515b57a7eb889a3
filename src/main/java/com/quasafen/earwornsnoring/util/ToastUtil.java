/*
 * Keeps a Context to show short toasts from either a string or a string resource id.
 */
package com.quasafen.earwornsnoring.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 吐司工具类：显示短时提示
 */
public class ToastUtil {

	private Context context;

	public ToastUtil(Context context) {
		this.context = context;
	}

	/**
	 * 显示文字提示
	 */
	public void getToast(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示字符串资源提示
	 */
	public void getToast(int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
