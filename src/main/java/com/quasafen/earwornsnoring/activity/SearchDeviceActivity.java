/*
 * Scans for Bluetooth LE devices and lets the user choose one to bind. BluetoothManagerUtil runs
 * the scan, reports each found device through blueCallBack and sends scan messages through the
 * Handler. Results collect in lists, which backs the adapter, and the previously bound address, if
 * any, is kept as the first row. Choosing a row saves the address, broadcasts unbind and connect
 * requests and closes the screen. If isFlag is false at start, a toast is shown and the activity
 * finishes.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasafen.earwornsnoring.adapter.DeviceAdapter;
import com.quasafen.earwornsnoring.util.BluetoothManagerUtil;
import com.quasafen.earwornsnoring.util.ExitDeviceManager;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * View-搜索设备界面
 */
public class SearchDeviceActivity extends Activity implements BluetoothManagerUtil.BlueCallBack {
	private TextView title1, title2, title3, title4, title5, title6,
			no_bind;

	private BluetoothManagerUtil bluetoothManagerUtil;
	private LinearLayout ly_search, manage_device_no_select_title,
			manage_device_select_title;
	private RelativeLayout ly_bind;
	private Button fresh;
	private DeviceAdapter adapter;
	private ListView lv_bind;
	private ToastUtil toast_util;
	private TypefaceUtil type;
	/**
	 * Address bound before this screen opened, read from "binding_address"; null when nothing is
	 * bound. It seeds the list and decides whether choosing a device needs an unbind broadcast.
	 */
	private String banding;
	/**
	 * Each row maps "device_name", "device_address" and "device_RSSI"; the bound-device row puts a
	 * status string in the RSSI slot instead of a signal value.
	 */
	private ArrayList<HashMap<String, String>> lists;
	private SharedPreferences share = null;
	private Handler handler;
	private SharedPreferences.Editor edit ;

	@SuppressLint("HandlerLeak") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);
		share = super.getSharedPreferences("share_earwornsnoring_name", MODE_PRIVATE);
		edit = share.edit();
		
		// Registers this activity with ExitDeviceManager's shared instance, whose exit is called
		// from the return text view set up in init.
		ExitDeviceManager.getInstance().addActivity(this);
		
		Intent intent = getIntent();
		String string = intent.getStringExtra("title");
		// The handler is created before init because init passes it to the BluetoothManagerUtil
		// constructor.
		handler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// A what-0 message carrying false replaces the searching panel with the list
					// panel; when a bound device exists, the adapter is refreshed and the
					// selection title shown, so the bound row appears even if the scan found
					// nothing new.
					boolean isResult = (Boolean) msg.obj;
					if (!isResult) {
						ly_bind.setVisibility(View.VISIBLE);
						ly_search.setVisibility(View.GONE);
						if (null != banding) {
							adapter.notifymDataSetChanged(lists);
							manage_device_select_title
									.setVisibility(View.VISIBLE);
							manage_device_no_select_title
									.setVisibility(View.GONE);
						}
					}
					break;
				}
			}
		};

		init();
		if (null == bluetoothManagerUtil) {
			bluetoothManagerUtil = new BluetoothManagerUtil(this, this, handler);
		}
		// isFlag gates both starting the scan here and stopping it in onDestroy.
		if (bluetoothManagerUtil.isFlag()) {
			// 搜索
			bluetoothManagerUtil.scanLeDevice(true);
			ly_search.setVisibility(View.VISIBLE);
		} else {
			toast_util.getToast(getResources().getString(
					R.string.manage_device_cant_conn_blue));
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothManagerUtil.isFlag()) {
			bluetoothManagerUtil.scanLeDevice(false); //离开界面时停止扫描
		}
	}

	private void init() {
		type = new TypefaceUtil(this);
		title1 = (TextView) findViewById(R.id.search_device_title1);
		title2 = (TextView) findViewById(R.id.search_device_title2);
		title3 = (TextView) findViewById(R.id.search_device_title3);
		title4 = (TextView) findViewById(R.id.search_device_title4);
		title5 = (TextView) findViewById(R.id.search_device_title5);
		title6 = (TextView) findViewById(R.id.search_device_title6);
		manage_device_no_select_title = (LinearLayout) findViewById(R.id.manage_device_no_select_title);
		manage_device_select_title = (LinearLayout) findViewById(R.id.manage_device_select_title);
		lists = new ArrayList<HashMap<String, String>>();
		banding = share.getString("binding_address", null);
		// Seeds the list with the bound device so it appears first, ahead of any scan results.
		if (null != banding) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("device_name", "SNOREPLUG");
			map.put("device_address", banding);
			map.put("device_RSSI",
					getResources().getString(R.string.bind_device_ok));
			lists.add(map);
		}

		adapter = new DeviceAdapter(lists, this);
		toast_util = new ToastUtil(this);
		bluetoothManagerUtil = new BluetoothManagerUtil(this, this, handler);

		fresh = (Button) findViewById(R.id.manage_device_fresh_bind);

		ly_search = (LinearLayout) findViewById(R.id.manage_device_search);
		ly_bind = (RelativeLayout) findViewById(R.id.manage_device_bind);
		lv_bind = (ListView) findViewById(R.id.manage_device_lv);
		fresh.setOnClickListener(new OnClickListenerImpl());

		lv_bind.setAdapter(adapter);
		lv_bind.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String address = lists.get(position).get("device_address");
				// The chosen address and the "isnewBanding" flag are committed, and the scan
				// stopped, before either broadcast is sent.
				edit.putString("binding_address", address);
				edit.putBoolean("isnewBanding", true);
				edit.commit();
				bluetoothManagerUtil.scanLeDevice(false);
				// Unbind is broadcast only when the chosen address differs from the bound one:
				// with A bound, tapping B sends unbind then connect, while tapping A again sends
				// connect only.
				if (!address.equals(banding))
					sendBroadcast(new Intent("broadcase.unbind.device"));
				sendBroadcast(new Intent("broadcase.connect.device"));
				finish();
			}
		});

		no_bind = (TextView) findViewById(R.id.tv_return);
		no_bind.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExitDeviceManager.getInstance().exit();
			}
		});
		if (isZh()) {
			title1.setTypeface(type.getChinese());
			title2.setTypeface(type.getChinese());
			title3.setTypeface(type.getChinese());
			title4.setTypeface(type.getChinese());
			title5.setTypeface(type.getChinese());
			title6.setTypeface(type.getChinese());
			fresh.setTypeface(type.getChinese());
			no_bind.setTypeface(type.getChinese());
		}
	}

	@Override
	public void blueCallBack(final HashMap<String, String> hashMap) {
		// A found device is handled on the UI thread, and rows whose "device_address" is already
		// listed are skipped, so a device reported repeatedly appears once. The first new device
		// switches from the searching panel to the list.
		if (hashMap != null)
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					boolean flag = false;
					manage_device_select_title.setVisibility(View.VISIBLE);
					manage_device_no_select_title.setVisibility(View.GONE);
					for (Map<String, String> map : lists) {
						if (map.get("device_address").equals(
								hashMap.get("device_address"))) {
							flag = true;
							break;
						}
					}
					if (!flag) {
						ly_bind.setVisibility(View.VISIBLE);
						ly_search.setVisibility(View.GONE);
						lists.add(hashMap);
						adapter.notifymDataSetChanged(lists);
					}

				}
			});
		else {
			manage_device_no_select_title.setVisibility(View.VISIBLE);
			manage_device_select_title.setVisibility(View.GONE);
		}
	}

	private class OnClickListenerImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.manage_device_fresh_bind:
				// Refresh rebuilds the list from only the bound device, then stops and restarts
				// the scan so devices seen before can be reported and listed again.
				lists.clear();
				if (null != banding) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("device_name", "SNOREPLUG");
					map.put("device_address", banding);
					map.put("device_RSSI",
							getResources().getString(R.string.bind_device_ok));
					lists.add(map);
				}
				bluetoothManagerUtil.scanLeDevice(false);
				bluetoothManagerUtil.scanLeDevice(true);
				ly_search.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}
	}

	private boolean isZh() {
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		return false;
	}

}
