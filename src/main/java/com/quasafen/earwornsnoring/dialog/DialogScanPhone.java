/*
 * Dialog-styled activity that asks for an optional mobile number before device search. onCreate
 * tints the window's title divider, focuses the number field and forces the soft keyboard, and
 * applies the Chinese typeface when the locale language ends with "zh". Confirming validates the
 * input, stores the trimmed number under "phone" in the "share_earwornsnoring_name" preferences,
 * starts SearchDeviceActivity and finishes. Cancel only finishes.
 */
package com.quasafen.earwornsnoring.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.activity.SearchDeviceActivity;
import com.quasafen.earwornsnoring.numberpi.NumberPicker;
import com.quasafen.earwornsnoring.util.FlyUtil;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

public class DialogScanPhone extends Activity implements OnClickListener {

	// 一种字体
	private TypefaceUtil type;

	private TextView tv_scan_phone_hint_info;

	private EditText et_phone;
	// 滑轮控件
	int src = 0;
	NumberPicker np = null;

	private Button numberPickercanle;
	private Button numberPickerok;

	private String phone;// 手机号码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_phone);

		// 设置dialog顶部的线条颜色
		int divierId = getResources().getIdentifier("android:id/titleDivider",
				null, null);
		View divider = findViewById(divierId);

		divider.setBackgroundColor(Color.parseColor("#754c50"));

		type = new TypefaceUtil(this);
		tv_scan_phone_hint_info = (TextView) findViewById(R.id.tv_scan_phone_hint_info);

		et_phone = (EditText) findViewById(R.id.et_phone);
		this.setEditTextFouce(et_phone);

		numberPickercanle = (Button) findViewById(R.id.numberPickercanle);

		numberPickerok = (Button) findViewById(R.id.numberPickerok);

		numberPickerok.setOnClickListener(this);
		numberPickercanle.setOnClickListener(this);

		// 设置语言
		share = super.getSharedPreferences("share_earwornsnoring_name",
				Context.MODE_PRIVATE);
		if (isZh()) {
			// The title view is likewise a platform view found by name.
			int ltitleId = getResources().getIdentifier("android:id/title",
					null, null);
			TextView title = (TextView) findViewById(ltitleId);

			title.setTypeface(type.getChinese());

			tv_scan_phone_hint_info.setTypeface(type.getChinese());
			et_phone.setTypeface(type.getChinese());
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

	private SharedPreferences share = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.numberPickerok:
			String phone = et_phone.getText().toString().trim();
			// Empty input passes and is saved as an empty string, which makes the number optional.
			// Only non-empty text that FlyUtil.isMobileNum rejects shows the error and keeps the
			// dialog open.
			if (!FlyUtil.isMobileNum(phone) && !TextUtils.isEmpty(phone)) {
				new ToastUtil(DialogScanPhone.this)
						.getToast(getResources().getString(
								R.string.phone_num_err_alert));
				return;
			}
			share.edit()
					.putString("phone", et_phone.getText().toString().trim())
					.commit();
			// The search screen is started before this dialog finishes, so it opens in its place.
			startActivity(new Intent(this, SearchDeviceActivity.class));
			finish();
			break;
		case R.id.numberPickercanle:
			finish();
			break;
		}

	}

	/**
	 * 让edittext获取焦点，并弹出软键盘
	 * 
	 * @param edit
	 */
	private void setEditTextFouce(EditText edit) {
		edit.setFocusable(true);
		edit.setFocusableInTouchMode(true);
		edit.requestFocus();
		edit.findFocus();
		InputMethodManager inputManager = (InputMethodManager) getApplicationContext()
				.getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state; with SHOW_FORCED it stays up until
		// explicitly hidden.
		inputManager.toggleSoftInput(0,
				InputMethodManager.SHOW_FORCED);// 切换软键盘的显示状态

		CharSequence text = edit.getText();
		// Places the cursor after any existing text.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
}
