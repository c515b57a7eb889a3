/*
 * Drives the app's Bluetooth features against an EarwornDevice with MAC and against a CloudServer
 * proxy, set up fresh for each test and shut down in stop. Tests trigger the app through clicks
 * and launches, then wait with device.await(code, milliseconds) or phone.until and check the
 * device's fields, the shared preferences and the screens. bound() seeds a binding before the
 * Phone is created. Tests that need a link call device.powerOn after setup, so the app finds the
 * device as it appears. Three graph tests render MonitorBarGraph into bitmaps under native
 * graphics.
 */
package com.quasafen.earwornsnoring;

import static com.quasafen.earwornsnoring.Phone.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.DeviceInfoActivity;
import com.quasafen.earwornsnoring.activity.MainActivity;
import com.quasafen.earwornsnoring.activity.ManagerDeviceActivity;
import com.quasafen.earwornsnoring.activity.MonitorActivity;
import com.quasafen.earwornsnoring.activity.MoreSetActivity;
import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.activity.SearchDeviceActivity;
import com.quasafen.earwornsnoring.activity.SetActivity;
import com.quasafen.earwornsnoring.db.SleepDB;
import com.quasafen.earwornsnoring.db.SnoreDetailsDB;
import com.quasafen.earwornsnoring.dialog.DialogScanNoBinding;
import com.quasafen.earwornsnoring.dialog.DialogScanPhone;
import com.quasafen.earwornsnoring.dialog.DialogSyncData;
import com.quasafen.earwornsnoring.hosts.CloudServer;
import com.quasafen.earwornsnoring.hosts.EarwornDevice;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.view.MonitorBarGraph;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Search and bind, connect and sync, live monitor, device settings, manage device, and their error paths. */
@RunWith(AppTestRunner.class)
public class DeviceLinkTest {
	/**
	 * PHONE is typed into the scan dialog or seeded by bound(), so the app does not ask for it
	 * again.
	 */
	static final String MAC = "C8:FD:19:4A:22:07", PHONE = "13800138000";
	/**
	 * The app's own preferences file; mode 0 is MODE_PRIVATE.
	 */
	final SharedPreferences share = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.SHARE_FILE_NAME, 0);
	CloudServer server;
	/**
	 * JUnit makes a new instance for each test, so every test gets a powered-off device with
	 * default fields.
	 */
	EarwornDevice device = new EarwornDevice(MAC);

	@Before
	public void serve() throws Exception {
		server = new CloudServer();
		server.useAsProxy();
	}

	@After
	public void stop() {
		// Powers off the device before the server is stopped.
		device.powerOff();
		server.stop();
	}

	@Test
	public void scanListsTheDeviceAndATapBindsAndConnects() throws Exception {
		// Reported as "64%" on the main screen once connected.
		device.battery = 64;
		device.powerOn();
		Phone phone = new Phone();
		MainActivity main = phone.launch(MainActivity.class, new Intent());
		main.findViewById(R.id.main_connect).performClick();
		// The connect button first opens a dialog asking for the phone number.
		Activity ask = phone.next();
		assertTrue(ask instanceof DialogScanPhone);
		((EditText) ask.findViewById(R.id.et_phone)).setText(PHONE);
		ask.findViewById(R.id.numberPickerok).performClick();
		Activity search = phone.next();
		// One second of idling lets the scan find the device.
		phone.idle(1000);
		ListView list = (ListView) search.findViewById(R.id.manage_device_lv);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The label is "SNOREPLUG-", then the MAC without colons, e.g. C8:FD:19:4A:22:07 becomes
		// C8FD194A2207, then the RSSI and a trailing space.
		assertEquals("SNOREPLUG-C8FD194A2207(RSSI:-58) ", ((TextView) row.findViewById(R.id.manage_device_content)).getText().toString());
		list.performItemClick(row, 0, 0);
		// Tapping the row finishes the search screen; binding and connecting follow.
		assertTrue(search.isFinishing());
		assertTrue(device.await(0x17, 8000));
		assertEquals(MAC, share.getString(Constants.BINDINGADDRESS, null));
		assertConnected(main, true);
		assertEquals("64%", text(main, R.id.main_battery));
		assertTrue(device.await(0x13, 8000) && share.getBoolean("bindingUpdate", false)); // new binding to upload
	}

	@Test
	public void syncStoresTheNightOnceAndTheMainScreenCountsFromIt() throws Exception {
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -1);
		start.set(Calendar.HOUR_OF_DAY, 22);
		start.set(Calendar.MINUTE, 30);
		device.night(start.getTime(), 420);
		// Each record with stopLevel 9 adds 3, e.g. 2 such records give 6.
		int records = device.records.size(), samples = device.samples.size(), notStopped = 0;
		for (EarwornDevice.Record r : device.records) {
			notStopped += r.stopLevel == 9 ? 3 : 0;
		}
		EarwornDevice.Record first = device.records.get(0);
		// Main is launched before powerOn so the app is already looking when the device appears.
		MainActivity main = bound().launch(MainActivity.class, new Intent());
		device.powerOn();
		assertTrue(device.await(0x25, 15000)); // records, samples, then both cleared on the device
		assertTrue(device.records.isEmpty() && device.samples.isEmpty());
		String night = new SimpleDateFormat("yyyy-MM-dd").format(start.getTime());
		assertEquals(records, new SnoreDetailsDB(main).findbyDate(night).size());
		assertEquals(samples, new SleepDB(main).findbyUpflag(0, 1000).size());
		SleepDB sleep = new SleepDB(main); // the samples by the night they belong to, as the records are
		assertEquals(samples, sleep.findbyDate(night).size());
		assertEquals(samples, (int) sleep.findbyDate(night, night).get(night).get("snoring"));
		assertEquals(night, sleep.getlastDate());
		// Re-adding the first record checks that a sync does not store duplicates; the count at
		// the next assertion stays unchanged.
		device.records.add(first); // sent again: not stored twice
		main.findViewById(R.id.main_freash).performClick();
		assertTrue(device.await(0x25, 15000));
		assertTrue(ShadowDialog.getLatestDialog() instanceof DialogSyncData);
		assertEquals(records, new SnoreDetailsDB(main).findbyDate(night).size());
		main.findViewById(R.id.main_date_left).performClick(); // from today's empty night to the synced one
		String unit = main.getString(R.string.main_count_unit); // every bar of the night counts, a snore not stopped three times
		assertEquals(records + unit, text(main, R.id.main_snoring_count));
		assertEquals(notStopped + unit, text(main, R.id.main_stop_no_snoring_cout));
		// Stopped snores are all records minus the not-stopped count, e.g. 20 and 6 give 14.
		assertEquals(records - notStopped + unit, text(main, R.id.main_stop_snoring_count));
		// The 420-minute night shows as "7h 0min".
		assertEquals("7h 0min", text(main, R.id.main_sleep_total_time));
	}

	@Test
	public void monitorStreamsWhileOnAndItsTimerAndGraphFollow() throws Exception {
		// One live sample, expected later as a bar with snoring "80" and stop_snoring "3".
		device.live.add(new int[] { 80, 3 });
		Phone phone = bound();
		device.powerOn();
		assertTrue(device.await(0x17, 8000));
		ActivityController<MonitorActivity> ac = Robolectric.buildActivity(MonitorActivity.class).setup();
		MonitorActivity monitor = ac.get();
		monitor.findViewById(R.id.monitor_start_or_stop).performClick();
		assertTrue(device.await(0x21, 8000) && device.streaming);
		// Reads the graph's private bar list by reflection; the lambda below sees it as it grows.
		List<Map<String, String>> bars = ReflectionHelpers.getField(monitor.findViewById(R.id.monitor_m_graph), "lists");
		// Waits until the timer reads between 00:01 and 00:09 and a bar matches the live sample
		// and its colour.
		phone.until(() -> text(monitor, R.id.monitor_time).matches("00:0[1-9]") && bars.stream().anyMatch(bar -> "80".equals(bar.get("snoring"))
				&& "3".equals(bar.get("stop_snoring")) && "#c48918".equals(bar.get("color"))));
		monitor.findViewById(R.id.monitor_start_or_stop).performClick();
		assertTrue(device.await(0x21, 8000));
		// The second tap on the same button stops streaming.
		assertFalse(device.streaming);
		ac.destroy();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void monitorGraphDrawsAgainAfterItsViewIsReattached() {
		ActivityController<MonitorActivity> ac = Robolectric.buildActivity(MonitorActivity.class).setup();
		MonitorBarGraph g = (MonitorBarGraph) ac.get().findViewById(R.id.monitor_m_graph);
		// Sized to the laid-out graph so draw has a target of the view's own size.
		Canvas c = new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888));
		// live, then stopped
		for (boolean stop : new boolean[] { false, true }) {
			// The test passes if drawing after a detach and reattach completes in both the live
			// and the stopped state.
			g.setBars(80, 3, 25, 10, null, stop);
			g.draw(c);
			ViewGroup parent = (ViewGroup) g.getParent();
			parent.removeView(g);
			parent.addView(g);
			g.draw(c);
		}
		ac.destroy();
	}

	/** Stops monitoring after the given seconds of samples, drawn only at the listed ones; the frozen frame shown. */
	private static Bitmap frozenAfter(int seconds, int... drawn) {
		ActivityController<MonitorActivity> ac = Robolectric.buildActivity(MonitorActivity.class).setup();
		MonitorBarGraph g = (MonitorBarGraph) ac.get().findViewById(R.id.monitor_m_graph);
		Bitmap b = Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888);
		for (int t = 1; t <= seconds; t++) {
			// Only the last second passes true, freezing the graph.
			g.setBars(80, 0, 25, t, null, t == seconds);
			// Arrays.binarySearch needs drawn sorted ascending; the graph is drawn only at those
			// seconds and at the last one.
			if (t == seconds || Arrays.binarySearch(drawn, t) >= 0) {
				// Clears to transparent so each drawn frame replaces the previous one.
				b.eraseColor(0);
				g.draw(new Canvas(b));
			}
		}
		ac.destroy();
		return b;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void monitorStoppedAsItsTimeAxisFirstScrollsShowsItsBars() {
		// 301 seconds of samples, drawn at 300 and at the stop; the bottom pixel a quarter of the
		// way across must be the bar colour.
		Bitmap b = frozenAfter(301, 300);
		assertEquals(Color.parseColor("#2488e3"), b.getPixel(b.getWidth() / 4, b.getHeight() - 1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void monitorNotDrawnForAWhileStillFreezesOnItsLastBars() {
		// the screen was off from 5 to 16 minutes
		Bitmap b = frozenAfter(1002, 300, 301, 1000, 1001);
		assertEquals(Color.parseColor("#2488e3"), b.getPixel(b.getWidth() / 4, b.getHeight() - 1));
	}

	@Test
	public void lampAndSlidersReachTheDeviceAndInfoShowsWhatItReported() throws Exception {
		Phone phone = bound();
		device.powerOn();
		assertTrue(device.await(0x13, 8000));
		SetActivity set = phone.launch(SetActivity.class, new Intent());
		set.findViewById(R.id.ck_pilot_lamp).performClick(); // on by default: off
		assertTrue(device.await(0x19, 8000));
		assertEquals(Boolean.FALSE, device.lamp);
		ListView items = (ListView) set.findViewById(R.id.lv_set);
		// Item position 1 opens the sensitivity and strength settings; position 2, used below,
		// opens device info.
		items.performItemClick(null, 1, 1);
		Activity more = phone.next();
		slide(more, R.id.more_set_seek_bar_sensitivity, 2);
		slide(more, R.id.more_set_seek_bar_strong, 1);
		// Each released slider sends its own command, hence the two awaits.
		assertTrue(device.await(0x16, 8000) && device.await(0x16, 8000));
		assertEquals(2, device.sensitivity);
		assertEquals(1, device.strength);
		// A fresh launch reads back the stored choices.
		more = phone.launch(MoreSetActivity.class, new Intent()); // shown again as chosen
		assertEquals(2, ((SeekBar) more.findViewById(R.id.more_set_seek_bar_sensitivity)).getProgress());
		assertEquals(1, ((SeekBar) more.findViewById(R.id.more_set_seek_bar_strong)).getProgress());
		items.performItemClick(null, 2, 2);
		Activity info = phone.next();
		assertTrue(info instanceof DeviceInfoActivity);
		// Each info field is shown with a leading "-".
		assertEquals("-1291", text(info, R.id.device_fw_version));
		assertEquals("-0102", text(info, R.id.device_info_version));
		assertEquals("-15062311", text(info, R.id.device_info_serial));
		assertEquals("-3721", text(info, R.id.device_info_id));
		assertEquals("-" + MAC, text(info, R.id.device_info_mac));
	}

	@Test
	public void renameIsStoredAndShownAndUnbindDropsBindingAndLink() throws Exception {
		Phone phone = bound();
		device.powerOn();
		assertTrue(device.await(0x17, 8000));
		MainActivity main = phone.launch(MainActivity.class, new Intent());
		main.findViewById(R.id.sat_main).performClick(); // the satellite menu opens; its device item starts the manager
		ViewGroup satellites = (ViewGroup) main.findViewById(R.id.main_add);
		for (int i = 0; i < satellites.getChildCount(); i++) {
			ImageView item = (ImageView) satellites.getChildAt(i);
			// Clicks only the visible satellite whose drawable came from main_manager_device.
			if (item.isShown() && shadowOf(item.getDrawable()).getCreatedFromResId() == R.drawable.main_manager_device) {
				item.performClick();
			}
		}
		Activity manager = phone.next();
		assertTrue(manager instanceof ManagerDeviceActivity);
		assertEquals(manager.getString(R.string.bind_device_ok), text(manager, R.id.manager_device_state));
		manager.findViewById(R.id.re_bind_device).performClick();
		Activity dialog = phone.next();
		((EditText) dialog.findViewById(R.id.ed_name_bind_dialog_view)).setText("Bedside");
		dialog.findViewById(R.id.btn_save_bind_dialog_view).performClick();
		Phone.relay(dialog, manager);
		// The alias key is "device.aliases" followed directly by the MAC.
		assertEquals("Bedside", share.getString("device.aliases" + MAC, null));
		assertEquals("Bedside", text(manager, R.id.manager_device_name));
		manager.findViewById(R.id.re_bind_device).performClick();
		dialog = phone.next();
		// The second dialog's done button unbinds.
		dialog.findViewById(R.id.dialog_done).performClick();
		phone.idle(100);
		Phone.relay(dialog, manager);
		assertEquals(null, share.getString(Constants.BINDINGADDRESS, null));
		// Both the link and the stored connection flag must be off.
		assertFalse(device.isLinked() || share.getBoolean(Constants.CONNECTION_STATE, false));
		assertEquals(manager.getString(R.string.bind_device_no), text(manager, R.id.manager_device_state));
	}

	@Test
	public void withNoBoundDeviceConnectAndManagePromptToBind() throws Exception {
		share.edit().putString("phone", PHONE).commit();
		Phone phone = new Phone();
		// A phone number is seeded but there is no binding, so connect prompts to bind.
		phone.launch(MainActivity.class, new Intent()).findViewById(R.id.main_connect).performClick();
		Activity prompt = phone.next();
		assertTrue(prompt instanceof DialogScanNoBinding);
		prompt.findViewById(R.id.numberPickerok).performClick();
		assertTrue(phone.next() instanceof SearchDeviceActivity);
		ManagerDeviceActivity manager = phone.launch(ManagerDeviceActivity.class, new Intent());
		assertEquals(manager.getString(R.string.bind_device_no), text(manager, R.id.manager_device_state));
		manager.findViewById(R.id.re_bind_device).performClick();
		assertTrue(phone.next() instanceof SearchDeviceActivity);
	}

	@Test
	public void bluetoothOffOrNoLeIsToldAndNothingConnects() throws Exception {
		device.powerOn();
		Phone phone = new Phone();
		// Bluetooth is disabled before main launches, so main requests enabling it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		share.edit().putString(Constants.BINDINGADDRESS, MAC).commit();
		MainActivity main = phone.launch(MainActivity.class, new Intent());
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(phone.app).getNextStartedActivity().getAction());
		main.findViewById(R.id.main_connect).performClick();
		phone.idle(1000);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.msg_no_open_bluetooth)));
		// Without LE, connect shows a different toast and the search screen finishes at once.
		shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		main.findViewById(R.id.main_connect).performClick();
		phone.idle(100);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.manage_device_cant_conn_blue)));
		assertTrue(phone.launch(SearchDeviceActivity.class, new Intent()).isFinishing());
		assertFalse(device.isLinked());
	}

	@Test
	public void aDroppedLinkShowsDisconnectedRefusesSyncAndReconnectsOnTap() throws Exception {
		Phone phone = bound();
		MainActivity main = phone.launch(MainActivity.class, new Intent());
		device.powerOn();
		assertTrue(device.await(0x17, 8000));
		assertConnected(main, true);
		device.dropLink();
		phone.idle(100);
		assertConnected(main, false);
		// After the drop, the battery reading resets to 0%.
		assertEquals("0%", text(main, R.id.main_battery));
		main.findViewById(R.id.main_freash).performClick();
		assertTrue(ShadowToast.showedToast(main.getString(R.string.main_please_connect_device)));
		phone.idle(3000);
		assertFalse(device.isLinked()); // nobody asked to reconnect
		main.findViewById(R.id.main_connect).performClick();
		assertTrue(device.await(0x17, 8000));
		assertConnected(main, true);
	}

	/** The device bound before the app's UartService starts, so it looks for it from the start (switched on later). */
	private Phone bound() {
		// Committed synchronously so the values are in place when the returned Phone starts the
		// app.
		share.edit().putString(Constants.BINDINGADDRESS, MAC).putString("phone", PHONE).commit();
		return new Phone();
	}

	private void assertConnected(MainActivity main, boolean on) {
		// Checks both the stored connection flag and the icon resource.
		assertEquals(on, share.getBoolean(Constants.CONNECTION_STATE, false));
		ImageView icon = (ImageView) main.findViewById(R.id.main_connect);
		assertEquals(on ? R.drawable.main_connect_true : R.drawable.main_connect_false,
				shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Drags a slider to the value and lets go. */
	private static void slide(Activity a, int id, int value) {
		SeekBar bar = (SeekBar) a.findViewById(id);
		bar.setProgress(value);
		// setProgress alone does not call onStopTrackingTouch, so the listener is called directly,
		// as when the finger is lifted.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}
}
