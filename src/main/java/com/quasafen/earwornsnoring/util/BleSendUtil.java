/*
 * Queues BLE characteristic writes in one static list and sends them from a single background
 * thread, one per second in arrival order. sendMsg adds under the list lock and starts a thread
 * only when isstart is false. The thread takes the head, writes it, sleeps 1 s and, finding the
 * list empty under the same lock, clears isstart and exits, so the next sendMsg starts a fresh
 * thread.
 */
package com.quasafen.earwornsnoring.util;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;

import com.quasafen.earwornsnoring.entity.BleSendMsgBean;

import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 蓝牙消息发送助手，按顺序每秒下发一条
 */
@SuppressLint("NewApi")
public class BleSendUtil {

	private static List<BleSendMsgBean> list=new LinkedList<BleSendMsgBean>();
	
	private static boolean isstart=false;
	
	public static void sendMsg(BleSendMsgBean msg){
		
		synchronized (list) {
			list.add(msg);
			if (!isstart) {
				isstart=true;
				new MySendThread().start();
				System.out.println("线程启动");
			}
		}
	
	}
	
	private static class MySendThread extends Thread{

		@Override
		public void run() {
			
			while(isstart){
			
				BleSendMsgBean msgg;
				synchronized (list) {
					msgg=list.get(0);
					list.remove(0);
				}
				BluetoothGattCharacteristic		
						 mSendChar = msgg.getRxChar();
				 mSendChar.setValue(msgg.getData());
				 msgg.getGatt().writeCharacteristic(mSendChar);
				 System.out.println("线程下发下发了" + list.size());
				 try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (list) {
					if (list.size() == 0) {
						isstart=false;
						break;
					}
				}
			}
		}
		
	}
}
