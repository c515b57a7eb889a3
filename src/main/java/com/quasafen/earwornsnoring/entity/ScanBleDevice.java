/*
 * Groups one Bluetooth LE scan result, with the device, its signal strength and the raw
 * advertising bytes, filled through setters.
 */
package com.quasafen.earwornsnoring.entity;

import android.bluetooth.BluetoothDevice;

/**
 * 一次 BLE 扫描结果：设备、信号强度、广播数据
 */
public class ScanBleDevice {

	private BluetoothDevice device;

	private int rssi;

	private byte[] scanRecord;

	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public void setScanRecord(byte[] scanRecord) {
		this.scanRecord = scanRecord;
	}
}
