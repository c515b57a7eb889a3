package com.quasafen.earwornsnoring.dialog;

import com.quasafen.earwornsnoring.activity.R;

/**
 * Dialog-style activity to pick the weight; OK returns result code 203 with the value as a String
 * extra "weight", cancel just closes.
 */
public class DialogSetWeight extends DialogSetAge {

	public DialogSetWeight() {
		// 体重 10-250 kg
		key = "weight";
		min = 10;
		max = 250;
		defaultValue = 60;
		resultCode = 203;
		titleId = R.string.user_info_set_weight_title;
		unitId = R.string.complete_user_info_default_weight_unit;
	}
}
