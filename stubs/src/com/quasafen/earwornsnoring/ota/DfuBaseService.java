// Stand-in for the Nordic Semiconductor DFU library's base service, not the real library.
// There is no device to write to here: the service reads and checks the firmware as Intel HEX and
// "sends" its data bytes in packets of 20 bytes, one every 20 ms on the main looper, reporting as
// the library does on support-v4's LocalBroadcastManager. No radio transfer happens.
//
// Started with (as FirmwareUpgradeActivity sends them):
//   no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS  String, the target's MAC address (must be valid)
//   no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME     String, shown in the notification
//   no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH       String, a file path (a relative one under the app's files
//       dir, where a downloaded firmware would be), or else a path in the app's assets
//   no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE       int, 4 (application); the stand-in writes one part of any type
// Broadcasts:
//   no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS  EXTRA_DATA -1 connecting, 0..100 percent of
//       the bytes sent, -6 done, -7 aborted; EXTRA_PART_CURRENT 1, EXTRA_PARTS_TOTAL 1
//   no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR     EXTRA_DATA an error code (ERROR_*, below)
// Listens for no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION with EXTRA_ACTION 2 (abort).
// The notification (id 283) follows the state and opens getNotificationTarget().
package com.quasafen.earwornsnoring.ota;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quasafen.earwornsnoring.activity.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public abstract class DfuBaseService extends Service {
	private static final String TAG = "DfuBaseService";

	private static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
	private static final String EXTRA_DEVICE_NAME = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME";
	private static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
	private static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	private static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
	private static final String BROADCAST_ACTION = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ACTION";
	private static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
	private static final String EXTRA_PART_CURRENT = "no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT";
	private static final String EXTRA_PARTS_TOTAL = "no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL";
	private static final String EXTRA_ACTION = "no.nordicsemi.android.dfu.extra.EXTRA_ACTION";
	private static final int ACTION_ABORT = 2;

	private static final int PROGRESS_CONNECTING = -1;
	private static final int PROGRESS_COMPLETED = -6;
	private static final int PROGRESS_ABORTED = -7;

	// Error codes (the stand-in's own values; positive, so they never read as a progress state).
	private static final int ERROR_DEVICE_NOT_FOUND = 0x1001;
	private static final int ERROR_FILE_NOT_FOUND = 0x1002;
	private static final int ERROR_FILE_INVALID = 0x1003;
	private static final int ERROR_FILE_IO = 0x1004;

	private static final int NOTIFICATION_ID = 283;
	private static final int PACKET_SIZE = 20;
	private static final long PACKET_INTERVAL_MS = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;
	private String deviceAddress;
	private String deviceName;
	private String filePath;
	private int bytesTotal;
	private int bytesSent;
	private int lastProgress;

	/** The activity the DFU notification opens. */
	protected abstract Class<? extends Activity> getNotificationTarget();

	private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra(EXTRA_ACTION, 0) == ACTION_ABORT && running) {
				finishWith(PROGRESS_ABORTED, getString(R.string.ota_stop_update));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter(BROADCAST_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		running = true;
		deviceAddress = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
		deviceName = intent.getStringExtra(EXTRA_DEVICE_NAME);
		filePath = intent.getStringExtra(EXTRA_FILE_PATH);
		sendProgress(PROGRESS_CONNECTING);
		showNotification(getString(R.string.msg_conning), -1, true);
		handler.post(connect);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		running = false;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** "Connects" to the target and reads the firmware; then the upload starts at 0%. */
	private final Runnable connect = new Runnable() {
		@Override
		public void run() {
			if (deviceAddress == null || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
				fail(ERROR_DEVICE_NOT_FOUND, "no device at address " + deviceAddress);
				return;
			}
			try {
				bytesTotal = readHex(openFirmware());
			} catch (HexFileValidationException e) {
				fail(ERROR_FILE_INVALID, e.getMessage());
				return;
			} catch (FileNotFoundException e) {
				fail(ERROR_FILE_NOT_FOUND, e.getMessage());
				return;
			} catch (IOException e) {
				fail(ERROR_FILE_IO, e.getMessage());
				return;
			}
			bytesSent = 0;
			lastProgress = 0;
			sendProgress(0);
			showNotification("0%", 0, true);
			handler.postDelayed(send, PACKET_INTERVAL_MS);
		}
	};

	/** One packet of the upload. */
	private final Runnable send = new Runnable() {
		@Override
		public void run() {
			bytesSent = Math.min(bytesTotal, bytesSent + PACKET_SIZE);
			int progress = (int) (100L * bytesSent / bytesTotal);
			if (progress != lastProgress) {
				lastProgress = progress;
				sendProgress(progress);
				showNotification(progress + "%", progress, true);
			}
			if (bytesSent < bytesTotal) {
				handler.postDelayed(this, PACKET_INTERVAL_MS);
			} else {
				finishWith(PROGRESS_COMPLETED, getString(R.string.ota_update_ok));
			}
		}
	};

	private InputStream openFirmware() throws IOException {
		File file = new File(filePath);
		if (!file.isAbsolute()) {
			file = new File(getFilesDir(), filePath);
		}
		if (file.isFile()) {
			return new FileInputStream(file);
		}
		try {
			return getAssets().open(filePath);
		} catch (IOException e) {
			throw new FileNotFoundException("firmware not found: " + filePath);
		}
	}

	/**
	 * Reads an Intel HEX file record by record (":LLAAAATT<data>CC", checksum over all bytes = 0)
	 * up to its end-of-file record; returns the number of data bytes it holds.
	 */
	private static int readHex(InputStream in) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
		try {
			int dataBytes = 0;
			int lineNo = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				lineNo++;
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				if (line.charAt(0) != ':' || line.length() % 2 != 1) {
					throw new HexFileValidationException("Not a HEX record at line " + lineNo);
				}
				byte[] record = new byte[(line.length() - 1) / 2];
				int sum = 0;
				for (int i = 0; i < record.length; i++) {
					int hi = Character.digit(line.charAt(1 + 2 * i), 16);
					int lo = Character.digit(line.charAt(2 + 2 * i), 16);
					if (hi < 0 || lo < 0) {
						throw new HexFileValidationException("Not a hex digit at line " + lineNo);
					}
					record[i] = (byte) (hi << 4 | lo);
					sum += record[i] & 0xFF;
				}
				if (record.length < 5 || record.length != (record[0] & 0xFF) + 5) {
					throw new HexFileValidationException("Wrong record length at line " + lineNo);
				}
				if ((sum & 0xFF) != 0) {
					throw new HexFileValidationException("Wrong checksum at line " + lineNo);
				}
				int count = record[0] & 0xFF;
				switch (record[3]) {
				case 0: // data
					dataBytes += count;
					break;
				case 1: // end of file
					if (dataBytes == 0) {
						throw new HexFileValidationException("No data in the HEX file");
					}
					return dataBytes;
				case 2: // extended segment address
				case 4: // extended linear address
					if (count != 2) {
						throw new HexFileValidationException("Wrong address record at line " + lineNo);
					}
					break;
				case 3: // start segment address
				case 5: // start linear address
					if (count != 4) {
						throw new HexFileValidationException("Wrong start address record at line " + lineNo);
					}
					break;
				default:
					throw new HexFileValidationException("Unknown record type at line " + lineNo);
				}
			}
			throw new HexFileValidationException("No end-of-file record");
		} finally {
			reader.close();
		}
	}

	private void fail(int error, String message) {
		Log.e(TAG, "DFU failed (" + error + "): " + message);
		running = false;
		Intent broadcast = new Intent(BROADCAST_ERROR);
		broadcast.putExtra(EXTRA_DATA, error);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		showNotification(getString(R.string.ota_fail_update), -1, false);
		stopSelf();
	}

	/** Ends the upload with a final state (-6 done, -7 aborted). */
	private void finishWith(int state, String text) {
		handler.removeCallbacks(connect);
		handler.removeCallbacks(send);
		running = false;
		sendProgress(state);
		showNotification(text, -1, false);
		stopSelf();
	}

	private void sendProgress(int progress) {
		Intent broadcast = new Intent(BROADCAST_PROGRESS);
		broadcast.putExtra(EXTRA_DATA, progress);
		broadcast.putExtra(EXTRA_PART_CURRENT, 1);
		broadcast.putExtra(EXTRA_PARTS_TOTAL, 1);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	/**
	 * Shows the DFU notification: text, a progress bar (percent, or indeterminate when -1 and
	 * ongoing), and a tap that opens getNotificationTarget().
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(String text, int progress, boolean ongoing) {
		Intent open = new Intent(this, getNotificationTarget());
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(ongoing ? android.R.drawable.stat_sys_upload : android.R.drawable.stat_sys_upload_done)
				.setContentTitle(getString(R.string.firmware_upgrade_title))
				.setContentText((deviceName != null ? deviceName : deviceAddress) + ": " + text)
				.setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing)
				.setOnlyAlertOnce(true);
		if (ongoing) {
			builder.setProgress(100, Math.max(progress, 0), progress < 0);
		}
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
	}
}
