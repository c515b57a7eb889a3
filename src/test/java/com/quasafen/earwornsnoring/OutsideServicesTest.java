/*
 * Tests the app's work with outside parties: key login with location, sharing a screenshot to QQ
 * and WeChat, the WeChat follow screen, the crash log, and firmware upgrade. Before each test a
 * new CloudServer is made the proxy and a new Phone is created; the server is stopped after the
 * test. Firmware tests call openUpgrade before startUpgrade, because startUpgrade waits on the
 * EarwornDevice that openUpgrade stores in the device field.
 */
package com.quasafen.earwornsnoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.AboutUsActivity;
import com.quasafen.earwornsnoring.activity.FirmwareUpgradeActivity;
import com.quasafen.earwornsnoring.activity.MainActivity;
import com.quasafen.earwornsnoring.activity.OpenWXActivity;
import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.activity.SetActivity;
import com.quasafen.earwornsnoring.activity.StartActivity;
import com.quasafen.earwornsnoring.activity.wxapi.WXEntryActivity;
import com.quasafen.earwornsnoring.debuglog.ShowDebugLog;
import com.quasafen.earwornsnoring.entity.SetEntity;
import com.quasafen.earwornsnoring.hosts.CloudServer;
import com.quasafen.earwornsnoring.hosts.EarwornDevice;
import com.quasafen.earwornsnoring.ota.DfuService;
import com.quasafen.earwornsnoring.ota.NotificationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Location at login, share, firmware upgrade, WeChat follow screen, crash log. */
@RunWith(AppTestRunner.class)
public class OutsideServicesTest {
	/**
	 * Used both as the bound-address preference and as the EarwornDevice's address, so the app
	 * finds the device it is bound to.
	 */
	private static final String MAC = "C8:FD:19:4A:22:07";
	private CloudServer server;
	private Phone phone;
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = new CloudServer();
		server.useAsProxy();
		phone = new Phone();
		prefs = phone.app.getSharedPreferences("share_earwornsnoring_name", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() throws Exception {
		// Stopping after each test frees the server before the next setUp starts a new one.
		server.stop();
	}

	// ---- the key login carries the location, and works without one ----

	@Test
	public void keyLoginCarriesLocationAndWorksWithout() throws Exception {
		server.addUser("k1").nickname = "Ann";
		// The stored key lets the start screen log in without a form.
		prefs.edit().putString("key", "k1").commit();
		// First pass without a location, second with one; the server's record must hold the
		// coordinates only on the second.
		for (boolean located : new boolean[] { false, true }) {
			if (located) {
				Location l = new Location(LocationManager.NETWORK_PROVIDER);
				l.setLatitude(31.25);
				l.setLongitude(121.5);
				shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE))
						.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
			}
			phone.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
			// Gives the start screen 1600 ms to finish logging in and move on to the main screen.
			phone.idle(1600);
			assertEquals(MainActivity.class.getName(), phone.started().getComponent().getClassName());
			assertEquals("Ann", prefs.getString("user_name", null));
			assertEquals(located, server.user("k1").location.contains("31.25,121.5"));
		}
	}

	// ---- share the report ----

	private File shareFile() {
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/share.jpg");
	}

	/** Taps share on the main screen: the screenshot is saved and the share sheet opens. */
	private WXEntryActivity openShareSheet(Activity main) throws Exception {
		// The tap saves the screenshot and starts an intent; the test launches that intent itself
		// as the share sheet.
		main.findViewById(R.id.main_share).performClick();
		Intent sheet = phone.started();
		assertTrue(shareFile().length() > 0);
		return (WXEntryActivity) phone.launch(WXEntryActivity.class, sheet);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareToQqAndWeChat() throws Exception {
		Activity main = phone.launch(MainActivity.class, new Intent());
		// An array, so the anonymous view can write to it.
		final Thread[] drawnOn = new Thread[1]; // the thread the screenshot draws the window on
		((ViewGroup) main.getWindow().getDecorView()).addView(new View(main) {
			@Override
			protected void onDraw(Canvas c) {
				drawnOn[0] = Thread.currentThread();
			}
		});
		// Runs pending main-thread work so the added view is laid out before the first share.
		phone.idle(0);
		// Each share deletes the file, so each row opens a fresh sheet from a new screenshot.
		for (int row : new int[] { R.id.share_qq, R.id.share_wx_friend }) {
			WXEntryActivity sheet = openShareSheet(main);
			assertEquals(Looper.getMainLooper().getThread(), drawnOn[0]);
			// the picture starts at the report's top (the date row, on white) and runs to the window's bottom
			Bitmap picture = BitmapFactory.decodeFile(shareFile().getPath());
			int[] report = new int[2];
			main.findViewById(R.id.linearLayout1).getLocationInWindow(report);
			// For example, a 1920 px window with the report's top at 300 px gives a 1620 px
			// picture.
			assertEquals(main.getWindow().getDecorView().getHeight() - report[1], picture.getHeight());
			// A red value above 240 at the top row is taken as the near-white background of the
			// date row.
			assertTrue(Color.red(picture.getPixel(1, 0)) > 240);
			sheet.findViewById(row).performClick();
			if (row != R.id.share_qq) { // WeChat answers the app's .wxapi.WXEntryActivity
				assertTrue(phone.next().isFinishing());
			}
			assertEquals(main.getString(R.string.share_is_ok), ShadowToast.getTextOfLatestToast());
			assertFalse(shareFile().exists());
		}
	}

	@Test
	public void shareWithoutFileFails() throws Exception {
		// Opened with no screenshot saved, so QQ reports failure.
		WXEntryActivity sheet = phone.launch(WXEntryActivity.class, new Intent());
		sheet.findViewById(R.id.share_qq).performClick();
		assertEquals(sheet.getString(R.string.share_is_failed), ShadowToast.getTextOfLatestToast());
		sheet.findViewById(R.id.share_wx_friend).performClick();
		phone.next(); // WeChat's answer: not sent
		assertEquals(sheet.getString(R.string.share_is_back), ShadowToast.getTextOfLatestToast());
	}

	// ---- About's WeChat row, the follow screen opens WeChat ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aboutOpensWeChat() throws Exception {
		// WeChat's launcher is registered with a MAIN and LAUNCHER filter so the app can resolve
		// it.
		ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
		f.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(phone.app.getPackageManager()).addActivityIfNotPresent(wx);
		shadowOf(phone.app.getPackageManager()).addIntentFilterForActivity(wx, f);
		phone.launch(AboutUsActivity.class, new Intent()).findViewById(R.id.about_us_ly_attention_wechat).performClick();
		Activity follow = phone.next();
		assertTrue(follow instanceof OpenWXActivity);
		// the window is wide enough to read the hint in two lines and the button's label on one
		assertTrue(((TextView) follow.findViewById(R.id.open_wx_content)).getLineCount() <= 2);
		TextView open = (TextView) follow.findViewById(R.id.open_wx_open);
		// The label's measured width must fit the button's width less its paddings.
		assertTrue(open.getPaint().measureText(open.getText().toString()) <= open.getWidth() - open.getTotalPaddingLeft() - open.getTotalPaddingRight());
		open.performClick();
		assertEquals(wx, shadowOf(phone.app).getNextStartedActivity().getComponent());
		follow.findViewById(R.id.open_wx_close).performClick();
		assertTrue(follow.isFinishing());
	}

	// ---- crash log ----

	@Test
	public void crashShowsTraceSavesAndExits() throws Exception {
		// An uncaught exception on a background thread is what opens the crash log screen.
		Thread t = new Thread(() -> {
			throw new IllegalStateException("sensor gone");
		});
		t.start();
		t.join();
		Activity log = phone.next();
		assertTrue(log instanceof ShowDebugLog);
		assertTrue(Phone.text(log, R.id.text_print).contains("IllegalStateException: sensor gone"));
		// Storage is set as mounted so saving can write to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// opened with no Throwable: there is nothing to save, and no file is made
		phone.launch(ShowDebugLog.class, new Intent()).findViewById(R.id.butt_save).performClick();
		log.findViewById(R.id.butt_save).performClick();
		// Exactly one file is expected, the one from the real crash, since the empty screen saved
		// nothing.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "YZF/log").listFiles();
		assertEquals(1, saved.length);
		// Colons are not allowed in file names on FAT-formatted storage.
		assertFalse(saved[0].getName().contains(":"));
		assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("sensor gone"));
		// Clears earlier records so wasKilled reflects only the close tap.
		ShadowProcess.clearKilledProcesses();
		log.findViewById(R.id.butt_close).performClick();
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---- firmware upgrade ----

	private EarwornDevice device;

	/** Settings' firmware row opens the upgrade screen, with the device bound and on. */
	private FirmwareUpgradeActivity openUpgrade(int battery, boolean bound) throws Exception {
		// Battery level and current firmware version are what the upgrade screen checks against.
		prefs.edit().putInt("fly.power", battery).putString("fwversion", "1290").commit();
		if (bound) {
			prefs.edit().putString("binding_address", MAC).commit();
		}
		// The device is powered on even when unbound, so only the binding differs between cases.
		device = new EarwornDevice(MAC).powerOn();
		SetActivity set = phone.launch(SetActivity.class, new Intent());
		ListView rows = (ListView) set.findViewById(R.id.lv_set);
		// The firmware row is found by its icon, not by its position in the list.
		for (int i = 0; i < rows.getCount(); i++) {
			if (((SetEntity) rows.getItemAtPosition(i)).getId() == R.drawable.device_update_icon) {
				rows.performItemClick(null, i, i);
			}
		}
		return (FirmwareUpgradeActivity) phone.next();
	}

	/** Upgrade: connects, sends CMD_FW_UP, the device reboots to its boot loader, DfuService starts. */
	private void startUpgrade(FirmwareUpgradeActivity a) throws Exception {
		a.findViewById(R.id.firmware_upgrade_upgrade).performClick();
		// Waits up to 5000 ms for the device to receive 0x11.
		assertTrue(device.await(0x11, 5000));
		assertEquals(1, device.bootLoaderReboots);
		assertFalse(device.isLinked());
		// Waits until the most recently started service is DfuService.
		phone.until(() -> phone.services.get(phone.services.size() - 1) instanceof DfuService);
	}

	@Test
	public void firmwareUpgradeRunsToDone() throws Exception {
		FirmwareUpgradeActivity a = openUpgrade(80, true);
		assertEquals(a.getString(R.string.firmware_upgrade_can_fw) + "1291", Phone.text(a, R.id.firmware_upgrade_can_fw));
		startUpgrade(a);
		phone.idle(1000);
		assertEquals(a.getString(R.string.ota_update_ok), Phone.text(a, R.id.tv_fwinfo));
		assertEquals(a.getString(R.string.back), Phone.text(a, R.id.firmware_upgrade_upgrade));
		// the DFU notification's tap brings the upgrade screen forward
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(283);
		// The notification's saved intent is launched by hand; NotificationActivity then starts
		// the upgrade screen.
		phone.launch(NotificationActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		assertEquals(FirmwareUpgradeActivity.class.getName(), phone.started().getComponent().getClassName());
	}

	@Test
	public void firmwareStopAborts() throws Exception {
		FirmwareUpgradeActivity a = openUpgrade(80, true);
		startUpgrade(a);
		// A second tap on the same button during the upgrade stops it.
		a.findViewById(R.id.firmware_upgrade_upgrade).performClick();
		phone.idle(1000);
		assertEquals(a.getString(R.string.ota_start_update), Phone.text(a, R.id.firmware_upgrade_upgrade));
		assertFalse(Phone.text(a, R.id.tv_fwinfo).equals(a.getString(R.string.ota_update_ok)));
		assertNull(shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(283));
	}

	@Test
	public void firmwareRefusedOnLowBatteryOrNoDevice() throws Exception {
		// At 15% the screen finishes at once with a low-power toast.
		FirmwareUpgradeActivity a = openUpgrade(15, false);
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.firmware_upgrade_power_lowpower_no_up), ShadowToast.getTextOfLatestToast());
		// At 80% with no binding the screen opens, but tapping upgrade shows a no-device toast.
		a = openUpgrade(80, false);
		a.findViewById(R.id.firmware_upgrade_upgrade).performClick();
		assertEquals(a.getString(R.string.msg_no_binding_dervice), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void badHexFileFailsTheUpgrade() throws Exception {
		// A damaged hex file named for version 1291 sits where the app keeps downloaded firmware.
		File hex = new File(phone.app.getFilesDir(), "fw/as01_1291.hex"); // a downloaded copy, damaged
		hex.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(hex);
		out.write(":10800000BAD\n".getBytes("US-ASCII"));
		out.close();
		FirmwareUpgradeActivity a = openUpgrade(80, true);
		startUpgrade(a);
		phone.idle(1000);
		assertEquals(a.getString(R.string.ota_fail_update), Phone.text(a, R.id.tv_fwinfo));
		assertEquals(a.getString(R.string.ota_start_update), Phone.text(a, R.id.firmware_upgrade_upgrade));
		int runs = 0; // the upgrade is retried once after an error, not more
		for (Object s : phone.services) {
			runs += s instanceof DfuService ? 1 : 0;
		}
		// Two starts are expected: the first run and one retry.
		assertEquals(2, runs);
	}
}
