/*
 * Shows the settings menu: a list of five entries that each open another settings screen, plus a
 * pilot-lamp checkbox and a back button. Each entry's id is the drawable resource id of its icon,
 * and the item-click switch uses that same id to choose the target activity, so an entry added in
 * addData needs a matching case there. The checkbox state lives in shared preferences under
 * "pilot.lamp", and each change is broadcast.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.adapter.SetAdapter;
import com.quasafen.earwornsnoring.entity.SetEntity;
import com.quasafen.earwornsnoring.util.ExitManager;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * View-设置界面
 */
public class SetActivity extends Activity {
	private ArrayList<SetEntity> lists;
	private SetAdapter adapter;
	private ListView lv_set;
	private CheckBox ck_pilot_lamp;
	private SharedPreferences share;
	private ImageView re_return;
	private TextView light_content;
	private TypefaceUtil type;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		ExitManager.getInstance().addActivity(this);
		// init must precede addData because init creates lists; the adapter is built last so it
		// receives all five entries.
		init();
		addData();
		adapter = new SetAdapter(lists, this);
		lv_set.setAdapter(adapter);
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		return false;
	}

	/**
	 * The order here sets the row order on screen: language, more settings, device info, help,
	 * firmware update.
	 */
	private void addData() {
		SetEntity setEntity1 = new SetEntity();
		setEntity1.setId(R.drawable.select_language_icon);
		setEntity1.setContent(getResources().getString(
				R.string.set_select_language_content));
		lists.add(setEntity1);

		SetEntity setEntity2 = new SetEntity();
		setEntity2.setId(R.drawable.more_set_icon);
		setEntity2.setContent(getResources().getString(
				R.string.set_more_set_content));
		lists.add(setEntity2);

		SetEntity setEntity3 = new SetEntity();
		setEntity3.setId(R.drawable.device_info_icon);
		setEntity3.setContent(getResources().getString(
				R.string.set_device_info_content));
		lists.add(setEntity3);

		SetEntity setEntity4 = new SetEntity();
		setEntity4.setId(R.drawable.help_icon);
		setEntity4.setContent(getResources()
				.getString(R.string.set_help_content));
		lists.add(setEntity4);

		SetEntity setEntity5 = new SetEntity();
		setEntity5.setId(R.drawable.device_update_icon);
		setEntity5.setContent(getResources().getString(
				R.string.set_device_update_content));
		lists.add(setEntity5);
	}

	private void init() {
		type = new TypefaceUtil(this);
		share = super.getSharedPreferences("share_earwornsnoring_name",
				MODE_PRIVATE);
		light_content = (TextView) findViewById(R.id.set_light_content);
		title = (TextView) findViewById(R.id.title_name_menu_main);
		if (isZh()) {
			light_content.setTypeface(type.getChinese());
			title.setTypeface(type.getChinese());
		}
		lists = new ArrayList<SetEntity>();
		lv_set = (ListView) findViewById(R.id.lv_set);
		re_return = (ImageView) findViewById(R.id.return_back);
		ck_pilot_lamp = (CheckBox) findViewById(R.id.ck_pilot_lamp);
		// A missing key defaults to true, so the lamp shows as on until the user turns it off.
		if (share.getBoolean("pilot.lamp", true)) {
			ck_pilot_lamp.setChecked(true);
		} else {
			ck_pilot_lamp.setChecked(false);
		}
		
		ck_pilot_lamp.setOnClickListener(new OnClickListenerImpl());
		re_return.setOnClickListener(new OnClickListenerImpl());
		lv_set.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = null;
				// The icon id picks the screen; an id with no case leaves intent null, and the tap
				// does nothing.
				switch (lists.get(position).getId()) {
				case R.drawable.select_language_icon:
					intent = new Intent(SetActivity.this,
						SetLanguageActivity.class);
					break;
				case R.drawable.more_set_icon:
					intent = new Intent(SetActivity.this,
							MoreSetActivity.class);
					break;
				case R.drawable.device_info_icon:
					intent = new Intent(SetActivity.this,
							DeviceInfoActivity.class);
					break;
				case R.drawable.help_icon:
					intent = new Intent(SetActivity.this, HelpActivity.class);
					break;
				case R.drawable.device_update_icon:
					intent = new Intent(SetActivity.this,
							FirmwareUpgradeActivity.class);
					break;
				}
				if (null != intent) {
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One listener class serves both the back button and the checkbox, told apart by view id; init
	 * gives each its own instance.
	 */
	private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_back:
				finish();
				break;
			case R.id.ck_pilot_lamp:
				// The checkbox has already toggled when onClick runs, so isChecked gives the new
				// state, which is committed before the broadcast is sent.
				share.edit()
						.putBoolean("pilot.lamp", ck_pilot_lamp.isChecked())
						.commit();
				sendBroadcast(new Intent("broadcase.quasafen.pilot.lamp"));
				break;
			}

		}
	}
}
