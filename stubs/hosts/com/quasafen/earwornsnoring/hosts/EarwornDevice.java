/*
 * Stand-in for the ear-worn snoring device (hardware that can't be had here), not its real firmware. It drives
 * Robolectric's Bluetooth shadows: while on air and not linked it advertises to every startLeScan callback
 * (ShadowBluetoothAdapter) every 100 ms of main-looper time, with its name and a scan record; it accepts a GATT
 * connection (ShadowBluetoothDevice's connection interceptor), offers the Nordic UART service with a notifying
 * TX characteristic (ShadowBluetoothGatt), and answers each frame written to RX from the state a run gives it,
 * in the frame layout stated at the top of service.UartService. It keeps what it was sent (lamp, sensitivity,
 * strength, every frame); CMD_FW_UP makes it drop the link as on a reboot into its boot loader. Callbacks reach
 * the app on the main looper, as a Bluetooth stack's do on its own thread: tests idle the looper.
 */
package com.quasafen.earwornsnoring.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.quasafen.earwornsnoring.service.UartService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EarwornDevice {

	/** A stored snore record: stopLevel 160 sleep start, 176 end, 1..8 stopped, 9 not stopped, -1 earpiece event. */
	public static class Record {
		public final Date time;
		public final int stopLevel, snore, peak;

		public Record(Date time, int stopLevel, int snore, int peak) {
			this.time = time;
			this.stopLevel = stopLevel;
			this.snore = snore;
			this.peak = peak;
		}
	}

	/** A stored per-minute sleep sample. */
	public static class Sample {
		public final Date time;
		public final int sound, gsensor, posture, sleepstate;

		public Sample(Date time, int sound, int gsensor, int posture, int sleepstate) {
			this.time = time;
			this.sound = sound;
			this.gsensor = gsensor;
			this.posture = posture;
			this.sleepstate = sleepstate;
		}
	}

	public static final int DEVICE_TYPE = 1;

	// The state a run gives it (versions, serial and id as decimal digits, two to a byte).
	public String name = "SNOREPLUG";
	public int rssi = -58;
	public int battery = 80;
	public String firmware = "1291", hardware = "0102", serial = "15062311", id = "3721";
	public final List<Record> records = new ArrayList<Record>();
	public final List<Sample> samples = new ArrayList<Sample>();
	/** Live samples {snore, stopLevel}, streamed one a second in turn while real time is on. */
	public final List<int[]> live = new ArrayList<int[]>();

	// What it was sent.
	public final List<byte[]> received = new ArrayList<byte[]>();
	public Boolean lamp;
	public int sensitivity = -1, strength = -1, bootLoaderReboots;
	public boolean streaming;

	public final String address;
	public final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private boolean onAir;
	private Link link;
	private int nextLive, awaited;

	public EarwornDevice(String address) {
		this.address = address;
		this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
	}

	/** Switches it on: it advertises and accepts a connection. */
	public EarwornDevice powerOn() {
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				accept(gatt);
			}
		});
		onAir = true;
		main.removeCallbacks(beacon);
		main.post(beacon);
		return this;
	}

	/** Switches it off: the link drops and it stops advertising. */
	public void powerOff() {
		dropLink();
		onAir = false;
	}

	/** Drops the link from the device's side (out of range, reboot). */
	public void dropLink() {
		if (link != null) {
			shadowOf(link.gatt).notifyDisconnection(address);
		}
	}

	public boolean isLinked() {
		return link != null;
	}

	public EarwornDevice record(Date time, int stopLevel, int snore, int peak) {
		records.add(new Record(time, stopLevel, snore, peak));
		return this;
	}

	/**
	 * A night from start for the given minutes: sleep start, a snore every 15 minutes whose loudness and
	 * level follow from its minute (every sixth not stopped), sleep end; one sleep sample a minute, its state
	 * following 90-minute cycles and its sound the nearest snore.
	 */
	public EarwornDevice night(Date start, int minutes) {
		record(plus(start, 0), 160, 0, 0);
		for (int m = 15; m < minutes; m += 15) {
			int snore = 30 + m * 7 % 60;
			record(plus(start, m), m % 90 == 0 ? 9 : 1 + snore / 12, snore, 0);
		}
		record(plus(start, minutes), 176, 0, 0);
		for (int m = 0; m < minutes; m++) {
			int cycle = m % 90;
			int state = m < 15 ? 0 : cycle < 20 || cycle >= 70 ? 1 : 2;
			int near = Math.min(m % 15, 15 - m % 15);
			samples.add(new Sample(plus(start, m), 35 + (near == 0 ? 30 + m * 7 % 60 : 0), cycle < 5 ? 6 : 0,
					m / 120 % 4, state));
		}
		return this;
	}

	/**
	 * Lets the app and the device talk until the device has answered a frame with this command byte that an
	 * earlier await did not take, idling the main looper (run on the test's main thread) in step with real
	 * time, since BleSendUtil writes from its own thread a second apart. False on timeout.
	 */
	public boolean await(int command, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (int i = awaited; i < received.size(); i++) {
				if ((received.get(i)[1] & 0xff) == command) {
					awaited = i + 1;
					shadowOf(Looper.getMainLooper()).idle();
					return true;
				}
			}
			Thread.sleep(20);
		}
		return false;
	}

	private static Date plus(Date start, int minutes) {
		Calendar c = Calendar.getInstance();
		c.setTime(start);
		c.add(Calendar.MINUTE, minutes);
		return c.getTime();
	}

	private final Runnable beacon = new Runnable() {
		@Override
		public void run() {
			if (!onAir) {
				return;
			}
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (link == null && adapter.isEnabled()) {
				for (BluetoothAdapter.LeScanCallback cb : new ArrayList<BluetoothAdapter.LeScanCallback>(
						shadowOf(adapter).getLeScanCallbacks())) {
					cb.onLeScan(device, rssi, scanRecord());
				}
			}
			main.postDelayed(this, 100);
		}
	};

	/** Flags; manufacturer data (Nordic's company id, battery, id, device type at byte 10); complete name. */
	private byte[] scanRecord() {
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		byte[] id2 = bcd(id);
		byte[] r = new byte[62];
		byte[] head = frame(2, 0x01, 0x06, 7, 0xFF, 0x59, 0x00, battery, id2[0], id2[1], DEVICE_TYPE, n.length + 1, 0x09);
		System.arraycopy(head, 0, r, 0, head.length);
		System.arraycopy(n, 0, r, head.length, Math.min(n.length, r.length - head.length));
		return r;
	}

	/** Takes a new GATT client: offers the UART service and connects, as the air would, a moment later. */
	private void accept(BluetoothGatt gatt) {
		if (!onAir || link != null) {
			return;
		}
		final ShadowBluetoothGatt sg = shadowOf(gatt);
		BluetoothGattService service = new BluetoothGattService(UartService.RX_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(rx);
		service.addCharacteristic(tx);
		sg.addDiscoverableService(service);
		sg.allowCharacteristicNotification(tx);
		sg.setGattCallback(new Link(gatt, sg.getGattCallback(), tx));
		main.post(new Runnable() {
			@Override
			public void run() {
				if (onAir && link == null) {
					sg.notifyConnection(address);
				}
			}
		});
	}

	/** One GATT link: sits between the shadow and the app's callback, so the device sees what the app does. */
	private class Link extends BluetoothGattCallback {
		final BluetoothGatt gatt;
		final BluetoothGattCallback app;
		final BluetoothGattCharacteristic tx;
		boolean notifying;

		Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic tx) {
			this.gatt = gatt;
			this.app = app;
			this.tx = tx;
		}

		@Override
		public void onConnectionStateChange(final BluetoothGatt g, final int status, final int state) {
			if (state == BluetoothProfile.STATE_CONNECTED) {
				link = this;
			} else if (link == this) {
				link = null;
				streaming = false;
			}
			main.post(new Runnable() {
				@Override
				public void run() {
					app.onConnectionStateChange(g, status, state);
				}
			});
		}

		@Override
		public void onServicesDiscovered(final BluetoothGatt g, final int status) {
			main.post(new Runnable() {
				@Override
				public void run() {
					app.onServicesDiscovered(g, status);
				}
			});
		}

		@Override
		public void onDescriptorWrite(final BluetoothGatt g, final BluetoothGattDescriptor d, final int status) {
			notifying = UartService.CCCD.equals(d.getUuid())
					&& Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			main.post(new Runnable() {
				@Override
				public void run() {
					app.onDescriptorWrite(g, d, status);
				}
			});
		}

		/** Comes on the writer's thread (BleSendUtil's); the device answers on the main looper. */
		@Override
		public void onCharacteristicWrite(final BluetoothGatt g, final BluetoothGattCharacteristic c, final int status) {
			final byte[] value = c.getValue().clone();
			main.post(new Runnable() {
				@Override
				public void run() {
					if (link == Link.this && UartService.RX_CHAR_UUID.equals(c.getUuid())) {
						answer(Link.this, value);
					}
					app.onCharacteristicWrite(g, c, status);
				}
			});
		}
	}

	private void answer(Link l, byte[] c) {
		if (c.length < 2 || c[0] != 0x0A) {
			return;
		}
		received.add(c);
		switch (c[1]) {
		case 0x11: // firmware upgrade: reboot into the boot loader
			bootLoaderReboots++;
			dropLink();
			break;
		case 0x12: // link check: echo
			tell(l, c);
			break;
		case 0x13: // device info
			byte[] mac = new byte[6];
			String[] parts = address.split(":");
			for (int i = 0; i < 6; i++) {
				mac[i] = (byte) Integer.parseInt(parts[i], 16);
			}
			byte[] info = concat(frame(0x0A, 0x13, 1, 16), bcd(firmware), bcd(hardware), bcd(serial), bcd(id), mac);
			tell(l, info);
			break;
		case 0x16: // sensitivity, strength
			sensitivity = at(c, 4);
			strength = at(c, 5);
			break;
		case 0x17: // battery
			tell(l, frame(0x0A, 0x17, 1, 1, battery));
			break;
		case 0x19: // pilot lamp
			lamp = at(c, 3) != 0;
			break;
		case 0x21: // real time on / off
			streaming = at(c, 2) != 0;
			main.removeCallbacks(stream);
			if (streaming) {
				main.postDelayed(stream, 1000);
			}
			break;
		case 0x22: // snore records: send, or clear
			if (at(c, 2) != 0) {
				for (Record r : records) {
					tell(l, concat(frame(0x0A, 0x22, 1, 7), time(r.time), frame(r.stopLevel, r.snore, r.peak)));
				}
				tell(l, frame(0x0A, 0x22, 0, 0));
			} else {
				records.clear();
			}
			break;
		case 0x23: // sleep samples from the index asked for
			for (int i = at(c, 4) << 8 | at(c, 5); i < samples.size(); i++) {
				Sample s = samples.get(i);
				tell(l, concat(frame(0x0A, 0x23, 1, 8), time(s.time), frame(s.sound, s.gsensor, s.posture, s.sleepstate)));
			}
			tell(l, frame(0x0A, 0x23, 0, 0));
			break;
		case 0x25: // clear sleep samples
			samples.clear();
			break;
		default:
			break;
		}
	}

	private final Runnable stream = new Runnable() {
		@Override
		public void run() {
			if (!streaming || link == null) {
				return;
			}
			if (!live.isEmpty()) {
				int[] s = live.get(nextLive++ % live.size());
				tell(link, frame(0x0A, 0x21, 1, 3, s[0], s[1], colour(s[0])));
			}
			main.postDelayed(this, 1000);
		}
	};

	/** Louder is warmer: 1 from 75 up, 2 from 50, 3 from 25, else 4. */
	static int colour(int snore) {
		return snore >= 75 ? 1 : snore >= 50 ? 2 : snore >= 25 ? 3 : 4;
	}

	/** Sends a notification on TX, if the app enabled them on this link. */
	private void tell(final Link l, final byte[] value) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (link == l && l.notifying) {
					l.tx.setValue(value);
					l.app.onCharacteristicChanged(l.gatt, l.tx, value);
				}
			}
		});
	}

	private static byte[] time(Date t) {
		Calendar c = Calendar.getInstance();
		c.setTime(t);
		return frame(bcd(c.get(Calendar.DAY_OF_MONTH)), bcd(c.get(Calendar.HOUR_OF_DAY)),
				bcd(c.get(Calendar.MINUTE)), bcd(c.get(Calendar.SECOND)));
	}

	private static int bcd(int v) {
		return v / 10 << 4 | v % 10;
	}

	/** Decimal digits, two to a byte. */
	private static byte[] bcd(String digits) {
		byte[] b = new byte[digits.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) bcd(Integer.parseInt(digits.substring(2 * i, 2 * i + 2)));
		}
		return b;
	}

	private static int at(byte[] c, int i) {
		return i < c.length ? c[i] & 0xff : 0;
	}

	private static byte[] frame(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++) {
			b[i] = (byte) v[i];
		}
		return b;
	}

	private static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] b = new byte[n];
		n = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, b, n, p.length);
			n += p.length;
		}
		return b;
	}
}
