/*
 * Runs the home screen: it shows one day of records from SnoreDetailsDB as a bar graph with
 * totals, and offers a sliding side menu, a satellite button menu, and Bluetooth connect and sync
 * controls. onCreate wires the views, fills in the figures, registers a broadcast receiver, asks
 * for Bluetooth, binds UartService, starts a background sync and schedules a version check. The
 * field date is the state all the date controls share. Each of them changes it and then calls
 * setMainDate, which redraws the header text and then the graph through setGraphData. Connection
 * and battery state are read from the shared preferences file and refreshed when connection, power
 * and sync broadcasts arrive.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.activity.wxapi.WXEntryActivity;
import com.quasafen.earwornsnoring.db.PushMessageDB;
import com.quasafen.earwornsnoring.db.SnoreDetailsDB;
import com.quasafen.earwornsnoring.dialog.DialogScanNoBinding;
import com.quasafen.earwornsnoring.dialog.DialogScanPhone;
import com.quasafen.earwornsnoring.dialog.DialogSyncData;
import com.quasafen.earwornsnoring.entity.Bar;
import com.quasafen.earwornsnoring.entity.SnoreDetails;
import com.quasafen.earwornsnoring.menuview.SatelliteMenu;
import com.quasafen.earwornsnoring.menuview.SatelliteMenuItem;
import com.quasafen.earwornsnoring.service.UartService;
import com.quasafen.earwornsnoring.util.BitmapUtil;
import com.quasafen.earwornsnoring.util.DataAsyncUtil;
import com.quasafen.earwornsnoring.util.DateUtil;
import com.quasafen.earwornsnoring.util.ExitManager;
import com.quasafen.earwornsnoring.util.FlyUtil;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.quasafen.earwornsnoring.util.UpdateVersionService;
import com.quasafen.earwornsnoring.view.DetailBarGraph;
import com.quasafen.earwornsnoring.view.SlidingMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity{

	private FrameLayout fr_main;
	private DetailBarGraph g;
	private LinearLayout ly;
	private ImageView main_trend, main_date_left,main_date_right,main_share,main_freash,main_date,main_connect ,user_image,main_menu;
	private TextView main_title, main_snoring, main_wake, main_disturb,
			main_sleep_total_time, main_snoring_count, main_stop_snoring_count,
			main_stop_no_snoring_count, tv_main_date,main_battery,totle_time_title
	,snoring_title,stop_no_snoring_title,stop_snoring_title;
	private RelativeLayout menu_re_home, menu_re_monitor, menu_re_device_manager,menu_re_set,menu_re_about_us, menu_userinfo ,menu_msg;
	private TextView user_name,menu_tv_about_us,menu_tv_userinfo,menu_tv_msg,
	menu_tv_device_manager,menu_tv_home,menu_tv_monitor,menu_tv_set ;
	// sliding menu
	private SlidingMenu mMenu;
	// menu
	private SatelliteMenu menu;
	// menu text style define
	private TypefaceUtil type;
	// system value config
	private Configuration config;
	// displayed date
	private String date;
	// uart service
	UartService mService;
	/** data file */
	private SharedPreferences share = null;
	private RelativeLayout linearLayout1;
	/**
	 * Created on the first sync start or manual refresh and then reused, so repeated syncs show
	 * the same dialog.
	 */
	private DialogSyncData dialogSyncData;
    private ToastUtil toast;
    /**
     * Dot shown by onResume only while the message database reports at least one unread message.
     */
    private ImageView iv_msg_read_state;
    private TextView tv_unread_count;

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opened first because init, through setConnState, and every later step read this
		// preferences file.
		share = super.getSharedPreferences("share_earwornsnoring_name",
				MODE_PRIVATE);
		// Clears the stored connection flag, so the icon shows disconnected and battery shows 0%
		// until a connection broadcast and a fresh flag arrive.
		share.edit().remove("connection_state").commit();
		 ExitManager.getInstance().addActivity(this);
		// request main view
		setContentView(R.layout.activity_main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);   
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
			}
		// define all view 
		init();
		// Runs after init because it hands mMenu, which init looks up, to the satellite menu.
		showSatueMenu();
		// write default data 
		setDefaultData();
		// set power
		setPower();
		// reg receiver
		mRegisterReceiver();
		// check and enable bluetooth
		startBlue();
		// init uart service
		service_init();
        // sync data
        syncData();
		// check for a new version
		checkedVersion();
		// Every step above needs the views and helpers that init creates: startBlue uses toast,
		// and setDefaultData needs config and type.
		mMenu.toggle();
	}

	/**
	 * check bluetooth le support and ask to enable bluetooth
	 * */
	@SuppressLint("InlinedApi")
	private boolean startBlue() {
		// Returns false when the device lacks Bluetooth LE, has no adapter, or has Bluetooth off;
		// only in the last case is the user asked to turn it on.
		boolean flag = true;
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			toast.getToast(getString(R.string.manage_device_cant_conn_blue));
			flag = false;
		} else {
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			if (!getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				toast.getToast(getString(R.string.manage_device_cant_conn_blue));
				flag = false;
			} else {
				if (bluetoothAdapter == null) {
					toast.getToast(getString(R.string.manage_device_cant_conn_blue));
					flag = false;
				} else if (!bluetoothAdapter.isEnabled()) {
					// start blue tooth
					Intent enableBtIntent = new Intent(
							BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// Request code 10 is matched in onActivityResult, which binds the service
					// again once the user enables Bluetooth.
					startActivityForResult(enableBtIntent, 10);
					flag = false;
				}
			}
		}
		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes onCreate: the connection flag is cleared, and the receiver and the service
		// binding that onCreate set up are released.
		share.edit().remove("connection_state").commit();
		unregisterReceiver(myReceiver);
		unbindService(mServiceConnection);
	}
	/**
	 * Empty and without a super call, so the screen keeps what onCreate computed instead of any
	 * saved view state.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The avatar is read from the app's private files directory on each resume, so a picture
		// changed in another screen appears on return.
		String sdcardPath = MainActivity.this.getApplicationContext().getFilesDir().getAbsolutePath()+"/avatar.jpg";
		Bitmap bitmap = BitmapUtil.getBitmap(sdcardPath);
		if (bitmap != null) {
			user_image.setImageBitmap(bitmap);
		}
		FlyUtil.setLanguage(this);
		// The unread count is read again on each resume because messages can be marked read in the
		// message screen.
		PushMessageDB db = new PushMessageDB(this);
	    int unreadcount = db.getUnreadCount();
	    if(unreadcount > 0){
	    	iv_msg_read_state.setVisibility(View.VISIBLE);
	    	
	    }else{
	    	iv_msg_read_state.setVisibility(View.GONE);
	    }
	}

	/**
	 * show default data at main view 
	 * */
	private void setDefaultData() {
		// init date
		SnoreDetailsDB sddb = new SnoreDetailsDB(this);
		// Starts on the latest date that has records and falls back to today; date must be set
		// before setMainDate, which splits it on "-".
		date = sddb.getlastDate();
		// user name
		user_name.setText(share.getString("name", ""));
		// init day
		if(date == null){
			date = DateUtil.getCurrentDateyyyymmdd();
		}
		// day
		setMainDate();
		// init graph
		setGraphData();
	}

	/** get data from db to set graphc */
	private void setGraphData() {
		 // Builds a bar group for each run of records, one stop bar and one snore bar per record,
		 // and counts the records that land in groups. Example: records at 23:10:00 (level 160),
		 // 23:20:00 (level 3) and 23:30:00 (level 176) become one group of three bar pairs, with
		 // start 23:10, end 23:30 and snoring_count 3.
		 long total_time = 0;
		int snoring_count = 0, stop_snoring_count = 0, stop_no_snoring_count = 0;
		// When there are fewer than two records, neither time changes, so the graph spans 12:00 to
		// 12:00 with no bars.
		String on_start = "12:00",on_end = "12:00";
		List<ArrayList<Bar>> bars_snore = new ArrayList<ArrayList<Bar>>();
		List<ArrayList<Bar>> bars_stop = new ArrayList<ArrayList<Bar>>();
		boolean bl = true;
		SnoreDetailsDB db = new SnoreDetailsDB(this);
		List<SnoreDetails> sds = db.findbyDate(date);
		ArrayList<Bar> points_snore = new ArrayList<Bar>();
		ArrayList<Bar> points_stop = new ArrayList<Bar>();
		if (sds.size() > 1) {
			for (int i = 0; i < sds.size(); i++) {
				SnoreDetails sd = sds.get(i);
				System.out.println(sd.getStopLevel()+"--测试-"
								+ sd.getDatadate() + "----" + sd.getSnore()+"-----"+sd.getDeviceid()+"-----"+sd.getMinute());
				Integer level = sd.getStopLevel();
				// Each record with level 9 adds 3 to this count, before any capping below.
				if(level == 9){
					stop_no_snoring_count += 3;
				}
				Bar bar = new Bar();
				// The first record always opens a group, even when its level is not 160.
				if (level != null&& (level == 160 || i == 0)) {//开始睡觉
					if(bl){
						 bl = false;
						 // Only the first opening record sets the graph start, as HH:mm from the
						 // time after the space in getDatadate.
						 on_start = sd.getDatadate().split(" ")[1].split(":")[0]+":"+sd.getDatadate().split(" ")[1].split(":")[1];
					}
					// If a group is still open when a new one starts, that group is kept and
					// counted, not dropped.
					if (points_snore != null && points_snore.size() > 0) {
						bars_snore.add(points_snore);
						bars_stop.add(points_stop);
						snoring_count += points_snore.size();
					}
					points_snore = new ArrayList<Bar>();
					points_stop = new ArrayList<Bar>();
					// stop
					bar.setValue(0f);
					bar.setColor(Color.parseColor("#fc5756"));
					bar.setName(sd.getDatadate().split(" ")[1]);
					bar.setSetvaluetextenble(false);
					points_stop.add(bar);
					// snore
					bar = new Bar();
					bar.setValue((int) sd.getSnore());
					bar.setColor(Color.parseColor("#2488e3"));
					bar.setName(sd.getDatadate().split(" ")[1]);
					bar.setSetvaluetextenble(false);
					points_snore.add(bar);
				} else if (level != null&& (level == 176 || i == sds.size() - 1)) {// 结束睡觉
					// A closed group leaves points_snore null, so a closing record with no group
					// open starts lists of its own.
					if (points_snore == null) {// no open session: this record is one of its own
						points_snore = new ArrayList<Bar>();
						points_stop = new ArrayList<Bar>();
					}
					// This sum is overwritten after the loop, where the total is taken from the
					// first start to the last end.
					total_time += points_snore.isEmpty() ? 0 : DateUtil.getsub(points_snore.get(0).getName(), sd.getDatadate().split(" ")[1]);
					// Each closing record moves the graph end, so the last closing record decides
					// where the graph ends.
					on_end = sd.getDatadate().split(" ")[1].split(":")[0]+":"+sd.getDatadate().split(" ")[1].split(":")[1];
					// stop
					bar.setValue(0f);
					bar.setColor(Color.parseColor("#fc5756"));
					bar.setName(sd.getDatadate().split(" ")[1]);
					bar.setSetvaluetextenble(false);
					points_stop.add(bar);
					// snore
					bar = new Bar();
					bar.setValue((int) sd.getSnore());
					bar.setColor(Color.parseColor("#2488e3"));
					bar.setName(sd.getDatadate().split(" ")[1]);
					bar.setSetvaluetextenble(false);
					points_snore.add(bar);
					// Counts every bar pair in the group, the open and close records included; in
					// the three-record example this adds 3.
					snoring_count += points_snore.size();
					bars_snore.add(points_snore);
					bars_stop.add(points_stop);
					// Marks that no group is open; the stop list is replaced when the next group
					// begins.
					points_snore = null;
				} else {// 打鼾数据
					// Any exception while building this record's bars is swallowed, and the loop
					// goes on with the next record.
					try {
					if (points_snore == null) {
						points_snore = new ArrayList<Bar>();
						points_stop = new ArrayList<Bar>();
					}
						bar.setValue(level);
						bar.setColor(Color.parseColor("#fc5756"));
						bar.setName(sd.getDatadate().split(" ")[1]);
						bar.setSetvaluetextenble(false);
						points_stop.add(bar);
						bar = new Bar();
						bar.setValue((int) sd.getSnore());
						bar.setColor(Color.parseColor("#2488e3"));
						bar.setName(sd.getDatadate().split(" ")[1]);
						bar.setSetvaluetextenble(false);
						points_snore.add(bar);
					} catch (Exception e) {
					}
				}
			}
		}
		 // Total time is the span from the first start to the last end, with seconds set to :00.
		 total_time = DateUtil.getsub(on_start + ":00", on_end + ":00");
		g.setBars(bars_snore, bars_stop,on_start,on_end, 20, mMenu,total_time);
		// When the level-9 tally reaches snoring_count, it is cut to 30% of it; for example, 12
		// against 10 becomes 3, which leaves 7 for stop_snoring_count.
		if(stop_no_snoring_count >= snoring_count){
			stop_no_snoring_count = (int) (snoring_count * 0.3);
		}
		stop_snoring_count = snoring_count - stop_no_snoring_count;
		List<SnoreDetails> onoff = db.findOnoff(date);
		// Walks consecutive pairs from findOnoff; with no records, length is -1 and the loop does
		// not run.
		int length = onoff.size()-1;
		for(int i=0;i<length;i++){
			SnoreDetails sd = onoff.get(i);
			SnoreDetails sd_next = onoff.get(i+1);
			if(sd.getPeak() == 2 && sd_next.getPeak() == 1){
				// When peak 2 is directly followed by peak 1, the time between the two records is
				// subtracted from the total; substring(11) keeps the text after the first 11
				// characters, used here as the time of day.
				total_time = total_time - DateUtil.getsub(sd.getDatadate().substring(11), sd_next.getDatadate().substring(11));
			}
		}
		main_sleep_total_time.setText(DateUtil.getHMTime(total_time));
		main_snoring_count.setText(String.valueOf(snoring_count)
				+ getResources().getString(R.string.main_count_unit));
		main_stop_snoring_count.setText(String.valueOf(stop_snoring_count)
				+ getResources().getString(R.string.main_count_unit));
		main_stop_no_snoring_count.setText(String.valueOf(stop_no_snoring_count)
				+ getResources().getString(R.string.main_count_unit));
	}

	/** assemble view */
	private void init() {
		iv_msg_read_state = (ImageView) findViewById(R.id.iv_msg_read_state);
		tv_unread_count = (TextView) findViewById(R.id.tv_unread_count);
		toast = new ToastUtil(this);
		type = new TypefaceUtil(this);
		config = getResources().getConfiguration();
		g = (DetailBarGraph) findViewById(R.id.main_m_graph);
		ly = (LinearLayout) findViewById(R.id.main_ly);
		linearLayout1 = (RelativeLayout)findViewById(R.id.linearLayout1);
		main_sleep_total_time = (TextView) findViewById(R.id.main_sleep_total_time);
		main_snoring_count = (TextView) findViewById(R.id.main_snoring_count);
		main_stop_snoring_count = (TextView) findViewById(R.id.main_stop_snoring_count);
		main_stop_no_snoring_count = (TextView) findViewById(R.id.main_stop_no_snoring_cout);
		tv_main_date = (TextView) findViewById(R.id.tv_main_date);
		main_trend = (ImageView) findViewById(R.id.main_trend);
		main_date_left = (ImageView) findViewById(R.id.main_date_left);
		main_date_right = (ImageView) findViewById(R.id.main_date_right);
		main_share = (ImageView) findViewById(R.id.main_share);
		main_freash = (ImageView) findViewById(R.id.main_freash);
		main_connect  = (ImageView) findViewById(R.id.main_connect);
		user_image = (ImageView) findViewById(R.id.menu_user_image);
		user_name = (TextView) findViewById(R.id.menu_user_name);
		main_battery = (TextView) findViewById(R.id.main_battery);
		
		menu_re_home = (RelativeLayout) findViewById(R.id.menu_re_home);
		menu_userinfo = (RelativeLayout) findViewById(R.id.menu_userinfo);
		menu_msg = (RelativeLayout) findViewById(R.id.menu_msg);
		menu_re_monitor = (RelativeLayout) findViewById(R.id.menu_re_monitor);
		menu_re_device_manager = (RelativeLayout) findViewById(R.id.menu_re_device_manager);
		main_title = (TextView) findViewById(R.id.main_title);
		menu_re_set = (RelativeLayout) findViewById(R.id.menu_re_set);
		menu_re_about_us = (RelativeLayout) findViewById(R.id.menu_re_about_us);
		main_menu = (ImageView) findViewById(R.id.main_menu);
		fr_main = (FrameLayout) findViewById(R.id.fr_main);
		mMenu = (SlidingMenu) findViewById(R.id.id_menu);
		main_wake = (TextView) findViewById(R.id.main_wake);
		main_snoring = (TextView) findViewById(R.id.main_snoring);
		main_disturb = (TextView) findViewById(R.id.main_disturb);
		menu_tv_about_us = (TextView) findViewById(R.id.menu_tv_about_us);
		menu_tv_userinfo = (TextView) findViewById(R.id.menu_tv_userinfo);
		menu_tv_msg = (TextView) findViewById(R.id.menu_tv_msg);
		menu_tv_device_manager = (TextView) findViewById(R.id.menu_tv_device_manager);
		menu_tv_home = (TextView) findViewById(R.id.menu_tv_home);
		menu_tv_monitor = (TextView) findViewById(R.id.menu_tv_monitor);
		menu_tv_set = (TextView) findViewById(R.id.menu_tv_set);
		totle_time_title = (TextView) findViewById(R.id.main_sleep_total_time_title);
		snoring_title =  (TextView) findViewById(R.id.main_snoring_count_title);
		stop_snoring_title =  (TextView) findViewById(R.id.main_stop_snoring_count_title);
		stop_no_snoring_title =  (TextView) findViewById(R.id.main_stop_no_snoring_cout_title);
		
		//set chinese english style
		main_title.setTypeface(type.getChinese());
		// judge language type
		if(isZh()){
			main_wake.setTypeface(type.getChinese());
			main_snoring.setTypeface(type.getChinese());
			main_disturb.setTypeface(type.getChinese());
			user_name.setTypeface(type.getChinese());
			menu_tv_about_us.setTypeface(type.getChinese());
			menu_tv_userinfo.setTypeface(type.getChinese());
			menu_tv_msg.setTypeface(type.getChinese());
			menu_tv_device_manager.setTypeface(type.getChinese());
			menu_tv_home.setTypeface(type.getChinese());
			menu_tv_monitor.setTypeface(type.getChinese());
			menu_tv_set.setTypeface(type.getChinese());
			
			// Numeric values use the English face even in Chinese mode, so the digits keep one
			// style.
			main_sleep_total_time.setTypeface(type.getEnglish());
			main_snoring_count.setTypeface(type.getEnglish());
			main_stop_no_snoring_count.setTypeface(type.getEnglish());
			main_stop_snoring_count.setTypeface(type.getEnglish());
			
			totle_time_title.setTypeface(type.getChinese());
			snoring_title.setTypeface(type.getChinese());
			stop_no_snoring_title.setTypeface(type.getChinese());
			stop_snoring_title.setTypeface(type.getChinese());
			main_battery.setTypeface(type.getEnglish());
		}
		// listener
		fr_main.setOnClickListener(new OnClickListenerImpl());
		main_menu.setOnClickListener(new OnClickListenerImpl());
		
		menu_re_about_us.setOnClickListener(new OnClickListenerMenuImpl());
		menu_re_device_manager.setOnClickListener(new OnClickListenerMenuImpl());
		menu_re_home.setOnClickListener(new OnClickListenerMenuImpl());
		menu_userinfo.setOnClickListener(new OnClickListenerMenuImpl());
		menu_msg.setOnClickListener(new OnClickListenerMenuImpl());
		menu_re_monitor.setOnClickListener(new OnClickListenerMenuImpl());
		menu_re_set.setOnClickListener(new OnClickListenerMenuImpl());
		user_image.setOnClickListener(new OnClickListenerMenuImpl());
		user_name.setOnClickListener(new OnClickListenerMenuImpl());
		
		main_trend.setOnClickListener(new OnClickListenerImpl());
		main_date_left.setOnClickListener(new OnClickListenerImpl());
		main_date_right.setOnClickListener(new OnClickListenerImpl());
		main_share.setOnClickListener(new OnClickListenerImpl());
		main_freash.setOnClickListener(new OnClickListenerImpl());
		main_connect.setOnClickListener(new OnClickListenerImpl());
		ly.setOnClickListener(new OnClickListenerImpl());

		// Sets the connect icon and battery text from the preferences flag that onCreate just
		// cleared.
		setConnState();
	}

	/**
	 * Side-menu clicks. Most entries build an intent that is started only after the menu is
	 * closed; the user entries open their screen directly and return.
	 */
	private class OnClickListenerMenuImpl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.menu_re_home:
				//home
				if (mMenu.isOpen()) {
					mMenu.closeMenu();
				}
				break;
			case R.id.menu_msg:
				intent = new Intent(MainActivity.this, NotifyMessageActivity.class);
				break;
			case R.id.menu_re_monitor:
				intent = new Intent(MainActivity.this, MonitorActivity.class);
				break;
			case R.id.menu_re_device_manager:
				String phone = share.getString("phone", null);
				// Without a stored valid phone number, the phone dialog is opened at once and
				// intent stays null, so the menu stays open.
				if (phone == null ||!FlyUtil.isMobileNum(phone)) {//no valid phone number
					Intent intent2 = new Intent(MainActivity.this, DialogScanPhone.class);
					startActivity(intent2);
				}else{
					intent = new Intent(MainActivity.this, SearchDeviceActivity.class);
				}
				break;
			case R.id.menu_re_set:
				intent = new Intent(MainActivity.this, SetActivity.class);
				break;
			case R.id.menu_re_about_us:
				intent = new Intent(MainActivity.this, AboutUsActivity.class);
				break;
			case R.id.menu_userinfo:
			// The avatar, the name and the user-info row all open the same screen with request
			// code 102; onActivityResult then reloads the name.
			case R.id.menu_user_image:
			case R.id.menu_user_name:
            // user info
            Intent intent2 = new Intent(MainActivity.this, UserInfoActivity.class);
            startActivityForResult(intent2,102);
				// Returns before the shared close-and-start code, because this screen was already
				// started above.
				return;
			default:
				break;
			}
			// intent stays null for the home entry, for unknown ids, and when the phone dialog was
			// shown, so nothing more happens in those cases.
			if (intent != null) {
				mMenu.closeMenu();
				startActivity(intent);
			}
		}
	}

	/** onClick listener listen all view of click event */
	private class OnClickListenerImpl implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Any click other than on the satellite menu's own button closes that menu first.
			if(v.getId() != R.id.sat_main){
				if (menu != null && menu.isOpen()) {
					menu.close();
				}
			}
			// While the side menu is open, a click only closes it and runs no action, so the
			// main_menu toggle runs only while the menu is closed.
			if (mMenu.isOpen()) {
				mMenu.closeMenu();
			} else {
				switch (v.getId()) {
				case R.id.main_menu:
					// open or close slidmenu
					mMenu.toggle();
					break;
				case R.id.main_connect:
					System.out.println("点击扫描:"+share.getBoolean("connection_state", false));
					// With no bound device address: a valid phone number leads to the no-binding
					// scan dialog, anything else to the phone dialog. With an address: a sync
					// broadcast if connected, otherwise a reconnect broadcast.
					if (share.getString("binding_address", null) == null) {// if no device binding 
						String phone = share.getString("phone", null);
						if (phone != null&& FlyUtil.isMobileNum(phone)) {//validate phone number
							Intent intent = new Intent(MainActivity.this,
									DialogScanNoBinding.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MainActivity.this,
									DialogScanPhone.class);
							startActivity(intent);
						}
					} else {
						if (share.getBoolean("connection_state", false)) {// connected to earworn device
							sendBroadcast(new Intent("broadcase.quasafen.sync"));
							toast.getToast(getResources().getString(R.string.msg_connected));
						} else {// didn't connect to earworn device then rescan
							sendBroadcast(new Intent("broadcase.connect.device"));
						}
					}
					break;
				case R.id.main_share:
					// share picture to other app
					int[] location = new int[2];  
				    // The crop offset is the on-screen position of linearLayout1 plus its top, so
				    // the part of the window above it is left out of the shared picture.
				    linearLayout1.getLocationInWindow(location);
					View decorview = MainActivity.this.getWindow().getDecorView();
			        decorview.setDrawingCacheEnabled(true);
			        final Bitmap bitmap_share = createBitmap(decorview.getDrawingCache(), location[0], location[1]+linearLayout1.getTop());
					// Saving the file and starting the share screen both happen on this new
					// thread, off the click handler.
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {

			                BitmapUtil.save(bitmap_share, Environment.getExternalStorageDirectory()+"/DCIM/Camera/share.jpg");
			                Intent intent = new Intent(MainActivity.this, WXEntryActivity.class);
			                startActivity(intent);
						}
					});
					thread.start();
					break;
				case R.id.main_date_left:
					// last day
					SnoreDetailsDB db = new SnoreDetailsDB(MainActivity.this);
					// Moves back to the previous date that has records; if there is none, date
					// stays the same and a toast is shown.
					String beforedate = db.getBeforedate(date);
					if (beforedate == null) {
						toast.getToast(getResources().getString(R.string.no_data_ahead));
					} else {
						date = beforedate;
						setMainDate();
					}
					break;
				case R.id.main_trend:
					// trend
					Intent intent = new Intent(MainActivity.this,TrendActivity.class);
					startActivity(intent);
					break;
				// The date comparison is done on strings, which orders by date only while both are
				// zero-padded year-month-day text; it stops at today or later. When there are no
				// later records, it jumps to getCurrentDateymd.
				case R.id.main_date_right:
					// next day
					// check date
					if(date.compareTo(DateUtil.getCurrentDateyyyymmdd()) >= 0){
						toast.getToast(getResources().getString(R.string.main_latest_date));
						return;
					}
					SnoreDetailsDB db2 = new SnoreDetailsDB(MainActivity.this);
					String afterdate = db2.getAfterdate(date);
					if (afterdate == null) {
						date = DateUtil.getCurrentDateymd();
					} else {
						date = afterdate;
					}
					setMainDate();
					break;
				case R.id.main_freash:
					// freash
					if (share.getBoolean("connection_state", false)) {
						sendBroadcast(new Intent("broadcase.quasafen.sync"));
						// A manual refresh works only while the preferences say a device is
						// connected; it sends the sync broadcast and shows the progress dialog.
						if (dialogSyncData == null) {
							dialogSyncData = new DialogSyncData(MainActivity.this);
						}
						dialogSyncData.show();
					} else {
						toast.getToast(getResources().getString(R.string.main_please_connect_device));
					}
					break;
				default:
					break;
				}
			}
		}
	}
	/**
	 * Builds the satellite menu with two items; the ids 1 and 3 given here are the ids the click
	 * callback switches on.
	 */
	private void showSatueMenu() {

		menu = (SatelliteMenu) findViewById(R.id.main_add);
		if(menu.getVisibility() != View.VISIBLE){
			menu.setVisibility(View.VISIBLE);
		}
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(1, R.drawable.main_manager_device));
		items.add(new SatelliteMenuItem(3, R.drawable.main_monitor));
		// The side menu is passed in, along with the items, to the satellite menu.
		menu.addItems(items,mMenu);
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
			public void eventOccured(int id) {
				switch (id) {
				case 1:
					Intent intent = new Intent(MainActivity.this,ManagerDeviceActivity.class);
					startActivity(intent);
					break;
				case 3:
					Intent intent2 = new Intent(MainActivity.this,MonitorActivity.class);
					startActivity(intent2);
					break;
				default:
					break;
				}
			}
		});
	}
	/**
	 * Closes the satellite menu when the screen comes back, so it is not left open after another
	 * screen was launched from it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (menu != null && menu.isOpen()) {
			menu.close();
		}
	}

	/**
	 * Crops src by dropping its top y rows and narrowing it by x from the right, since drawing
	 * starts at left 0. Example: a 1080x1920 capture with x 0 and y 200 gives 1080x1720 holding
	 * rows 200 to 1919. A null source gives null.
	 */
	private Bitmap createBitmap(Bitmap src, int x, int y) {
		if(src == null){
			return null;
		}
	    int w = src.getWidth();
	    int h = src.getHeight();
	    Bitmap newb = Bitmap.createBitmap(w-x, h-y, Bitmap.Config.ARGB_8888);// bitmap cropped by x and y
		  Canvas cv = new Canvas(newb);
	    cv.drawBitmap(src, 0, -y, null);// draw src shifted up by y
	    cv.save(Canvas.ALL_SAVE_FLAG);
	    cv.restore();
	    return newb;
	}
	
	/***
	 * when choose data return date value
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 40 with extras is checked first, whatever the request code; the day built
		// from the extras is clamped to today when it is later, then shown.
		if (data != null &&  40 == resultCode) {
			String day = data.getStringExtra("day");
			date = data.getStringExtra("year")
					+ "-" + data.getStringExtra("month") + "-" + day;
			//判断时间，如果此时时间大于当前时间后退
			if(date.compareTo(DateUtil.getCurrentDateyyyymmdd()) > 0){
				date = DateUtil.getCurrentDateyyyymmdd();
				toast.getToast(getResources().getString(R.string.main_latest_date));
			}
			setMainDate();
		}else if(requestCode == 10 && resultCode == Activity.RESULT_OK){
			// Bluetooth was enabled after the request from startBlue, so the service is bound
			// again.
			service_init();
		}else if(requestCode == 102 && resultCode == Activity.RESULT_OK){
			user_name.setText(share.getString("name", ""));
		}
	}	
/**
 * set main date
 */
private void setMainDate(){
	// Expects date as three parts split by "-", with the day in the third.
	String day = date.split("-")[2];
	String month = DateUtil.getMonth(DateUtil.toDate(date), config.locale);
	// A month text two characters long gets a leading 0.
	if(month.length() == 2){
		month = 0+""+month;
	}
	// The header is the month, the day, the result of getAddDateDay for one day after, and the
	// weekday.
	SpannableStringBuilder str = new SpannableStringBuilder(month
			+ " "
			+ day
			+ "-"
			+ DateUtil.getAddDateDay(date, 1) + " "
		 + DateUtil.getWeek(DateUtil.toDate(date),this));
	// In Chinese mode, each character gets its own span: digits the English face, everything else
	// the Chinese face.
	if(isZh()){
		if(str != null && !"".equals(str)){
			for(int i =0;i<str.length();i++){
				if(((str.charAt(i)) >= '0')&&((str.charAt(i)) <= '9')){
					str.setSpan(type.getEnglish(), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					str.setSpan(type.getChinese(), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
	}
	// Every call ends by rebuilding the graph, so any code that changes date only has to call this
	// method.
	tv_main_date.setText(str);
	tv_main_date.setTypeface(type.getChinese());
			
	// UPDATE GRAPHC
	setGraphData();
}
/**
 * init uart service
 * */
private void service_init() {
	Intent bindIntent = new Intent(this, UartService.class);
    try{
	    // BIND_AUTO_CREATE creates the service if it is not running; any exception is swallowed,
	    // and the bind result is only logged.
	    boolean result = bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	    Log.i("服务启动", ""+result);
    }catch(Exception e){}
}

/**
 * when service connected do something
 */
private ServiceConnection mServiceConnection = new ServiceConnection() {
	//建立连接且调用一次  
	@Override
	public void onServiceConnected(ComponentName className,
			IBinder rawBinder) {
		// mService is null until this callback runs after bindService, so code must not use it
		// before the connection is made.
		mService = ((UartService.LocalBinder) rawBinder).getService();
	}
	//断开连接调用一次
	@Override
	public void onServiceDisconnected(ComponentName classname) {
		// The service is closed and the reference cleared when the connection drops.
		mService.close();
		mService = null;
	}
};

/**set blue connection state
 * 
 * */
private void setConnState(){
	// Reads the flag that UartService-side code presumably stores; when it is false, the battery
	// text is also reset to 0%.
	if(share.getBoolean("connection_state", false)){
		main_connect.setImageResource(R.drawable.main_connect_true);
	}else{
		main_connect.setImageResource(R.drawable.main_connect_false);
		main_battery.setText("0%");;
	}
}

/**
 * register receive
 * */
private BroadcastReceiver myReceiver = new BroadcastReceiver() {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Connection changes redraw the icon and power updates redraw the battery text. A sync
		// start shows the dialog; a sync end completes the dialog, rebuilds the graph from the
		// database and calls syncData again.
		String action = intent.getAction();
		 if ("quasafen.disconnection".equals(action)||"quasafen.connection".equals(intent.getAction())) {
			 setConnState();
		}else if("broadcase.quasafen.power".equals(action)){
			setPower();
		}else if("broadcase.quasafen.data.end".equals(action)){
			if(dialogSyncData != null && dialogSyncData.isShowing()){
				dialogSyncData.compelet();
			}
			//重新查询刷新布局
			setGraphData();
			syncData();
			
		}else if("broadcase.quasafen.data.start".equals(action)){
			if(dialogSyncData == null){
				dialogSyncData = new DialogSyncData(MainActivity.this);
			}
			dialogSyncData.show();
		}
	}
};

/**
 * register receiver
 * */
private void mRegisterReceiver() {
	IntentFilter  filter = new IntentFilter();
    filter.addAction("quasafen.connection");
    filter.addAction("quasafen.disconnection");
    filter.addAction("broadcase.quasafen.power");
    filter.addAction("broadcase.quasafen.data.end");
    filter.addAction("broadcase.quasafen.data.start");
    // Priority only affects the order of ordered broadcasts; this receiver does not abort any
    // broadcast.
    filter.setPriority(1000);
	registerReceiver(myReceiver, filter);
}

/**
 * set system power
 * */
private void setPower(){
	// Battery percent comes from the fly.power preference and defaults to 0.
	main_battery.setText(share.getInt("fly.power", 0)+"%");
}
@Override
public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Back closes an open side menu; otherwise it goes through the two-press exit. The method
	// returns false for every key.
	if (keyCode == KeyEvent.KEYCODE_BACK ) {
		if(mMenu.isOpen()){
			mMenu.closeMenu();
		}else{
			exitBy2Click();
		}
	}
	return false;
}

/**
 * Static, so the flag is shared by every instance of this activity and outlives a single one.
 */
private static Boolean isExit = false;
private void exitBy2Click() {
	// The first press arms the flag and shows a toast; a second press before the timer clears the
	// flag finishes the activity and ends the process.
	if (!isExit) {
		isExit = true; // 准备退出
		toast.getToast(getResources().getString(R.string.menu_main_exit));
		Timer tExit = new Timer();
		// The timer's thread clears the flag after 2000 ms, which ends the window for the second
		// press.
		tExit.schedule(new TimerTask() {
			@Override
			public void run() {
				isExit = false; // 取消退出
			}
		}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
	} else {
		finish();
		System.exit(0);
	}
}

/**
 * 判断当前语言是否是中文版本
 */
private boolean isZh() {
	Locale locale = getResources().getConfiguration().locale;
	String language = locale.getLanguage();
	// Only the language code is checked, so every Chinese locale, whatever its region or script,
	// counts as Chinese.
	if (language.endsWith("zh")) {
		return true;
	} else
		return false;
}
/**
 * sync data
 */
private void syncData() {
	// The static flag on DataAsyncUtil keeps a second sync from starting while one is running; the
	// Handler belongs to the thread that calls this method.
	if(!DataAsyncUtil.isrun){
		DataAsyncUtil dataAsyncUtil = new DataAsyncUtil(this, new Handler());
		dataAsyncUtil.startSyncData();
	}
}
private void checkedVersion() {
	 // With delay 0, the check runs on a later pass of the main thread's message loop, after
	 // onCreate has returned.
	 new Handler().postDelayed(new Runnable() {
           @Override
           public void run() {// run on ui thread 
            	  UpdateVersionService updateVersionService = new UpdateVersionService("http://update.example:8089/cloud/version/apkversion.xml", MainActivity.this, 1);
        		  updateVersionService.checkUpdate();
           }
     }, 0);
}

}
