/*
 * Drives the app's profile, settings, help, About and main-screen exit flows under Robolectric,
 * with Phone playing the system and CloudServer standing in for the cloud. setUp builds a fresh
 * server and Phone for each test, and the tests read what the app saved from one shared
 * preferences file. Screens open through Phone.launch, or through Phone.next after a click, and a
 * result screen's answer goes back through Phone.relay. Work the app does on its own threads is
 * awaited with Phone.until, which fails after about 500 rounds.
 */
package com.quasafen.earwornsnoring;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasafen.earwornsnoring.activity.*;
import com.quasafen.earwornsnoring.hosts.CloudServer;
import com.quasafen.earwornsnoring.numberpi.NumberPicker;
import com.quasafen.earwornsnoring.util.FlyUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.security.Permission;

/** First-run profile, user info, settings and language, help, About, back-twice exit. */
@RunWith(AppTestRunner.class)
public class ProfileSettingsTest {
	private CloudServer server;
	private Phone phone;
	private SharedPreferences share;

	@Before
	public void setUp() throws Exception {
		server = new CloudServer();
		// Sends the app's plain-http requests to this server through the JVM proxy properties, so
		// the app's URLs stay as written.
		server.useAsProxy();
		phone = new Phone();
		// The preferences file whose keys the assertions check: is_start, name, is_man, age,
		// height, weight, phone, key, set_language, upuserstate.
		share = phone.app.getSharedPreferences("share_earwornsnoring_name", 0);
	}

	@After
	public void tearDown() {
		// Stopping clears the proxy properties only while they still name this server's port, so
		// the next test starts without a stale proxy.
		server.stop();
	}

	@Test
	public void firstRunProfileIsSavedOrSkipped() {
		Activity intro = phone.launch(OneTimeCreateSetInfoActivity.class, new Intent());
		intro.findViewById(R.id.one_time_create_btn).performClick();
		Activity form = phone.next();
		assertTrue(form instanceof CompleteUserInfoActivity);
		form.findViewById(R.id.complete_cancle).performClick();
		// Cancel saves nothing of the form: the only key present is the is_start flag.
		assertEquals("[is_start]", share.getAll().keySet().toString());
		assertEquals(OneTimeCreateSetPhoneActivity.class, phone.next().getClass());

		// The form stays usable after cancel. pick returns the request the row sent, which carries
		// the value shown before, the default 30; the picker then sets 42, and that value is what
		// gets saved below.
		assertEquals(30, pick(form, R.id.user_info_ly1, 42).getIntExtra("age", 0));
		assertEquals(170, pick(form, R.id.user_info_ly2, 181).getIntExtra("height", 0));
		assertEquals(60, pick(form, R.id.user_info_ly3, 77).getIntExtra("weight", 0));
		form.findViewById(R.id.complete_user_info_image2).performClick();
		Activity photo = phone.next();
		photo.findViewById(R.id.user_info_take_photo).performClick();
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		Bitmap shot = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		// Plays the camera app: a 600x400 bitmap handed back as the "data" extra.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		// relay asserts the photo screen is finishing and returns its result code. The form then
		// stores the picture as avatar.jpg in the app's files directory.
		assertEquals(200, Phone.relay(photo, form));
		assertTrue(new File(phone.app.getFilesDir(), "avatar.jpg").isFile());
		assertEquals(View.VISIBLE, form.findViewById(R.id.complete_user_info_image).getVisibility());
		form.findViewById(R.id.user_info_woman).performClick();
		typeName(form, "Lily");

		form.findViewById(R.id.complete_ok).performClick();
		assertEquals("Lily", share.getString("name", null));
		assertFalse(share.getBoolean("is_man", true));
		// Age, height and weight are stored as strings, so the picked 42, 181 and 77 read back as
		// "42", "181" and "77".
		assertEquals("42/181/77", share.getString("age", "") + "/" + share.getString("height", "") + "/" + share.getString("weight", ""));
		assertEquals(OneTimeCreateSetPhoneActivity.class, phone.next().getClass());
	}

	@Test
	public void userInfoFromMenuIsEditedSavedAndSent() throws Exception {
		// commit writes synchronously, so MainActivity sees this profile as soon as setup runs.
		share.edit().putString("name", "Ann").putBoolean("is_man", true).putString("age", "40")
				.putString("height", "180").putString("weight", "75").commit();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.menu_user_name).performClick();
		// Paused here so that main.resume() below runs onResume again, which is where the test
		// expects the new name to appear.
		main.pause();
		Activity info = phone.next();
		assertEquals("Ann 40 180 75", Phone.text(info, R.id.complete_user_info_tv_name) + " " + Phone.text(info, R.id.user_info_age)
				+ " " + Phone.text(info, R.id.user_info_height) + " " + Phone.text(info, R.id.user_info_weight));
		assertEquals(info.getString(R.string.user_info_man), Phone.text(info, R.id.user_info_sex));

		info.findViewById(R.id.complete_user_info_tv_name).performClick();
		((EditText) info.findViewById(R.id.complete_user_info_ed_name)).setText("Bob");
		info.findViewById(R.id.complete_user_info_tv_phone).performClick();
		((EditText) info.findViewById(R.id.complete_user_info_ed_phone)).setText("13812345678");
		info.findViewById(R.id.user_info_ly4).performClick();
		AlertDialog sex = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Row 1 of the sex dialog is the woman's entry, as the next assertion shows.
		sex.getListView().performItemClick(null, 1, 1);
		assertEquals(info.getString(R.string.user_info_woman), Phone.text(info, R.id.user_info_sex));
		pick(info, R.id.user_info_ly1, 41);
		// the photo from the gallery
		info.findViewById(R.id.complete_user_info_image2).performClick();
		Activity photo = phone.next();
		photo.findViewById(R.id.user_info_browsing).performClick();
		Intent gallery = shadowOf(photo).getNextStartedActivityForResult().intent;
		// Plays the gallery: a 900x900 PNG in the cache directory, returned as the result's data
		// URI.
		File picked = new File(phone.app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(900, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(photo).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(200, Phone.relay(photo, info));

		info.findViewById(R.id.user_info_send).performClick();
		assertEquals("Bob", share.getString("name", null));
		assertEquals("13812345678", share.getString("phone", null));
		assertEquals("41", share.getString("age", null));
		// Ends the info screen's round trip: its result goes back to MainActivity before the
		// resume.
		Phone.relay(info, main.get());
		main.resume();
		assertEquals("Bob", Phone.text(main.get(), R.id.menu_user_name));
		// the avatar DialogTakePhoto saved, shrunk to its 300 px side
		assertEquals(300, ((BitmapDrawable) ((ImageView) main.get().findViewById(R.id.menu_user_image)).getDrawable()).getBitmap().getWidth());
		// A one-slot array, because the lambda cannot assign a local variable.
		CloudServer.Account[] sent = { null };
		// users() returns a copy taken under the server's lock, so polling it is safe against the
		// server's own thread.
		phone.until(() -> (sent[0] = server.users().stream().filter(a -> "Bob".equals(a.nickname)).findAny().orElse(null)) != null);
		// Gender "0" is the woman picked above. Height 180 is unchanged from the preferences, and
		// weight is a float on the server, so 75 prints as 75.0.
		assertEquals("0 41 180 75.0 13812345678", sent[0].gender + " " + sent[0].age + " " + sent[0].height + " " + sent[0].weight + " " + sent[0].phone);
	}

	@Test
	public void aProfileEditedOfflineReachesTheServerAtTheNextStart() throws Exception {
		CloudServer.Account ann = server.addUser("k1");
		ann.height = 170;
		// With the device uuid set, upUserinfo can also find this account by uuid when no key
		// header matches.
		ann.deviceuuid = FlyUtil.getUniqueID(phone.app);
		share.edit().putString("key", "k1").putString("height", "170").commit();
		// A port taken and released again has no listener, so the app's requests through it fail.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort())); // offline
		Activity info = phone.launch(UserInfoActivity.class, new Intent());
		pick(info, R.id.user_info_ly2, 185);
		info.findViewById(R.id.user_info_send).performClick();
		// The toast is the app's only visible sign that the upload failed.
		phone.until(() -> info.getString(R.string.please_connect_network).equals(ShadowToast.getTextOfLatestToast()));
		server.useAsProxy(); // online again, and the app starts
		phone.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		phone.until(() -> server.user("k1").height == 185); // read under the server's lock: it writes from its own thread
		phone.until(() -> "185".equals(share.getString("height", null)));
	}

	@Test
	public void aProfileTheServerRefusesIsLeftForUploadAtTheNextStart() throws Exception {
		server.addUser("k1");
		share.edit().putString("key", "k1").commit();
		// Answers upuserinfo with recode 2, which means the request was missing its data.
		server.reply("user/upuserinfo", "{\"recode\":2}");
		phone.launch(UserInfoActivity.class, new Intent()).findViewById(R.id.user_info_send).performClick();
		// Waits for the app to record the upload's outcome; false means the profile stays pending.
		phone.until(() -> share.contains("upuserstate"));
		assertFalse(share.getBoolean("upuserstate", true));
	}

	@Test
	public void settingsEntriesOpenTheirScreensAndLanguageApplies() {
		Activity set = phone.launch(SetActivity.class, new Intent());
		ListView list = (ListView) set.findViewById(R.id.lv_set);
		// The order matches the list: position i opens screens[i].
		Class<?>[] screens = { SetLanguageActivity.class, MoreSetActivity.class, DeviceInfoActivity.class,
				HelpActivity.class, FirmwareUpgradeActivity.class };
		Intent[] opened = new Intent[screens.length];
		for (int i = 0; i < screens.length; i++) {
			list.performItemClick(null, i, i);
			// getNextStartedActivity removes the intent it returns, so each click is checked
			// against its own start alone.
			opened[i] = shadowOf(phone.app).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
		}
		Activity lang = phone.launch(SetLanguageActivity.class, opened[0]);
		lang.findViewById(R.id.ly_set_language_deutsch).performClick();
		lang.findViewById(R.id.set_save_language).performClick();
		// Deutsch is stored as language 3.
		assertEquals(3, share.getInt("set_language", 0));
		assertTrue(set.isFinishing() && lang.isFinishing());
		// Saving a language finishes both screens and starts MainActivity, whose title is then
		// German.
		Activity main = phone.next();
		assertTrue(main instanceof MainActivity);
		assertEquals("Letzte Nacht", Phone.text(main, R.id.main_title));
	}

	@Test
	public void helpAndAboutShowTheirTextsAndOpenWebsiteAndDialer() {
		Activity help = phone.launch(HelpActivity.class, new Intent());
		assertEquals(help.getString(R.string.help_title1), Phone.text(help, R.id.help1));
		assertEquals(help.getString(R.string.help_content6), Phone.text(help, R.id.help12));
		Activity about = phone.launch(AboutUsActivity.class, new Intent());
		assertEquals("1.2", Phone.text(about, R.id.about_us_version_name));
		about.findViewById(R.id.about_us_ly_visit_official).performClick();
		Intent web = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example", web.getAction() + " " + web.getData());
		about.findViewById(R.id.about_us_ly_attention_notescontact).performClick();
		Intent dial = shadowOf(phone.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:4000000000", dial.getAction() + " " + dial.getData());
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceOnTheMainScreenExits() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first back press only warns with a toast.
		back(main);
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.menu_main_exit), ShadowToast.getTextOfLatestToast());
		SecurityManager before = System.getSecurityManager();
		final int[] status = { -1 };
		// This manager permits everything but turns System.exit into a SecurityException that
		// records the exit code. That keeps the test JVM alive, and finally restores the previous
		// manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			back(main);
			// Reached only if the second back press returned without exiting.
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals(0, status[0]);
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(main.isFinishing());
	}

	// ---- the profile's rules ----

	@Test
	public void userInfoShowsDefaultsWhenNothingIsSaved() {
		Activity info = phone.launch(UserInfoActivity.class, new Intent());
		// With no name and no phone saved, the two empty texts leave just spaces between the bars:
		// "|" + "" + " 30 170 60 " + "" + "|" + the man label.
		assertEquals("| 30 170 60 |" + info.getString(R.string.user_info_man), "|" + Phone.text(info, R.id.complete_user_info_tv_name) + " "
				+ Phone.text(info, R.id.user_info_age) + " " + Phone.text(info, R.id.user_info_height) + " " + Phone.text(info, R.id.user_info_weight)
				+ " " + Phone.text(info, R.id.complete_user_info_tv_phone) + "|" + Phone.text(info, R.id.user_info_sex));
	}

	@Test
	public void unparsableProfileTextFallsBackToTheDefault() {
		// "62.5" reaches the weight picker as 62, and the empty height falls back to the default
		// 170.
		share.edit().putString("weight", "62.5").putString("height", "").commit();
		Activity info = phone.launch(UserInfoActivity.class, new Intent());
		info.findViewById(R.id.user_info_ly3).performClick();
		assertEquals(62, shadowOf(info).getNextStartedActivityForResult().intent.getIntExtra("weight", 0));
		info.findViewById(R.id.user_info_ly2).performClick();
		assertEquals(170, shadowOf(info).getNextStartedActivityForResult().intent.getIntExtra("height", 0));
	}

	// ---- helpers ----

	/** Opens the dialog a row starts, turns its picker to value, OKs it and hands the result back; the request. */
	private Intent pick(Activity form, int row, int value) {
		form.findViewById(row).performClick();
		// The row opens the picker as its own activity, so Phone.next launches it.
		Activity d = phone.next();
		((NumberPicker) d.findViewById(R.id.numberPicker)).setValue(value);
		d.findViewById(R.id.numberPickerok).performClick();
		// Hands the picker's result to the form, just as the system would when the picker
		// finishes.
		Phone.relay(d, form);
		return d.getIntent();
	}

	/** Taps the name, types it, then taps outside the box, which closes it. */
	private static void typeName(Activity form, String name) {
		form.findViewById(R.id.complete_user_info_tv_name).performClick();
		EditText ed = (EditText) form.findViewById(R.id.complete_user_info_ed_name);
		shadowOf(form).setCurrentFocus(ed); // Robolectric tracks the focused view apart from the views
		ed.setText(name);
		// Runs the tasks that setText posted to the main looper before the touch below.
		shadowOf(Looper.getMainLooper()).idle();
		// A touch at (1,1) lands outside the edit box, which ends editing and copies the text into
		// the name view.
		form.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(name, Phone.text(form, R.id.complete_user_info_tv_name));
	}

	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the work the key press posted, such as the toast or the finish.
		shadowOf(Looper.getMainLooper()).idle();
	}

}
