/*
 * Subclass of the platform NumberPicker that only passes the layout constructor through and adds
 * no behaviour.
 */
package com.quasafen.earwornsnoring.numberpi;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 滑轮选择控件，沿用系统的 NumberPicker
 */
public class NumberPicker extends android.widget.NumberPicker {

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
