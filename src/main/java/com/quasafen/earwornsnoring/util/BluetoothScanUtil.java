/*
 * Runs LE scans either by a device type read from the advertisement or for one known address, and
 * reports matches through BlueCallBack and scan status through the caller's handler. Every scan
 * call first reruns initBle, which checks in order for an adapter, for the BLE feature and for
 * Bluetooth being on, sets flag to 0 or an error code and, on error, sends that code at once. A
 * type scan reports every match for 5 s; an address scan stops at the first match or after 10 s.
 * Handler messages use what 0 with isResult in obj and flag in arg1.
 */
package com.quasafen.earwornsnoring.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.entity.ScanBleDevice;

import java.lang.reflect.Method;
import java.util.Arrays;

@SuppressLint("NewApi")
public class BluetoothScanUtil{

	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	
	private BluetoothAdapter.LeScanCallback maddressLeScanCallback;
	
	private Handler mHandler;// 主线程更新
	
	private BluetoothScanUtil.BlueCallBack callBack;
	private Context context;
	private static final long SCAN_PERIOD = 5000;
	public int flag = 0;
	private boolean isResult = false;
	
	public boolean isStart; 
	
	private BluetoothAdapter mBluetoothAdapter;
	
	private int deviceTypeid;
	
	private String scanaddress = null;
	
	private ToastUtil toastUtil = null;

	public BluetoothScanUtil(Context context, BluetoothScanUtil.BlueCallBack callBack, Handler mHandler) {
		// mHandler must be set before initBle runs, because initBle may send a message right away.
		this.mHandler = mHandler;
		this.context = context; 
		this.callBack = callBack;
		toastUtil = new ToastUtil(this.context);
		// Both callbacks are built before initBle, so they exist even if the checks fail.
		MleScanCallBack();
		mMaddressLeScanCallBack();
		if (this.context != null) {
			initBle();
		}
	}

	/**
	 * 初始化蓝牙
	 */
	private boolean initBle() {

		flag = 0;
		try {
			// 初始化 Bluetooth adapter, 通过蓝牙管理器得到一个参考蓝牙适配器(API必须在以上android4.3或以上和版本)
			BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			// If BluetoothManager can't be loaded, the error is swallowed and mBluetoothAdapter
			// keeps its earlier value, null on the first call, which the next check reports as
			// code 1.
			mBluetoothAdapter = bluetoothManager.getAdapter();
		} catch (NoClassDefFoundError e) {
		}
		if (mBluetoothAdapter == null) {
			flag = 1;// 设备不支持蓝牙功能
			sendMessage();
			return false;
		}
		else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// 检查当前手机是否支持ble 蓝牙
			flag = 3;// 不支持此品牌手机
			sendMessage();
			return false;
		}else if (!mBluetoothAdapter.isEnabled()) {
			flag = 2;// 蓝牙没开启
			sendMessage();
			return false;
		}
		return true;
	}
	
	public void scanLeDevice(final boolean enable,final int deviceTypeid) {
		
		// Rechecking on every call means turning Bluetooth off between scans yields code 2 rather
		// than a start attempt.
		initBle();
		this.deviceTypeid = deviceTypeid;
		if (flag!=0) {
			// initBle 已把状态发给 handler
		}else {
			if (enable&&!isStart) {
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				isStart=true;
				// isResult is reset per scan, so the 5 s stop message reports whether this scan
				// found a match.
				isResult=false;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isStart) {
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							isStart=false;
							sendMessage();
						}
					}
				}, SCAN_PERIOD);
			} else {
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				isStart=false;
			}
		}
	}

	private void MleScanCallBack() {
		try {
			mLeScanCallback=new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
					
					Log.i("",device.getName()+"--"+device.getAddress()+"---"+Arrays.toString(scanRecord));
					
					// 广播数据第11字节为设备类型，-1 表示不限类型
					if (deviceTypeid ==-1||(scanRecord != null && scanRecord.length > 10 && deviceTypeid == scanRecord[10])) {
						isResult=true;
						ScanBleDevice scanBleDevice = new ScanBleDevice();
						scanBleDevice.setDevice(device);
						scanBleDevice.setRssi(rssi);
						scanBleDevice.setScanRecord(scanRecord);
						
						callBack.blueCallBack(scanBleDevice);
					}
				}
			};
		} catch (NoClassDefFoundError e) {
			toastUtil.getToast(context.getString(R.string.manage_device_cant_conn_blue));
		}
	}
	
	private void mMaddressLeScanCallBack() {
		try {
			maddressLeScanCallback=new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
					
					StringBuilder stringBuilder = new StringBuilder(scanRecord.length);
					for (byte byteChar : scanRecord){
						stringBuilder.append(String.format("%02X", byteChar));
					}
					Log.i("-------", stringBuilder.toString());
					
					Log.i("",device.getName()+"------"+device.getAddress()+"-----------"+Arrays.toString(scanRecord));
					// Adverts named "DfuTarg" are ignored even at the wanted address.
					if (device.getAddress().equals(scanaddress)&&!"DfuTarg".equals(device.getName())) {
						mBluetoothAdapter.stopLeScan(maddressLeScanCallback);
						if (!isResult) {
							isResult=true;
							// This stops the address scan, clears isStart and sets scanaddress to
							// null, so later callbacks no longer match; isResult is set first,
							// which keeps the 10 s timer from sending a message.
							scanLeDevice(false,-1,null);
							
							ScanBleDevice scanBleDevice = new ScanBleDevice();
							scanBleDevice.setDevice(device);
							scanBleDevice.setRssi(rssi);
							scanBleDevice.setScanRecord(scanRecord);
							callBack.blueCallBack(scanBleDevice);
						}
					}
				}
			};
		} catch (NoClassDefFoundError e) {
			toastUtil.getToast(context.getString(R.string.manage_device_cant_conn_blue));
		}
	}
	
	public void scanLeDevice(final boolean enable, final int deviceTypeid, final String scanaddress) {
		this.deviceTypeid=deviceTypeid;
		// initBle is called inside this log call, and it is the only place this method runs the
		// checks, so removing the log would leave flag stale.
		Log.i("扫描","扫描："+scanaddress+"---"+initBle());
		this.scanaddress=scanaddress;
		if (flag!=0) {
			// initBle 已把状态发给 handler
		}else {
			if (enable&&!isStart) {
				isStart=true;
				isResult=false;
				Log.i("扫描","扫描正在进行");
				// Stopping first clears any earlier registration of this callback before starting
				// it again.
				mBluetoothAdapter.stopLeScan(maddressLeScanCallback);
				mBluetoothAdapter.startLeScan(maddressLeScanCallback);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The timer only acts when nothing was found; after a match, the callback
						// has already stopped the scan and cleared isStart.
						if (!isResult) {
							sendMessage();
							mBluetoothAdapter.stopLeScan(maddressLeScanCallback);
							isStart=false;
						}
					}
				}, 10000);
			} else {
				mBluetoothAdapter.stopLeScan(maddressLeScanCallback);
				isStart=false;
			}
		}
	}

	/**
	 * 
	  * 方法名：sendMessage 
	  * 说明：	 蓝牙扫描结果发送handler
	  * 无返回值并无任何回调函数
	 */
	private void sendMessage() {
		Message msg=new Message();
		msg.what=0;
		msg.obj = isResult;
		msg.arg1 = flag;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Uses the same checks in the same order as initBle, but returns the code without touching
	 * flag or the handler; e.g. Bluetooth off on a BLE phone returns 2.
	 */
	public static int checkBluetoothBle(Context context){
		 BluetoothAdapter bluetoothAdapter;
		 BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		 bluetoothAdapter = bluetoothManager.getAdapter();

		if (bluetoothAdapter == null) {
			return 1;// 设备不支持蓝牙功能
		}
		else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// 检查当前手机是否支持ble 蓝牙
			return 3;// 不支持此品牌手机
		}else if (!bluetoothAdapter.isEnabled()) {
			return 2;// 蓝牙没开启
		}
		return 0;
	}
	
	/**
	 * Works like initBle, but returns the adapter when all checks pass and null otherwise, after
	 * sending the code to the handler; unlike initBle it doesn't catch NoClassDefFoundError.
	 */
	public BluetoothAdapter getBluetoothAdapter(){
		flag = 0;
		// 初始化 Bluetooth adapter, 通过蓝牙管理器得到一个参考蓝牙适配器(API必须在以上android4.3或以上和版本)
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			flag = 1;// 设备不支持蓝牙功能
			sendMessage();
			return null;
		}
		else if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// 检查当前手机是否支持ble 蓝牙
			flag = 3;// 不支持此品牌手机
			sendMessage();
			return null;
		}else if (!mBluetoothAdapter.isEnabled()) {
			flag = 2;// 蓝牙没开启
			sendMessage();
			return null;
		}
	
		return mBluetoothAdapter;
	}
	
	//与设备解除配对
	  public static boolean removeBond(Class btClass, BluetoothDevice btDevice)throws Exception {
	    // getMethod finds the public no-argument removeBond of btClass and invokes it on btDevice;
	    // any reflection failure is thrown to the caller.
	    Method removeBondMethod = btClass.getMethod("removeBond");
	    Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
	    return returnValue.booleanValue();
	  }
	  
	//与设备配对
	  static public boolean createBond(Class btClass, BluetoothDevice btDevice)throws Exception
	  {
	    // Same as removeBond but calls createBond; the Boolean result is unboxed.
	    Method createBondMethod = btClass.getMethod("createBond");
	    Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
	    return returnValue.booleanValue();
	  }
	  
	  public interface BlueCallBack {
		    void blueCallBack(ScanBleDevice result);
		}
}
