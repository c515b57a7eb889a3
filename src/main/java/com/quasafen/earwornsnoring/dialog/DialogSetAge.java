/*
 * Shows a number picker for one numeric profile item and returns the choice to the caller.
 * Protected fields describe the item, and subclasses overwrite them in their constructors.
 * Constructors run before onCreate, so onCreate always sees the subclass values. OK returns the
 * value as a String extra under key with resultCode, and cancel sets no result.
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
import com.quasafen.earwornsnoring.numberpi.NumberPicker;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

/**
 * Dialog-style activity to pick the age; OK returns result code 201 with the age as a String
 * extra "age", cancel just closes. DialogSetHeight and DialogSetWeight set their own item.
 */
public class DialogSetAge extends Activity implements OnClickListener {

	// 数值项：extra 名称、范围、默认值、标题、单位、结果码（年龄 1-120 岁）
	protected String key = "age";
	/**
	 * Field initialisers run before a subclass constructor body, so the values a subclass assigns
	 * replace these.
	 */
	protected int min = 1, max = 120, defaultValue = 30, resultCode = 201;
	protected int titleId = R.string.user_info_set_age_title;
	protected int unitId = R.string.complete_user_info_default_age_unit;

	private NumberPicker np;
	private TextView unit;
	private Button numberPickercanle;
	private Button numberPickerok;
	private TypefaceUtil type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_light);
		setTitle(titleId);
		type = new TypefaceUtil(this);
		np = (NumberPicker) findViewById(R.id.numberPicker);
		unit = (TextView) findViewById(R.id.textView1);
		numberPickercanle = (Button) findViewById(R.id.numberPickercanle);
		numberPickerok = (Button) findViewById(R.id.numberPickerok);
		np.setMinValue(min);
		np.setMaxValue(max);
		np.setWrapSelectorWheel(false);
		// The starting value comes from the caller's int extra under key. Without that extra the
		// picker starts at defaultValue, for example 30 for age.
		np.setValue(getIntent().getIntExtra(key, defaultValue));
		unit.setText(unitId);
		if (isZh()) {
			unit.setTypeface(type.getChinese());
			numberPickercanle.setTypeface(type.getChinese());
			numberPickerok.setTypeface(type.getChinese());
		}
		numberPickercanle.setOnClickListener(this);
		numberPickerok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.numberPickerok:
			Intent intent = new Intent();
			// The value is sent as a String, which matches UserInfoActivity reading it with
			// getStringExtra.
			intent.putExtra(key, String.valueOf(np.getValue()));
			setResult(resultCode, intent);
			finish();
			break;
		case R.id.numberPickercanle:
			finish();
			break;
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
}
