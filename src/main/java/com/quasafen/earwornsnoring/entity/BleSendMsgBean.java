/*
 * Mutable holder that bundles a GATT connection, the characteristic to write to and the payload
 * bytes, so one send request can be passed around as a single object.
 */
package com.quasafen.earwornsnoring.entity;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class BleSendMsgBean {

    /**
     * 发送命令通道
     */
    private BluetoothGattCharacteristic rxChar;

    /**
     * 发送蓝牙设备对象
     */
    private BluetoothGatt gatt;

    /**
     * 发送数据
     */
    private byte data[];

    public BluetoothGattCharacteristic getRxChar() {
        return rxChar;
    }

    public void setRxChar(BluetoothGattCharacteristic rxChar) {
        this.rxChar = rxChar;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Stores the caller's array reference as given, so later changes to that array show through
     * getData.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
}
