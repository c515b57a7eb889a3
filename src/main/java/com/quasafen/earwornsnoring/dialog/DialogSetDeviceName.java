/*
 * Dialog-styled activity that shows and edits the alias of the bound device and offers unbinding.
 * The alias key is "device.aliases" followed by the stored "binding_address" value. init fills the
 * field from that key, falling back to a default string. loadData then replaces the text with the
 * Intent's "name" extra when present, and shows the save icon only while the text differs from
 * that extra. Save stores the trimmed alias under the key; done removes "binding_address" and
 * broadcasts "broadcase.unbind.device".
 */
package com.quasafen.earwornsnoring.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.Locale;

public class DialogSetDeviceName extends Activity {
	private Button done;

	private EditText ed_name;
	private TextView title1;
	private TextView title2;
	private TextView title3;
	private ImageView save;
	private TextView content;

	private SharedPreferences.Editor edit;
	private ToastUtil toast;

	private int n = 1;
	private TypefaceUtil type;
	private SharedPreferences share = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_dialog_view);
		share = super.getSharedPreferences("share_earwornsnoring_name",
				Context.MODE_PRIVATE);
		edit = share.edit();
		// init must run before loadData, which uses ed_name and save.
		init();

		loadData();
	}

	private String name;

	private void loadData() {
		name = getIntent().getStringExtra("name");
		if (name != null) {
			ed_name.setText(name);
		}
		// The listener is attached after the field is filled, so the initial text does not change
		// the icon.
		ed_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// With no "name" extra, name is null, so the first edit of any kind makes the icon
				// visible.
				if (!s.toString().equals(name)) {
					save.setVisibility(View.VISIBLE);
				} else {
					save.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void init() {
		type = new TypefaceUtil(this);
		toast = new ToastUtil(this);

		title1 = (TextView) findViewById(R.id.dialog_set_device_name_title);
		title2 = (TextView) findViewById(R.id.dialog_set_device_name_title2);
		title3 = (TextView) findViewById(R.id.dialog_set_device_name_title3);

		content = (TextView) findViewById(R.id.dialog_content);
		save = (ImageView) findViewById(R.id.btn_save_bind_dialog_view);
		done = (Button) findViewById(R.id.dialog_done);

		ed_name = (EditText) findViewById(R.id.ed_name_bind_dialog_view);

		// 默认的别名，当设备第一次更改别名时获取默认的别名并设置。
		ed_name.setText(share.getString("device.aliases"
				+ share.getString("binding_address", ""),
				getResources()
						.getString(R.string.manager_device_default_text)));

		done.setOnClickListener(new OnClickListenerImpl());
		save.setOnClickListener(new OnClickListenerImpl());

		if (isZh()) {
			title1.setTypeface(type.getChinese());
			title2.setTypeface(type.getChinese());
			title3.setTypeface(type.getChinese());
			ed_name.setTypeface(type.getChinese());
			done.setTypeface(type.getChinese());
			content.setTypeface(type.getChinese());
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

	private class OnClickListenerImpl implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_save_bind_dialog_view:
				edit.putString(
						"device.aliases"
								+ share.getString("binding_address", ""),
						ed_name.getText().toString().trim()).commit();
				toast.getToast("修改成功！");
				break;
			case R.id.dialog_done:
				// 解绑
				edit.remove("binding_address").commit();
				sendBroadcast(new Intent("broadcase.unbind.device"));
				break;
			default:
				break;
			}
			// Runs after either button, giving the caller result code 102 whether the alias was
			// saved or the device unbound.
			DialogSetDeviceName.this.setResult(102);
			DialogSetDeviceName.this.finish();
		}
	}

}
