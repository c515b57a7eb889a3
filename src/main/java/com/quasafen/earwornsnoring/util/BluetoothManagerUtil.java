/*
 * Checks for BLE support, asks the user to turn Bluetooth on if it is off, and runs 5-second LE
 * scans that report each found device to the caller. The constructor runs initBle when a context
 * is given; initBle sets flag and builds the scan callback, which turns each result into a
 * name/address/RSSI map for BlueCallBack. scanLeDevice starts the scan through the caller's
 * handler and posts a stop that sends a what=0 message back on that handler.
 */
package com.quasafen.earwornsnoring.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quasafen.earwornsnoring.activity.R;

import java.util.HashMap;

@SuppressLint("NewApi")
public class BluetoothManagerUtil{

	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private Handler mHandler;// 主线程更新
	
	private BluetoothManagerUtil.BlueCallBack callBack;
	/**
	 * Static, so every instance shares the adapter last stored by any initBle.
	 */
	private static BluetoothAdapter mBluetoothAdapter;
	private Context context;
	private static final long SCAN_PERIOD = 5000;
	/**
	 * True only when BLE is supported and an adapter was obtained; read through isFlag.
	 */
	private boolean flag = false;
	private boolean isResult = false;
	
	private boolean isStart=false;
	
	private ToastUtil toast;

	public BluetoothManagerUtil(Context context, BluetoothManagerUtil.BlueCallBack callBack, Handler mHandler) {
		this.mHandler = mHandler;
		this.context = context; 
		this.callBack = callBack;
		toast = new ToastUtil(context);
		if (this.context != null) {
			initBle();
		}
	}
	
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * 初始化蓝牙
	 */
	private void initBle() {
		// 检查当前手机是否支持ble 蓝牙,如果不支持则标记为不可用
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			setFlag(false);
		}else{
			// 初始化 Bluetooth adapter, 通过蓝牙管理器得到一个参考蓝牙适配器(API必须在以上android4.3或以上和版本)
			BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			// 检查设备上是否支持蓝牙
			if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
					&& bluetoothAdapter != null) {
				if (!bluetoothAdapter.isEnabled()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					// This only opens the system enable request; the code goes on without waiting
					// for the user's answer.
					context.startActivity(enableBtIntent);
				}
				// 初始化蓝牙适配器
				bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
				mBluetoothAdapter = bluetoothManager.getAdapter();
				// 检查是否支持蓝牙设备
				if (mBluetoothAdapter == null) {
					setFlag(false);
				}else{
					setFlag(true);
					mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
						// 扫描的回调
						@Override
						public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
							StringBuilder stringBuilder = new StringBuilder(scanRecord.length);
							for (byte byteChar : scanRecord){
								// Each byte becomes two upper-case hex digits, e.g. bytes 0x02,
								// 0x1A give "021A".
								stringBuilder.append(String.format("%02X", byteChar));
							}
							Log.i("-----", stringBuilder.toString());
							HashMap<String, String> hashMap = new HashMap<String, String>();
							hashMap.put("device_name", device.getName());
							hashMap.put("device_address", device.getAddress());
							// For rssi -60 the stored value is "RSSI:-60".
							hashMap.put("device_RSSI", "RSSI:" + rssi);
							callBack.blueCallBack(hashMap);
						}
					};
				}
			}else{
				toast.getToast(context.getString(R.string.manage_device_cant_conn_blue));
			}	
		}
	}
	
	public void scanLeDevice(final boolean enable) {
		// isStart blocks a second start while a scan runs; a call with enable true during a scan
		// falls to the else branch and stops it.
		if (enable&&!isStart) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.startLeScan(mLeScanCallback);
				}
			});
			isStart=true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// If scanLeDevice(false) already stopped the scan, isStart is false here and
					// no message is sent.
					if (isStart) {
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
						isStart=false;
						Message msg=new Message();
						msg.what=0;
						msg.obj=isResult;
						mHandler.sendMessage(msg);
					}
				}
			}, SCAN_PERIOD);
		} else {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			isStart=false;
		}
	}

	public interface BlueCallBack {
	    void blueCallBack(HashMap<String, String> result);
	}
}
