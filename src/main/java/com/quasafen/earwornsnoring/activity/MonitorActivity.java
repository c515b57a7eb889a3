/*
 * Runs a live monitoring screen with three parts: an elapsed-time clock, a ruler image that widens
 * with time, and a bar graph fed by device readings. A background AsyncTask ticks about once a
 * second and publishes seconds counted from start_time. The UI thread draws only while is_show is
 * true. A broadcast receiver stores the latest snore level, stop level and colour in fields; each
 * tick hands them to the graph and then clears them. The start/stop button works only while the
 * "connection_state" preference is true, toggles is_start and is_show, and sends a start or end
 * broadcast.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasafen.earwornsnoring.util.DateUtil;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;
import com.quasafen.earwornsnoring.view.MonitorBarGraph;

import java.util.Locale;

@SuppressLint("HandlerLeak")
public class MonitorActivity extends Activity {

	private MonitorBarGraph graph;
	private ImageView monitor_ruler;
	private ImageView return_back;
	private ImageView monitor_connect;
	private ImageView monitor_start_or_stop;
	private TextView monitor_time;
	private DisplayMetrics dm;
	private float barWidth;
	// 距离左边的偏移量
	private float leftPadding;
	private float with;
	private LinearLayout.LayoutParams image_params;
	private ToastUtil toast;
	private TextView title;
	private TypefaceUtil type;
	private TextView tv_wake;
	private TextView tv_snoring;
	private TextView tv_stop_snoring;
	/**
	 * Opened in onCreate before init or any click handler runs, because every connection check
	 * reads "connection_state" from it.
	 */
	private SharedPreferences share = null;
	private long end_time;
	private long start_time;
	/**
	 * Written on the background thread and read on the UI thread in onProgressUpdate.
	 */
	private long time = 0;//已监测时间
	private boolean is_start = false;//是否开始监测
	/**
	 * The loop checks this once per pass, so after onDestroy it ends within one sleep of about a
	 * second.
	 */
	private boolean flag = true;//控制tashAsyncTask跳出线程
	private boolean is_show = false;//控制tashAsyncTask更新界面
	private boolean is_max = false;//更新界面时间达5分钟后，只更新图表
	private String color;
	private int snoring;
	private int stop_snoring;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor);
		share = super.getSharedPreferences("share_earwornsnoring_name",Activity.MODE_PRIVATE);
		init();
		setDefaultData();
		MyAsyncTask taskAsyncTask = new MyAsyncTask();
		taskAsyncTask.execute("");
		mRegisterReceiver();
		// First draw before any reading arrives: levels are 0, the colour is null and time is
		// still its initial 0.
		graph.setBars(snoring, stop_snoring, 25,
				time, null,false);
	}

	private void setDefaultData() {
		// Set here so the loop has a start point from the moment the screen opens. Pressing Start
		// resets it so the clock restarts at zero.
		start_time = System.currentTimeMillis();
		if(share.getBoolean("connection_state", false))
			monitor_connect.setImageResource(R.drawable.main_connect_true);
	}
	/** 初始化变量 */
	@SuppressLint("InlinedApi")
	private void init() {
		type = new TypefaceUtil(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Worked example: at density 3 on a 1080 px wide screen, leftPadding = 180 and with = 30,
		// so barWidth = (1080 - 180) / 600 = 1.5 px per second.
		leftPadding = 60 * getResources().getDisplayMetrics().density;
		with = 10 * getResources().getDisplayMetrics().density;
		barWidth = (dm.widthPixels - leftPadding) / 600;
		image_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		toast = new ToastUtil(this);
		graph = (MonitorBarGraph) this.findViewById(R.id.monitor_m_graph);
		monitor_ruler = (ImageView) findViewById(R.id.monitor_ruler);
		return_back = (ImageView) findViewById(R.id.return_back);
		monitor_connect = (ImageView) findViewById(R.id.monitor_connect);
		monitor_start_or_stop = (ImageView) findViewById(R.id.monitor_start_or_stop);
		monitor_time = (TextView) findViewById(R.id.monitor_time);
		title = (TextView) findViewById(R.id.title_name_menu_main);
		tv_wake  = (TextView)findViewById(R.id.tv_wake);  
		tv_snoring = (TextView)findViewById(R.id.tv_snoring);
		tv_stop_snoring = (TextView)findViewById(R.id.tv_stop_snoring);
		if (isZh()) {
			title.setTypeface(type.getChinese());
			tv_snoring.setTypeface(type.getChinese());
			tv_stop_snoring.setTypeface(type.getChinese());
			tv_wake.setTypeface(type.getChinese());
			monitor_time.setTypeface(type.getEnglish());
		}
		return_back.setOnClickListener(new MonitorClickListener());
		monitor_connect.setOnClickListener(new MonitorClickListener());
		monitor_start_or_stop.setOnClickListener(new MonitorClickListener());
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
	protected void onDestroy() {
		super.onDestroy();
		flag = false;
		unregisterReceiver(myReceiver);
		// Sends the end broadcast only while monitoring is running, the same broadcast the Stop
		// button sends.
		if(is_start)
			sendBroadcast(new Intent("broadcase.quasafen.real.time.end"));
	}
	@SuppressWarnings("deprecation")
	private class MonitorClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_back:
				MonitorActivity.this.finish();
				break;
			case R.id.monitor_connect:
				// When already connected it only shows a toast. Otherwise it asks for a connection
				// by broadcast and leaves the icon to be updated by the receiver.
				if (share.getBoolean("connection_state", false)) {
					toast.getToast(getResources().getString(R.string.msg_connected));
				} else {
					sendBroadcast(new Intent("broadcase.connect.device"));
				}
				break;
			case R.id.monitor_start_or_stop:
				if(share.getBoolean("connection_state", false)){
					if(is_start){
						is_start = false;
						is_show = false;
						// The stop path is the only call that passes true as the last argument; it
						// redraws with the latest values.
						graph.setBars(snoring, stop_snoring, 25,
								time, null, true);
						monitor_start_or_stop.setImageResource(R.drawable.monitor_start);
						sendBroadcast(new Intent("broadcase.quasafen.real.time.end"));
					}else{
						is_start = true;
						// start_time is reset before is_show is set, so the first tick shown after
						// Start reads about 0 seconds.
						start_time = System.currentTimeMillis();
						is_show = true;
						monitor_start_or_stop.setImageResource(R.drawable.monitor_stop);
						sendBroadcast(new Intent("broadcase.quasafen.real.time.start"));
					}
				}else{
					toast.getToast(getResources().getString(R.string.main_please_connect_device));
				}
				break;
			default:
				break;
			}
		}
	}
	private void setConnState() {
		if (share.getBoolean("connection_state", false))
			monitor_connect.setImageResource(R.drawable.main_connect_true);
		else
			monitor_connect.setImageResource(R.drawable.main_connect_false);
	}
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("broadcase.quasafen.real.time.data".equals(action)) {
				snoring = intent.getIntExtra("snore", 0);
				stop_snoring = intent.getIntExtra("stopLevel", 0);
				int colour = intent.getIntExtra("colour", 0);
				// Colour codes 1 to 4 each map to a fixed hex string. Any other code leaves color
				// as it was, which is null after a tick has cleared it.
				if(colour == 1){
					color = "#c48918";
				}else if(colour == 2){
					color = "#e5d54b";
				}else if(colour == 3){
					color = "#6eeaeb";
				}else if(colour == 4){
					color = "#31d95d";
				}
			}
			// Both connection actions re-read the preference instead of reading intent extras, so
			// the icon always follows the stored state.
			if ("quasafen.disconnection".equals(action) || "quasafen.connection".equals(action)) {
				setConnState();
			}
		}
	};

	private void mRegisterReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("broadcase.quasafen.real.time.data");
		iFilter.addAction("quasafen.disconnection");
		iFilter.addAction("quasafen.connection");
		// Priority 1000 places this receiver early for ordered broadcasts of these actions.
		iFilter.setPriority(1000);
		registerReceiver(myReceiver, iFilter);
	}
	private class MyAsyncTask extends AsyncTask<String, Long, String> {
		@Override
		protected String doInBackground(String... params) {
			// The loop runs whether or not is_show is set, so time keeps counting after Stop. An
			// InterruptedException is printed and the loop goes on.
			while (flag) {
				try {
					end_time = System.currentTimeMillis();
					// Whole seconds: 2500 ms elapsed gives time = 2.
					time = (end_time - start_time) / 1000;
					publishProgress(time);
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected void onProgressUpdate(Long... values) {
			super.onProgressUpdate(values);
			if (is_show) {
				monitor_time.setText(DateUtil.getTime(time));
				float g = time;
				// The ruler grows until 300 seconds. The first tick past 300 fixes g at 300 and
				// sets is_max; later ticks skip the ruler. Example with the numbers above: at 120
				// s the width is 1.5 × 120 + 30 = 210 px, and the cap gives 1.5 × 300 + 30 = 480
				// px.
				if (g <= 300 || !is_max) {
					if (g > 300) {
						g = 300;
						is_max = true;
					}
					image_params.width = (int) (barWidth * g + with);
					monitor_ruler.setLayoutParams(image_params);
				}
				System.out.println(snoring+"--------"+stop_snoring);
				graph.setBars(snoring, stop_snoring, 25, time, color,false);
				// Cleared after drawing, so a second with no reading produces a bar of level 0
				// with a null colour.
				snoring = 0;
				stop_snoring = 0;
				color = null;
			}
		}
	}
}
