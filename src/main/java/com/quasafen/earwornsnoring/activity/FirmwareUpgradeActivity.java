/*
 * Runs a firmware upgrade of the bound device from a firmware file bundled in the app's assets
 * "fw" folder. init takes the first file found there and, if the stored battery level is at least
 * 20, arms the upgrade button by setting otabut to 1. A click connects GATT to the bound address;
 * when services are discovered, the upgrade command goes to the UART receive characteristic. When
 * the link then drops, DfuService is started with the asset path, and its progress and error
 * broadcasts come back through mDfuUpdateReceiver into updateProgressBar, which sets otabut to 3
 * on completion and to 1 on failure.
 */
package com.quasafen.earwornsnoring.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quasafen.earwornsnoring.entity.BleSendMsgBean;
import com.quasafen.earwornsnoring.ota.DfuService;
import com.quasafen.earwornsnoring.service.UartService;
import com.quasafen.earwornsnoring.util.BleSendUtil;
import com.quasafen.earwornsnoring.util.BluetoothScanUtil;
import com.quasafen.earwornsnoring.util.ByteDataConvertUtil;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.ToastUtil;
import com.quasafen.earwornsnoring.util.TypefaceUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 固件升级
 */
@SuppressLint("NewApi")
public class FirmwareUpgradeActivity extends Activity {
	private ToastUtil toast_util; // 吐司
	private TypefaceUtil type; // 加载字体库
	private TextView content; 
	private ImageView return_back; // 返回按钮
	private TextView title; // 标题
	private TextView device_name; //设备名称
	private TextView firmware_upgrade_can_fw; ///可用的固件 
	private Button upgrade; //升级
	private TextView tv_fwinfo; 
	private ProgressBar pb_upfw;
	
	/**
	 * Opened in onCreate before init runs, because init reads fwversion and fly.power from it and
	 * the click handler later reads binding_address from it.
	 */
	private SharedPreferences share = null;
	private BluetoothScanUtil bluetoothScanUtil; //蓝牙扫描
	private String filepath; //固件路径
 	/**------启动---fota---部分------*/
	private String addressmac;
	BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
	/**
	 * Counts DFU restarts after an error. Each upgrade click resets it to 0, and the error handler
	 * restarts only while it is below 1, which allows one retry per click.
	 */
	private int startcount = 0; //service启动的次数
	/**
	 * Built in init before the asset listing, so it exists even when init returns early. The DFU
	 * start, the retry and the completion step all start or stop this same intent, so extras from
	 * one start stay on it for the next.
	 */
	private Intent service; //升级服务意图
	/**
	 * Cleared when a read characteristic reports low power. Once it is false, the delayed DFU
	 * start after a disconnect is skipped for the rest of this screen's life.
	 */
	private boolean ispowerok = true; //电量是否OK 
	/**
	 * Set only when an upgradable file was found and a disconnect broadcast was sent; onDestroy
	 * then sends the matching reconnect broadcast.
	 */
	private boolean isnewfw = false; //有没有新的固件
	public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_PATH";
	public static final String EXTRA_FILE_URI = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_URI";
	public static final String EXTRA_DATA = "no.nordicsemi.android.nrftoolbox.dfu.EX TRA_DATA";
	/**
	 * These three preference keys are written by startOtaService just before each DFU start.
	 */
	private static final String PREFS_DEVICE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_DEVICE_NAME";
	private static final String PREFS_FILE_NAME = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_NAME";
	private static final String PREFS_FILE_SIZE = "no.nordicsemi.android.nrftoolbox.dfu.PREFS_FILE_SIZE";
	/**-----初始状态----0-----
	 * ----可以更新-----1----
	 * ----正在更新-----2----
	 * ----更新完成或电量不足,点击返回按钮---3-----*/
	private int otabut = 0;
	/**
	 * Set after the upgrade command is written on service discovery, and cleared after a discovery
	 * failure or a DFU error.
	 */
	private boolean otastart = false; 
	/**----启动---fota---部分---end---*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firmware_upgrade);
		// Same preference file that ManagerDeviceActivity reads binding_address from.
		share = super.getSharedPreferences("share_earwornsnoring_name", Context.MODE_PRIVATE);  
		init(); // 初始化控件
		// 注册广播接收器
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// Registered with LocalBroadcastManager, so only broadcasts sent through it in this
		// process arrive; onDestroy unregisters it.
		broadcastManager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
	}
	
	
	private void init() {
		toast_util = new ToastUtil(this);
		type = new TypefaceUtil(this);
		// 绑定界面控件
		content = (TextView) findViewById(R.id.update_content);
		title = (TextView) findViewById(R.id.title_name_menu_main);
		pb_upfw = (ProgressBar) findViewById(R.id.pb_upfw);
		return_back = (ImageView) findViewById(R.id.return_back);
		device_name = (TextView) findViewById(R.id.firmware_upgrade_device_name);
		upgrade = (Button) findViewById(R.id.firmware_upgrade_upgrade);
		tv_fwinfo = (TextView) findViewById(R.id.tv_fwinfo);
		firmware_upgrade_can_fw = (TextView) findViewById(R.id.firmware_upgrade_can_fw);
		
		// 设置默认name
		String fwinfo = share.getString("fwversion", ""); // 取出名字
		device_name.setText(getResources().getString(R.string.firmware_upgrade_name_title) + fwinfo);
		
		// 按钮事件
		return_back.setOnClickListener(new OnClickListenerImpl());
		upgrade.setOnClickListener(new OnClickListenerImpl());
		
		/** 遍历路径下的文件 - start*/
		service = new Intent(this, DfuService.class);
		String[] files = null;
		try {
			files = this.getResources().getAssets().list("fw");
		} catch (IOException e) {
			// Returning here leaves otabut at 0, so the upgrade button does nothing, and the
			// Chinese typefaces below are not applied.
			return; //assets下无目录
		} 
		
		// With an empty or missing fw folder, otabut stays 0 and the upgrade button stays inert.
		if (files != null && files.length > 0) {
			/** 检查传值当前电量-start */
			/* 如果电量小于这个值,直接返回*/
			filepath = files[0]; //取文件名称
			// Cuts at the first dot, so "xx_12.hex" becomes "xx_12". The name is expected to
			// contain a dot.
			String tmpfile = files[0].substring(0, files[0].indexOf("."));
			// Keeps the part after the last underscore, the version: "xx_12" gives "12".
			tmpfile = tmpfile.substring(tmpfile.lastIndexOf("_") + 1);
			// Defaults to 20 when no level was stored, which passes the check. A stored 19 sets
			// otabut to 3 and closes the screen.
			int powervol = share.getInt("fly.power", 20); 
			if(powervol < 20){ //如果电量小于20一点提示
				otabut =3;
				upgrade.setText(getResources().getString(R.string.back));
				// finish only schedules the close, so the toast below still shows.
				this.finish();
				toast_util.getToast(getResources().getString(R.string.firmware_upgrade_power_lowpower_no_up));
			}else {
			//如果电量足够 那就继续更新
				firmware_upgrade_can_fw.setText(getResources().getString(R.string.firmware_upgrade_can_fw) + tmpfile);
				otabut = 1;
				//发送断开连接的广播
				sendBroadcast(new Intent("quasafen.user.disconnection"));
				this.isnewfw = true;
			}
		}
		
		// 设置字体
		if (isZh()) {
			title.setTypeface(type.getChinese());
			content.setTypeface(type.getChinese());
			device_name.setTypeface(type.getChinese());
			tv_fwinfo.setTypeface(type.getChinese());
			upgrade.setTypeface(type.getChinese());
			firmware_upgrade_can_fw.setTypeface(type.getChinese());
		}
	}
	
	
	/**----启动---fota---部分---*/
	/***
	 * 
	 * @param addressmac
	 *            mac地址
	 * @return 是否连接到GATT服务
	 */
	public boolean connect(String addressmac) {
		// Returns false without connecting when there is no adapter, no BLE support or Bluetooth
		// is off. True only means the attempt started; mGattCallback reports the result. The
		// address is kept for the later DFU start.
		final BluetoothManager bluetoothManager = (BluetoothManager) this
				.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
		this.addressmac = addressmac;
		// 检查是否支持蓝牙设备
		if (bluetoothAdapter == null || !this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) || !bluetoothAdapter.isEnabled()) {
			return false;
		}
		final BluetoothDevice mBluetoothDevice = bluetoothAdapter.getRemoteDevice(addressmac);
		if (bluetoothAdapter == null || (mBluetoothDevice == null)) {
			return false;
		}		
		// autoConnect false requests a direct connection. The returned handle is what the
		// callback, close and writeRXCharacteristic work on.
		mBluetoothGatt = mBluetoothDevice.connectGatt(this, false,
				mGattCallback);
		return true;
	}
	
	public void closeGatt() {
		try {
			if (mBluetoothGatt != null) {
				refreshDeviceCache(mBluetoothGatt);
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Nulls mBluetoothGatt, so later writes return early and a second call does nothing. Errors
	 * are swallowed so onDestroy and the disconnect callback can call it in any state.
	 */
	public void close() {
		try {
			if (mBluetoothGatt == null) { // 没有连接
				return ;
			}
			refreshDeviceCache(mBluetoothGatt);
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.cancelDiscovery();
				mBluetoothAdapter = null;
			}
		} catch (Exception e) {
		}
		System.gc();
	}

	/**
	 * 清除缓存
	 * @param gatt
	 */
	private void refreshDeviceCache(BluetoothGatt gatt) {
		// refresh is not public BluetoothGatt API, so it is looked up by reflection. If the lookup
		// or the call throws, the cache is simply left alone.
		try {
			Method refresh = gatt.getClass().getMethod("refresh");
			if (refresh != null) {
				refresh.invoke(gatt);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * 启动升级服务
	 */
	public void startOtaService() {
		// Uses addressmac set by connect and filepath set by init, so both must have run first.
		SharedPreferences.Editor editor = share.edit();
		editor.putString(PREFS_DEVICE_NAME, "1"); 
		editor.putString(PREFS_FILE_NAME, "fw/" + filepath);
		editor.putString(PREFS_FILE_SIZE, "1");
		// commit writes synchronously, so the values are stored before the service starts below.
		editor.commit();
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", addressmac);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", "DfuTarg");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", "fw/"+ filepath);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI",
				"http://api.firmware.example:8089/cloud/version/as01_1291.hex");
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
		// The result of startService is only printed. Calling it while the service runs delivers
		// another start to the same service.
		System.out.println("启动服务" + startService(service));
	}


	/**
	 * 写入操作
	 * @param value
	 */
	public void writeRXCharacteristic(byte[] value){
		String send = "";
		for (byte s : value) {
			send += s;
		}
		// Without a connection nothing is written. A missing UART service or characteristic also
		// tears the connection down through close.
		if (mBluetoothGatt == null)
			return;
		// Service接收
		BluetoothGattService RxService = mBluetoothGatt.getService(UartService.RX_SERVICE_UUID);
		if (RxService == null) {
			close();
			return;
		}
		BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(UartService.RX_CHAR_UUID);
		if (RxChar == null) {
			close();
			return;
		}
		// The actual write is left to BleSendUtil, which gets the data, the gatt handle and the
		// characteristic together.
		BleSendMsgBean blemsg = new BleSendMsgBean();
		blemsg.setData(value);
		blemsg.setGatt(mBluetoothGatt);
		blemsg.setRxChar(RxChar);
		BleSendUtil.sendMsg(blemsg);
	}
	
	
	
	private BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			// 连接成功
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// The upgrade command can only be written after discovery, which
				// onServicesDiscovered handles.
				mBluetoothGatt.discoverServices();
				Log.i("---", "------连接成功");
				//发送状态为连接成功
				sendBroadcast(new Intent("quasafen.connection"));
				mHandler.sendEmptyMessage(4);
			}else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// Closing first nulls mBluetoothGatt, so nothing more is written on the dropped
				// link. A failed bond removal is only printed.
				close();
				BluetoothDevice mDevice = gatt.getDevice();
				if(mDevice != null){
					try{
						BluetoothScanUtil.removeBond(BluetoothDevice.class, mDevice);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// The DFU service is started one second after the link drops, and only if the
				// device did not report low power and the upgrade was not stopped (otabut 2); a
				// disconnect for any other reason also lands here.
				mHandler.postDelayed(new Runnable() {				
					@Override
					public void run() {
						if(ispowerok && otabut == 2)
						startOtaService();
					}
				}, 1000);
			}
		
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// On success the upgrade command is sent. The DFU start then waits for the disconnect
			// handled in onConnectionStateChange.
			if (status == BluetoothGatt.GATT_SUCCESS) {// 正常启动
				writeRXCharacteristic(Constants.CMD_FW_UP);
				otastart = true;
			}else { //关闭
				// Returns to the ready state so the button can try again. The text change is
				// posted because GATT callbacks do not run on the main thread.
				otabut = 1;
				mHandler.post(new Runnable() {					
					@Override
					public void run() {
						tv_fwinfo.setText(FirmwareUpgradeActivity.this.getResources().getString(R.string.ota_fail_update));
					}
				});
				otastart = false;
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				byte[] value = characteristic.getValue();
				System.out.println(ByteDataConvertUtil.getStrBytes(value, 0, value.length));
				// Reads the second byte unsigned: a value such as {x, 0x01} marks low power and
				// blocks the DFU start. Needs at least two bytes.
				if(((value[1] & 0xff) == 1) ){
					ispowerok = false;
					tv_fwinfo.setText(getResources().getString(R.string.firmware_upgrade_power_lowpower));
				}
				
			}
		}
	};
	
	private final BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			/**
			 * 进度        值0-100,完成后-6
			 * 错误        出错时的错误码
			 */
			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				// Progress is either a percentage or a negative state code; updateProgressBar
				// tells the two apart.
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				// With error true, any code other than the handled negative values reaches the
				// failure branch, which resets otabut to 1.
				updateProgressBar(error, 0, 0, true);
				if(startcount < 1){//出错后只重试一次
					mHandler.postDelayed(new Runnable() { 
						public void run() { 
							// Stops the running service before starting it again with the same
							// intent.
							stopService(service); 
							startOtaService();  
							startcount++;
						} 
					}, 0);
				}
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG".equals(action)) {
				//日志不处理
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				String state = BluetoothAdapter.EXTRA_STATE;
				int stat = intent.getIntExtra(state, -1);
				System.out.println("-----蓝牙状态"+stat);
				switch (stat) { 
				case BluetoothAdapter.STATE_ON:
					//蓝牙已打开
					startOtaService();
					break;
				default:
					break;
				}
			}
		}
	};
	
	/**
	 * 消息处理
	 */
	private Handler mHandler = new Handler(){
		// Runs on the thread that created it, here the main thread. It handles what 0 with arg1 0
		// (found flag in obj), 1 (cannot connect) or 2 (Bluetooth off); other codes, such as the 4
		// from the connect callback, do nothing.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0: //扫描
				switch (msg.arg1) {
				case 0:
					// A null or false obj means no device was found, which shows a toast.
					Boolean isok = (Boolean) msg.obj;
					if(isok == null || !isok){
						toast_util.getToast(getResources().getString(R.string.msg_no_scan_dervice));
					}
					break;
				case 1:
					toast_util.getToast(getResources().getString(R.string.manage_device_cant_conn_blue));
					break;
				case 2:
					toast_util.getToast(getResources().getString(R.string.msg_no_open_bluetooth));
					break;
				}
			default:
				break;
			}
		};
	};
	
	/**
	 * 按钮响应监听
	 */
	private class OnClickListenerImpl implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.return_back:
				FirmwareUpgradeActivity.this.finish();
				break;
			case R.id.firmware_upgrade_upgrade:
				 ///----启动---fota---部分---1----未更新---2----正在更新-3----升级完成
				if(otabut == 1){
					// Upgrading needs a bound device, whose address is read from the preferences.
					String address = share.getString("binding_address", null);
					if(address == null){
						//提示没有绑定设备
						toast_util.getToast(getResources().getString(R.string.msg_no_binding_dervice));
					}else {
						// Gives this attempt a fresh retry budget.
						startcount = 0;
						FirmwareUpgradeActivity.this.pb_upfw.setVisibility(View.VISIBLE);
						FirmwareUpgradeActivity.this.upgrade.setText(getResources().getString(R.string.ota_stop_update));
						FirmwareUpgradeActivity.this.tv_fwinfo.setText(FirmwareUpgradeActivity.this.getResources().getString(R.string.msg_scan));
						// otabut becomes 2 only when an attempt started. The link result arrives
						// later through mGattCallback.
						if (connect(address)) {
							otabut = 2;
						} else { //蓝牙不可用或未开启,回到可更新状态
							FirmwareUpgradeActivity.this.pb_upfw.setVisibility(View.GONE);
							FirmwareUpgradeActivity.this.upgrade.setText(getResources().getString(R.string.ota_start_update));
							// When checkBluetoothBle returns 2, the Bluetooth-off text is shown;
							// any other value shows the cannot-connect text.
							FirmwareUpgradeActivity.this.tv_fwinfo.setText(getResources().getString(BluetoothScanUtil.checkBluetoothBle(FirmwareUpgradeActivity.this) == 2
									? R.string.msg_no_open_bluetooth : R.string.manage_device_cant_conn_blue));
						}
					}
				}else if (otabut == 2) {
					// otabut is set to 1 before the stop broadcast, so a disconnect that follows
					// skips the delayed DFU start.
					otabut = 1;
					//停止更新
					FirmwareUpgradeActivity.this.upgrade.setText(getResources().getString(R.string.ota_start_update));
					FirmwareUpgradeActivity.this.pb_upfw.setVisibility(View.GONE);
					//发送service停止广播
					final Intent intent = new Intent("no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION");
					intent.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_ACTION", 2);
					final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(FirmwareUpgradeActivity.this);
					broadcastManager.sendBroadcast(intent);
				} else if (otabut == 3) {
					//如果是3状态 退出
					FirmwareUpgradeActivity.this.finish();
				}
				break;
			default:
				break;
			}
		}
	}


	@Override
	protected void onDestroy() {
		// Unregisters the DFU receiver, asks for a reconnect if init had asked for a disconnect,
		// then closes any GATT link still open.
		super.onDestroy();
		final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.unregisterReceiver(mDfuUpdateReceiver);
		if(isnewfw){
			//发送重新连接的广播
			sendBroadcast(new Intent("broadcase.connect.device"));
		}
		close();
	}
	
	/**
	 * 升级进度条更新
	 * @param progress
	 * @param part
	 * @param total
	 * @param error
	 */
	private void updateProgressBar(final int progress, final int part,
			final int total, final boolean error) {
		// Negative values are state codes: -1 shows connecting, -6 finishes, -7 cancels a
		// notification, and -2, -4 and -5 are ignored. Any other value is a percentage or, when
		// error is true, an error code.
		switch (progress) {
		case -1: //正在连接
			tv_fwinfo.setText(getResources().getString(R.string.msg_conning));
			break;
		case -2:
			break;
		case -4:
			break;
		case -5:
			break;
		case -6: //升级完成
			stopService(service);
			this.tv_fwinfo.setText(getResources().getString(R.string.ota_update_ok));
			// otabut 3 makes the button close the screen. The reconnect broadcast follows 2000 ms
			// later.
			otabut = 3;
			this.upgrade.setText(getResources().getString(R.string.back));
			this.pb_upfw.setVisibility(View.GONE);
			/**发送重新连接UART*/
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					//发送重新连接的广播
					sendBroadcast(new Intent("broadcase.connect.device"));
				}
			}, 2000);	
			break;
		case -7: //升级终止
			//更新取消 关闭提示框
			new Handler().postDelayed(new Runnable() {
				// The notification is cancelled after a 200 ms delay.
				public void run() {
					((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(283);
				}
			}, 200);
			break;
		default:
			pb_upfw.setIndeterminate(false);
			if (error) {
				otabut = 1;
				//失败提示
				this.upgrade.setText(getResources().getString(R.string.ota_start_update));
				this.tv_fwinfo.setText(getResources().getString(R.string.ota_fail_update));
				otastart = false;
			} else {
				// For example, progress 45 sets the bar to 45 and shows "45%".
				pb_upfw.setProgress(progress);
				this.tv_fwinfo.setText(progress + "%");
			}
			break;
		}
	}
	
	private static IntentFilter makeDfuUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
		return intentFilter;
	}
	
	/**
	 * 判断是否系统是中文
	 * @return
	 */
	private boolean isZh() {
		// Only the language is checked, not the region, so every Chinese locale gets the Chinese
		// typeface.
		Locale locale = getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if (language.endsWith("zh"))
			return true;
		else
			return false;
	}
}
