package com.quasafen.earwornsnoring.dialog;

import com.quasafen.earwornsnoring.activity.R;

/**
 * Dialog-style activity to pick the height; OK returns result code 202 with the value as a String
 * extra "height", cancel just closes.
 */
public class DialogSetHeight extends DialogSetAge {

	public DialogSetHeight() {
		// 身高 50-250 cm
		key = "height";
		min = 50;
		max = 250;
		defaultValue = 170;
		resultCode = 202;
		titleId = R.string.user_info_set_height_title;
		unitId = R.string.complete_user_info_default_height_unit;
	}
}
