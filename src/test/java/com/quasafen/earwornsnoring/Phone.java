package com.quasafen.earwornsnoring;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasafen.earwornsnoring.db.DatabaseHelper;
import com.quasafen.earwornsnoring.service.UartService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Android system's part under Robolectric, and no more: the phone has Bluetooth LE and it is on;
 * a service the app starts is created and started; UartService, which the app binds, is created and its
 * binder handed to bindService; an activity the app starts is launched with the intent it was given.
 */
public class Phone {
	public final Application app = RuntimeEnvironment.getApplication();
	public final List<Service> services = new ArrayList<Service>();
	public UartService uart;

	public Phone() {
		// Each test is a fresh process: the app's static database handle and support-v4's local broadcast
		// registrations must not outlive the last one.
		if (DatabaseHelper.db != null) {
			DatabaseHelper.db.close();
			DatabaseHelper.db = null;
		}
		try {
			Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
			lbm.setAccessible(true);
			lbm.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		uart = Robolectric.buildService(UartService.class).create().get();
		services.add(uart);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
				uart.onBind(new Intent(app, UartService.class)));
	}

	/**
	 * Lets the given time pass on the main looper, starting the services the app started meanwhile. Robolectric
	 * also records a bindService call as a started service: UartService, which the app only binds, is the one
	 * built above, so it is not started a second time.
	 */
	public void idle(long millis) {
		long step = Math.min(100, Math.max(1, millis));
		for (long t = 0; t < millis; t += step) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			Intent s;
			while ((s = shadowOf(app).getNextStartedService()) != null) {
				if (!UartService.class.getName().equals(s.getComponent().getClassName())) {
					startService(s);
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	public Service startService(Intent intent) {
		try {
			Class<? extends Service> c = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Service s = Robolectric.buildService(c, intent).create().startCommand(0, services.size()).get();
			services.add(s);
			return s;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches an activity as the system would, with the intent the app started it with. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Class<T> c, Intent intent) {
		ActivityController<T> ac = Robolectric.buildActivity(c, intent);
		ac.setup();
		return ac.get();
	}

	/** The next activity the app asked to start, launched; null when there is none. */
	@SuppressWarnings("unchecked")
	public Activity next() {
		Intent i = shadowOf(app).getNextStartedActivity();
		if (i == null || i.getComponent() == null) {
			return null;
		}
		try {
			return launch((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The next activity the app asks to start, once it has asked (its threads and the main looper run meanwhile). */
	public Intent started() throws InterruptedException {
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** A screen started for a result has closed: its result is handed to the one that started it; the result code. */
	public static int relay(Activity from, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		return shadowOf(from).getResultCode();
	}

	/** Lets the app's threads (HTTP, Bluetooth writes, timers) and the main looper run until done holds (~25 s at most). */
	public void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			idle(50);
		}
	}

	/** The text of one of the screen's text views. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The text a person sees on the screen, one line a view. */
	public static String visibleText(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Saves a picture of the activity's window under target/screens. */
	public static File screenshot(Activity a, String name) throws Exception {
		View v = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File(System.getProperty("app.buildDir", "target"), "screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}
}
