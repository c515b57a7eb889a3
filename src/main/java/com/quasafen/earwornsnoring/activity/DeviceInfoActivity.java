/*
 * Displays stored device details (firmware and hardware version, serial, id, MAC, factory info,
 * production date) from the share_earwornsnoring_name preferences, each prefixed with the
 * device_info_blank string. onCreate inflates the layout, init binds the views, fonts and back
 * button, and setDefaultData then fills in the values. setDefaultData must follow init because it
 * writes to the fields that init assigns.
 */
package com.quasafen.earwornsnoring.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import com.quasafen.earwornsnoring.util.TypefaceUtil;

public class DeviceInfoActivity extends Activity {
	private SharedPreferences share = null;
	private ImageView return_back;
	private TextView version,serial,id,mac,factory_info,production_date,title; //版本号，序列号，编号，MAC地址，厂商信息，出厂日期，标题
	private TextView version_title,serial_title,id_title,mac_title,factory_info_title,production_date_title,device_fw_version,device_fw_version_title;
	private TypefaceUtil type;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_info);
		// This screen only reads the preferences, so it shows whatever was stored before onCreate
		// ran.
		share = super.getSharedPreferences("share_earwornsnoring_name", Context.MODE_PRIVATE);
		this.init();
		this.setDefaultData();
	}

	private void setDefaultData() {
		// A missing key falls back to an empty string, which leaves only the prefix. Factory info
		// and production date fall back to fixed defaults instead.
		device_fw_version.setText(getResources().getString(R.string.device_info_blank) + share.getString("fwversion", ""));
		version.setText(getResources().getString(R.string.device_info_blank) + share.getString("hwversion", ""));
		serial.setText(getResources().getString(R.string.device_info_blank) + share.getString("device_serial", ""));
		id.setText(getResources().getString(R.string.device_info_blank) + share.getString("device_id", ""));
		mac.setText(getResources().getString(R.string.device_info_blank) + share.getString("device_mac", ""));
		// The fallback comes from a string resource, so it follows the device's locale.
		factory_info.setText(getResources().getString(R.string.device_info_blank) + share.getString("device_factory_info", 
				this.getResources().getString(R.string.device_info_device_com) ));
		production_date.setText(getResources().getString(R.string.device_info_blank) + share.getString("device_production_date", "2015-01-01"));
	}

	private void init(){
		type = new TypefaceUtil(this);
		return_back = (ImageView) findViewById(R.id.return_back);
		title = (TextView) findViewById(R.id.title_name_menu_main);
		version = (TextView) findViewById(R.id.device_info_version);
		serial = (TextView) findViewById(R.id.device_info_serial);
		id = (TextView) findViewById(R.id.device_info_id);
		mac = (TextView) findViewById(R.id.device_info_mac);
		factory_info = (TextView) findViewById(R.id.device_info_factory_info);
		production_date = (TextView) findViewById(R.id.device_info_production_date);
		version_title = (TextView) findViewById(R.id.device_info_version_title);
		serial_title = (TextView) findViewById(R.id.device_info_serial_title);
		id_title = (TextView) findViewById(R.id.device_info_id_title);
		mac_title = (TextView) findViewById(R.id.device_info_mac_title);
		factory_info_title = (TextView) findViewById(R.id.device_info_factory_info_title);
		production_date_title = (TextView) findViewById(R.id.device_info_production_date_title);
		device_fw_version = (TextView) findViewById(R.id.device_fw_version);
		device_fw_version_title = (TextView) findViewById(R.id.device_fw_version_title);
		// Under a Chinese locale, labels and the factory text use the Chinese face, while the
		// code-like values (versions, serial, id, MAC, date) use the English face.
		if(isZh()){
			title.setTypeface(type.getChinese());
			version.setTypeface(type.getEnglish());
			device_fw_version.setTypeface(type.getEnglish());
			serial.setTypeface(type.getEnglish());
			id.setTypeface(type.getEnglish());
			mac.setTypeface(type.getEnglish());
			factory_info.setTypeface(type.getChinese());
			production_date.setTypeface(type.getEnglish());
			version_title.setTypeface(type.getChinese());
			device_fw_version_title.setTypeface(type.getChinese());
			serial_title.setTypeface(type.getChinese());
			id_title.setTypeface(type.getChinese());
			mac_title.setTypeface(type.getChinese());
			factory_info_title.setTypeface(type.getChinese());
			production_date_title.setTypeface(type.getChinese());
		}
		// Back simply finishes; this screen has nothing to save.
		return_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Matches any language code ending in zh, which covers zh for every Chinese region.
	 */
	private boolean isZh() {
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
        return true;
        else
        return false;
	}
}
