/*
 * Background service that keeps the GATT link to the bound earpiece. It scans for the address
 * saved under BINDINGADDRESS, connects, enables notifications on TX, and then writes command
 * frames to RX through BleSendUtil. Broadcasts from the screens drive connect, close, sync and the
 * settings commands, and state goes back to the screens as broadcasts and SharedPreferences
 * values. mBluetoothGatt is the shared link state: each GATT callback ignores any other gatt, and
 * close clears it. A sync runs as a fixed chain: snore records, their end frame and a clear, then
 * per-minute sleep samples, their end frame, a clear and DATA_SYNC_END.
 */
package com.quasafen.earwornsnoring.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.db.SleepDB;
import com.quasafen.earwornsnoring.db.SnoreDetailsDB;
import com.quasafen.earwornsnoring.entity.BleSendMsgBean;
import com.quasafen.earwornsnoring.entity.ScanBleDevice;
import com.quasafen.earwornsnoring.entity.Sleep;
import com.quasafen.earwornsnoring.entity.SnoreDetails;
import com.quasafen.earwornsnoring.util.BleSendUtil;
import com.quasafen.earwornsnoring.util.BluetoothScanUtil;
import com.quasafen.earwornsnoring.util.ByteDataConvertUtil;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.FlyUtil;
import com.quasafen.earwornsnoring.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * 串口服务：与耳戴设备的蓝牙连接（Nordic UART，RX 由 app 写，TX 由设备通知）
 *
 * Frame, each write and each notification one frame of at most 20 bytes:
 *   [0] 0x0A  [1] command  [2] [3] two parameter bytes  [4..] data (where there is data, byte 3 is its length).
 * app -> device (Constants.CMD_*): 0x17 00 00 ask the battery; 0x13 00 00 ask the device info;
 *   0x12 00 02 5A 5A link check (echoed); 0x22 01 01 send the snore records, 0x22 00 00 clear them;
 *   0x23 01 02 + first index (2 bytes) send the sleep samples, 0x25 00 01 01 clear them;
 *   0x21 01 01 / 00 00 real time on / off; 0x19 01 + lamp (1 on, 0 off); 0x16 00 02 + sensitivity, strength;
 *   0x11 00 00 reboot into the boot loader (the device drops the link).
 * device -> app: [2] 1 = data follows, 0 = end of a transfer; [3] data length.
 *   0x17: battery %.   0x13: fw(2) hw(2) serial(4) id(2) mac(6), each byte two BCD/hex digits.
 *   0x22: day hour minute second (BCD, bytes 4..7, FlyUtil.convertDateByByte), stopLevel (160 sleep start,
 *         176 sleep end, 1..8 stopped at that level, 9 snoring not stopped, 0xFF = -1 earpiece event),
 *         snore, peak (1 worn on, 2 taken off).
 *   0x23: day hour minute second (BCD), sound, gsensor, posture, sleepstate (one sample a minute).
 *   0x21: snore, stopLevel, colour (1..4).
 */
@SuppressLint("NewApi")
public class UartService extends Service {

	/**
	 * RX and TX are looked up inside RX_SERVICE_UUID; CCCD is the standard Client Characteristic
	 * Configuration descriptor, written to turn on TX notifications.
	 */
	public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final IBinder mBinder = new LocalBinder();
	/**
	 * Null means no link is open or pending. connect, scanCallBack and send all check it, and
	 * every GATT callback compares its gatt to it, so events from a closed link are ignored.
	 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothScanUtil scanUtil;
	/**
	 * True only after the TX notification descriptor write completes; sync sends nothing before
	 * that.
	 */
	private boolean connected = false;
	private SharedPreferences share;
	private ToastUtil toast;

	public class LocalBinder extends Binder {
		public UartService getService() {
			return UartService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		share = getSharedPreferences(Constants.SHARE_FILE_NAME, Context.MODE_PRIVATE);
		toast = new ToastUtil(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.BROADCAST_ACTION_USER_CONNECTION);
		filter.addAction(Constants.BROADCAST_ACTION_USER_DISCONNECTION);
		filter.addAction(Constants.BROADCAST_ACTION_UNBIND);
		filter.addAction(Constants.BROADCAST_ACTION_SYNC_DATA);
		filter.addAction(Constants.BROADCAST_ACTION_REAL_TIMESTART);
		filter.addAction(Constants.BROADCAST_ACTION_REAL_TIMEEND);
		filter.addAction(Constants.BROADCAST_ACTION_PILOT_LAMP);
		filter.addAction(Constants.BROADCAST_ACTION_DELICACY);
		registerReceiver(receiver, filter);
		// connect returns at once when no device is bound, so the service then stays idle until a
		// connection broadcast arrives.
		connect();
	}

	@Override
	public void onDestroy() {
		// The receiver is unregistered first, so no broadcast can call connect again while close
		// tears the link down.
		unregisterReceiver(receiver);
		close();
		super.onDestroy();
	}

	/** 各界面发来的广播 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constants.BROADCAST_ACTION_USER_CONNECTION.equals(action)) {
				connect();
			} else if (Constants.BROADCAST_ACTION_USER_DISCONNECTION.equals(action)
					|| Constants.BROADCAST_ACTION_UNBIND.equals(action)) {
				close();
			} else if (Constants.BROADCAST_ACTION_SYNC_DATA.equals(action)) {
				sync();
			} else if (Constants.BROADCAST_ACTION_REAL_TIMESTART.equals(action)) {
				send(Constants.CMD_REAL_TIME_START);
			} else if (Constants.BROADCAST_ACTION_REAL_TIMEEND.equals(action)) {
				send(Constants.CMD_REAL_TIME_END);
			} else if (Constants.BROADCAST_ACTION_PILOT_LAMP.equals(action)) {
				// copyOf yields exactly 4 bytes, truncated or zero-padded, so byte 3 can take the
				// lamp state while the shared constant stays unchanged; the lamp defaults to on
				// when nothing is stored.
				byte[] cmd = Arrays.copyOf(Constants.CMD_PILOT_LAMP, 4);
				cmd[3] = (byte) (share.getBoolean(Constants.SHARE_PILOT_LAMP, true) ? 1 : 0);
				send(cmd);
			} else if (Constants.BROADCAST_ACTION_DELICACY.equals(action)) {
				// clone keeps the shared constant intact, and the constant must be at least 6
				// bytes long. Each stored int is narrowed to its low byte, and a missing value
				// sends 0.
				byte[] cmd = Constants.CMD_DELICACY.clone();
				cmd[4] = (byte) share.getInt("sensitivity", 0);
				cmd[5] = (byte) share.getInt("strong", 0);
				send(cmd);
			}
		}
	};

	/** 扫描结果：蓝牙不可用、未开启或没找到绑定的设备时提示 */
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the flag from checkBluetoothBle or from the scanner. A value of 2 shows
			// the bluetooth-off message, any other non-zero value the cannot-connect one, and 0
			// with obj false the not-found one; when arg1 is 0, obj must be a Boolean.
			if (msg.arg1 == 2) {
				toast.getToast(getString(R.string.msg_no_open_bluetooth));
			} else if (msg.arg1 != 0) {
				toast.getToast(getString(R.string.manage_device_cant_conn_blue));
			} else if (!(Boolean) msg.obj) {
				toast.getToast(getString(R.string.msg_no_scan_dervice));
			}
		}
	};

	/** 扫描到绑定的设备后连接 */
	private final BluetoothScanUtil.BlueCallBack scanCallBack = new BluetoothScanUtil.BlueCallBack() {
		@Override
		public void blueCallBack(ScanBleDevice result) {
			String address = share.getString(Constants.BINDINGADDRESS, null);
			// Connects only when no GATT exists yet and a device is still bound, so repeated scan
			// results open a single connection; autoConnect false asks for a direct connect.
			if (mBluetoothGatt == null && address != null) {
				mBluetoothGatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
						.connectGatt(UartService.this, false, mGattCallback);
			}
		}
	};

	/** 连接绑定的设备：先扫描到它，再建立 GATT 连接 */
	private void connect() {
		String address = share.getString(Constants.BINDINGADDRESS, null);
		// Returns when no device is bound, a link is already open or pending, or a scan is
		// running, so repeated connection broadcasts start no second scan.
		if (address == null || mBluetoothGatt != null || (scanUtil != null && scanUtil.isStart)) {
			return;
		}
		int flag = BluetoothScanUtil.checkBluetoothBle(this);
		if (flag != 0) {
			// The message has what 0, arg1 set to the flag and obj false; the handler picks the
			// toast from arg1.
			handler.obtainMessage(0, flag, 0, false).sendToTarget();
			return;
		}
		if (scanUtil == null) {
			scanUtil = new BluetoothScanUtil(this, scanCallBack, handler);
		}
		// scanCallBack runs for each result and opens the GATT connection.
		scanUtil.scanLeDevice(true, -1, address);
	}

	/** 断开连接 */
	public void close() {
		BluetoothGatt gatt = mBluetoothGatt;
		// The field is cleared before disconnecting, so the disconnect callback for this gatt
		// fails the identity check and close does not run a second time.
		mBluetoothGatt = null;
		connected = false;
		if (scanUtil != null && scanUtil.isStart) {
			scanUtil.scanLeDevice(false, -1, null);
		}
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
		}
		// The disconnected state is stored and broadcast on every call, even when nothing was
		// connected.
		share.edit().putBoolean(Constants.CONNECTION_STATE, false).commit();
		sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DISCONNECTION_DEVICE));
	}

	/** 同步：先取打鼾记录，结束后再取每分钟的睡眠数据 */
	private void sync() {
		// Until notifications are on, nothing is sent and no start broadcast goes out; after the
		// first command, receive drives the rest of the chain.
		if (connected) {
			sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATA_SYNC_START));
			send(Constants.CMD_SYNC);
		}
	}

	/** 经 BleSendUtil 写入 RX */
	private void send(byte[] value) {
		// The field is read once into a local, so a close in between cannot null it halfway
		// through.
		BluetoothGatt gatt = mBluetoothGatt;
		BluetoothGattService rxService = gatt == null ? null : gatt.getService(RX_SERVICE_UUID);
		BluetoothGattCharacteristic rxChar = rxService == null ? null : rxService.getCharacteristic(RX_CHAR_UUID);
		// With no link, or before services are discovered, the command is dropped without notice.
		if (rxChar == null) {
			return;
		}
		BleSendMsgBean msg = new BleSendMsgBean();
		msg.setData(value);
		msg.setGatt(gatt);
		msg.setRxChar(rxChar);
		BleSendUtil.sendMsg(msg);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				// Discovery must finish before RX and TX can be looked up; onServicesDiscovered
				// continues the setup.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The field still holds this gatt here, so close releases it and tells the
				// screens.
				close();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
			BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_CHAR_UUID);
			BluetoothGattDescriptor descriptor = tx == null ? null : tx.getDescriptor(CCCD);
			// A failed discovery, or a device without the TX descriptor, ends the link rather than
			// leaving it half set up.
			if (status != BluetoothGatt.GATT_SUCCESS || descriptor == null) {
				close();
				return;
			}
			// 打开 TX 通知
			gatt.setCharacteristicNotification(tx, true);
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			// The write completes in onDescriptorWrite, which marks the link usable.
			gatt.writeDescriptor(descriptor);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (gatt != mBluetoothGatt) {
				return;
			}
			// From here send works, so the battery, then the device info, then the sync chain are
			// requested in that order.
			connected = true;
			share.edit().putBoolean(Constants.CONNECTION_STATE, true).commit();
			sendBroadcast(new Intent(Constants.BROADCAST_ACTION_CONNECTION_DEVICE));
			send(Constants.CMD_POWER);
			send(Constants.CMD_DEVICEINFO_QUERY);
			sync();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			if (gatt == mBluetoothGatt && TX_CHAR_UUID.equals(characteristic.getUuid())) {
				receive(characteristic.getValue());
			}
		}
	};

	/** 设备通知 */
	private void receive(byte[] v) {
		// Drops a frame that is null, shorter than the 4-byte header, not starting with 0x0A, or
		// shorter than the header plus the length in byte 3; for example, 0A 17 01 01 5A has 5
		// bytes, at least 4 + 1, and passes. Each case then reads fixed offsets, so it relies on
		// the documented lengths (0x13 reads up to byte 19).
		if (v == null || v.length < 4 || v[0] != 0x0A || v.length < 4 + (v[3] & 0xff)) {
			return;
		}
		switch (v[1]) {
		case 0x17: // 电量
			// Stored unsigned, so 0x64 is 100.
			share.edit().putInt(Constants.SHARE_POWER, v[4] & 0xff).commit();
			sendBroadcast(new Intent(Constants.BROADCAST_ACTION_POWER));
			break;
		case 0x13: // 设备信息
			// Each field is read as hex digits. The mac regex puts a colon after each pair except
			// the last, so A1B2C3D4E5F6 becomes A1:B2:C3:D4:E5:F6.
			SharedPreferences.Editor edit = share.edit()
					.putString("fwversion", ByteDataConvertUtil.to16String(v, 4, 2))
					.putString("hwversion", ByteDataConvertUtil.to16String(v, 6, 2))
					.putString("device_serial", ByteDataConvertUtil.to16String(v, 8, 4))
					.putString("device_id", ByteDataConvertUtil.to16String(v, 12, 2))
					.putString("device_mac", ByteDataConvertUtil.to16String(v, 14, 6).replaceAll("(..)(?!$)", "$1:"));
			// 新绑定的设备待上传绑定信息（DataAsyncUtil）
			if (share.getBoolean("isnewBanding", false)) {
				// The new-binding flag is swapped for bindingUpdate in the same commit.
				edit.putBoolean("bindingUpdate", true).remove("isnewBanding");
			}
			edit.commit();
			break;
		case 0x22: // 打鼾记录
			// Byte 2 equal to 1 means a record follows. Any other value ends the transfer: the
			// device's snore records are cleared, and the request for sleep samples follows.
			if (v[2] == 1) {
				saveSnore(v);
			} else {
				send(Constants.CMD_SYNC_CLEAR);
				send(Constants.CMD_NEW_SYNC);
			}
			break;
		case 0x23: // 睡眠数据
			if (v[2] == 1) {
				saveSleep(v);
			} else {
				// Last step of the chain: the samples are cleared and the screens are told the
				// sync is over.
				send(Constants.CMD_DATA_CLEAR);
				sendBroadcast(new Intent(Constants.BROADCAST_ACTION_DATA_SYNC_END));
			}
			break;
		case 0x21: // 实时数据
			Intent intent = new Intent(Constants.BROADCAST_ACTION_REAL_TIMEDATA);
			// Each value is sent unsigned, in the range 0 to 255.
			intent.putExtra("snore", v[4] & 0xff);
			intent.putExtra("stopLevel", v[5] & 0xff);
			intent.putExtra("colour", v[6] & 0xff);
			sendBroadcast(intent);
			break;
		default:
			break;
		}
	}

	private void saveSnore(byte[] v) {
		Date time = FlyUtil.convertDateByByte(v, 4);
		// A frame whose time cannot be read is skipped.
		if (time == null) {
			return;
		}
		String datadate = format(time, "yyyy-MM-dd HH:mm:ss");
		String deviceid = share.getString("device_id", "");
		SnoreDetailsDB db = new SnoreDetailsDB(this);
		// A record already stored for the same time and device is skipped, so frames sent again by
		// a repeated sync add no duplicates.
		if (db.getSnoreDetailsByDateDervice(datadate, deviceid) != null) {
			return;
		}
		SnoreDetails sd = new SnoreDetails();
		// date groups the record by night, while datadate keeps the exact time.
		sd.setDate(nightOf(time));
		sd.setDatadate(datadate);
		sd.setMinute(FlyUtil.getMinuteByDate(time));
		// 0xFF becomes -1 (earpiece event); any other level is read unsigned, so 0xA0 gives 160
		// (sleep start).
		sd.setStopLevel(v[8] == (byte) 0xff ? -1 : v[8] & 0xff);
		sd.setSnore(v[9] & 0xff);
		sd.setPeak(v[10] & 0xff);
		sd.setMac(share.getString(Constants.BINDINGADDRESS, null));
		sd.setDeviceid(deviceid);
		sd.setUpflag(0);
		db.insert(sd);
	}

	private void saveSleep(byte[] v) {
		Date time = FlyUtil.convertDateByByte(v, 4);
		if (time == null) {
			return;
		}
		String datadate = format(time, "yyyy-MM-dd HH:mm:ss");
		String deviceid = share.getString("device_id", "");
		SleepDB db = new SleepDB(this);
		// Uses the same duplicate rule as saveSnore: timestamp plus device id.
		if (db.getSnoreDetailsByDateDervice(datadate, deviceid) != null) {
			return;
		}
		Sleep sleep = new Sleep();
		sleep.setDatadate(datadate);
		sleep.setMinute(FlyUtil.getMinuteByDate(time));
		sleep.setSound(v[8] & 0xff);
		sleep.setGsensor(v[9] & 0xff);
		sleep.setPosture(v[10] & 0xff);
		sleep.setSleepstate(v[11] & 0xff);
		sleep.setDeviceid(deviceid);
		sleep.setUpflag(0);
		db.insert(sleep);
	}

	/** 一晚的日期：中午以前的记录属于前一天晚上 */
	private static String nightOf(Date time) {
		Calendar c = Calendar.getInstance();
		c.setTime(time);
		// A time before noon counts toward the previous night: 02:30 on the 6th gives the 5th, and
		// 12:00 on the 6th gives the 6th.
		if (c.get(Calendar.HOUR_OF_DAY) < 12) {
			c.add(Calendar.DAY_OF_MONTH, -1);
		}
		return format(c.getTime(), "yyyy-MM-dd");
	}

	private static String format(Date date, String pattern) {
		// Each call builds a new formatter with the default locale; SimpleDateFormat keeps
		// internal state, so none is shared.
		return new SimpleDateFormat(pattern).format(date);
	}
}
