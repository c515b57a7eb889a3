/*
 * Shows a dialog-style prompt that no device is bound, with buttons to go bind one or to cancel.
 * This activity is the click listener for both buttons and tells them apart by view id. The prompt
 * and buttons get the Chinese typeface only for a Chinese locale.
 */
package com.quasafen.earwornsnoring.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.activity.SearchDeviceActivity;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

/**
 * Dialog-style activity shown when no device is bound yet: go opens the device search screen,
 * cancel closes.
 */
public class DialogScanNoBinding extends Activity implements OnClickListener {

	// 一种字体
	private TypefaceUtil type;

	private TextView tv_scan_phone_hint_info;

	private Button numberPickercanle;
	private Button numberPickerok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_nobanding);
		setTitle(R.string.dialog_found_no_binding);

		type = new TypefaceUtil(this);
		tv_scan_phone_hint_info = (TextView) findViewById(R.id.tv_scan_phone_hint_info);
		numberPickercanle = (Button) findViewById(R.id.numberPickercanle);
		numberPickerok = (Button) findViewById(R.id.numberPickerok);

		numberPickerok.setOnClickListener(this);
		numberPickercanle.setOnClickListener(this);

		if (isZh()) {
			tv_scan_phone_hint_info.setTypeface(type.getChinese());
			numberPickercanle.setTypeface(type.getChinese());
			numberPickerok.setTypeface(type.getChinese());
		}
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Starts the device search screen and then finishes, so going back from search does not
		// return to this prompt.
		case R.id.numberPickerok:// 去绑定设备
			startActivity(new Intent(this, SearchDeviceActivity.class));
			finish();
			break;
		// Cancel closes without setting a result, so a caller that used startActivityForResult
		// sees RESULT_CANCELED.
		case R.id.numberPickercanle:
			finish();
			break;
		}
	}
}
