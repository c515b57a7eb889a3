/*
 * Runs the app's network jobs against a CloudServer that every test starts and sets as the HTTP
 * proxy, and a fresh Phone, then checks both the app's shared preferences and what the server
 * recorded. Tests seed preferences directly through share, launch a screen or service, wait with
 * phone.until or idle, and assert on toasts, started activities, notifications and
 * server.requests(). tearDown stops the server after each test. The tests that point
 * http.proxyPort elsewhere restore it or leave it set up so that stop still runs cleanly.
 */
package com.quasafen.earwornsnoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.quasafen.earwornsnoring.activity.AboutUsActivity;
import com.quasafen.earwornsnoring.activity.FeedBackActivity;
import com.quasafen.earwornsnoring.activity.MainActivity;
import com.quasafen.earwornsnoring.activity.NotifyMessageActivity;
import com.quasafen.earwornsnoring.activity.OneTimeCreateSetInfoActivity;
import com.quasafen.earwornsnoring.activity.OneTimeCreateSetPhoneActivity;
import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.activity.StartActivity;
import com.quasafen.earwornsnoring.db.PushMessageDB;
import com.quasafen.earwornsnoring.db.SleepDB;
import com.quasafen.earwornsnoring.db.SnoreDetailsDB;
import com.quasafen.earwornsnoring.entity.Sleep;
import com.quasafen.earwornsnoring.entity.SnoreDetails;
import com.quasafen.earwornsnoring.hosts.CloudServer;
import com.quasafen.earwornsnoring.service.PushService;
import com.quasafen.earwornsnoring.util.Constants;
import com.quasafen.earwornsnoring.util.DataAsyncUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The cloud jobs (splash key login, phone registration, uploads, push, feedback, update) against CloudServer. */
@RunWith(AppTestRunner.class)
public class CloudJobsTest {
	/**
	 * Written into the seeded snore records and the binding, and checked against the server's
	 * stored binding.
	 */
	private static final String MAC = "C8:FD:19:4A:22:07";
	private CloudServer server;
	private Phone phone;
	/**
	 * The same file the app uses (Constants.SHARE_FILE_NAME), so tests can seed and read app state
	 * without going through screens.
	 */
	private SharedPreferences share;

	@Before
	public void setUp() throws Exception {
		server = new CloudServer();
		// Set before the Phone is created so the app's HTTP requests go to this server.
		server.useAsProxy();
		phone = new Phone();
		share = phone.app.getSharedPreferences(Constants.SHARE_FILE_NAME, Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String splash(String key) throws InterruptedException {
		// commit writes synchronously, so the key is in place before the start screen reads it.
		share.edit().putString("key", key).commit();
		phone.launch(StartActivity.class, new Intent(Intent.ACTION_MAIN));
		// Returns the class of the activity the start screen launched, as a name string for
		// assertEquals.
		return phone.started().getComponent().getClassName();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling 100 ms lets work posted by the click run before the test checks results.
		phone.idle(100);
	}

	private String text(int id) {
		return phone.app.getString(id);
	}

	@Test
	public void splashWithKnownKeyRefreshesProfileAndOpensMain() throws Exception {
		CloudServer.Account u = server.addUser("k1");
		u.nickname = "Lin";
		u.gender = "0";
		u.height = 181;
		// The profile is copied from the server: gender "0" is stored as sex "false", and the int
		// height 181 is stored as the string "181".
		assertEquals(MainActivity.class.getName(), splash("k1"));
		assertEquals("Lin", share.getString("user_name", null));
		assertEquals("181", share.getString("height", null));
		assertEquals("false", share.getString("sex", null));
		assertEquals(u.id + "", share.getString("userid", null));
		assertEquals("k1", share.getString("key", null));
	}

	@Test
	public void splashWithUnknownKeyForgetsItAndOpensOnboarding() throws Exception {
		// An unknown key leads to onboarding and is removed from preferences.
		assertEquals(OneTimeCreateSetInfoActivity.class.getName(), splash("gone"));
		assertNull(share.getString("key", null));
	}

	@Test
	public void splashGivenAnErrorCodeKeepsTheKeyAndOpensMain() throws Exception {
		// With this canned answer the key is kept and main opens, unlike the unknown-key case,
		// which drops it.
		server.reply("user/keyLogin", "{\"recode\":2}");
		assertEquals(MainActivity.class.getName(), splash("k1"));
		assertEquals("k1", share.getString("key", null));
	}

	@Test
	public void phoneScreenRefusesInvalidNumberThenUploadsProfileAndStoresKey() throws Exception {
		share.edit().putString("name", "Lin").putBoolean("is_man", true).putString("height", "175").commit();
		Activity a = phone.launch(OneTimeCreateSetPhoneActivity.class, new Intent());
		EditText ed = (EditText) a.findViewById(R.id.complete_user_info_ed_name);
		// A five-digit number is refused with a toast and nothing is stored; the 11-digit number
		// below is accepted.
		ed.setText("12345");
		click(a, R.id.complete_ok);
		assertEquals(text(R.string.phone_num_err_alert), ShadowToast.getTextOfLatestToast());
		assertNull(share.getString("phone", null));
		ed.setText("13800138000");
		click(a, R.id.complete_ok);
		assertEquals(MainActivity.class.getName(), phone.started().getComponent().getClassName());
		// Exactly one request is made, the profile upload.
		assertEquals(Arrays.asList("user/upuserinfo"), server.requests());
		CloudServer.Account u = server.users().iterator().next();
		assertEquals("13800138000", u.phone);
		assertEquals("Lin", u.nickname);
		// is_man true uploads gender "1", the reverse of the splash mapping, where "0" became sex
		// false.
		assertEquals("1", u.gender);
		assertEquals(175, u.height);
		assertEquals(u.loginKey, share.getString("key", null));
		assertEquals(u.id + "", share.getString("userid", null));
	}

	@Test
	public void unsentRecordsAndNewBindingReachServerOnceRegistered() throws Exception {
		SnoreDetailsDB snoreDb = new SnoreDetailsDB(phone.app);
		SleepDB sleepDb = new SleepDB(phone.app);
		// Two records one minute apart, dated "23:00:00" and "23:01:00", so the order on the
		// server can be checked.
		for (int m = 0; m < 2; m++) {
			SnoreDetails s = new SnoreDetails();
			s.setDate("2024-05-01");
			s.setDatadate("2024-05-01 23:0" + m + ":00");
			s.setMinute(1380 + m);
			s.setSnore(60 + m);
			s.setStopLevel(9);
			s.setMac(MAC);
			s.setDeviceid("0007");
			snoreDb.insert(s);
		}
		Sleep sl = new Sleep();
		sl.setDatadate("2024-05-01 23:00:00");
		sl.setSound(40);
		sleepDb.insert(sl);
		// as the device link leaves a newly bound device, before the user has a key (offline first run)
		share.edit().putString(Constants.BINDINGADDRESS, MAC).putString("device_id", "0007")
				.putString("fwversion", "0102").putString("hwversion", "0201")
				.putString("device_serial", "12345678").putBoolean("bindingUpdate", true).commit();
		// The first launch has no key: the sync runs to its end and nothing reaches the server.
		phone.launch(MainActivity.class, new Intent());
		phone.until(() -> !DataAsyncUtil.isrun);
		assertTrue(server.snoreRecords().isEmpty());
		server.addUser("k1");
		share.edit().putString("key", "k1").commit();
		phone.launch(MainActivity.class, new Intent());
		// Waits until neither table returns rows for findbyUpflag(0, 25).
		phone.until(() -> snoreDb.findbyUpflag(0, 25).isEmpty() && sleepDb.findbyUpflag(0, 25).isEmpty());
		assertEquals(2, server.snoreRecords().size());
		// Index 1 holds the later record, showing the upload keeps insertion order.
		assertEquals("2024-05-01 23:01:00", server.snoreRecords().get(1).get("datadate").getAsString());
		assertEquals(1, server.sleepRecords().size());
		assertEquals(MAC, server.bindings().get("k1").get("mac"));
		assertEquals("12345678", server.bindings().get("k1").get("deviceSerial"));
		// The pending-binding flag is removed once the binding is accepted.
		assertFalse(share.contains("bindingUpdate"));
	}

	@Test
	public void aSyncGivenAPageInsteadOfAReplyEnds() throws Exception {
		server.addUser("k1");
		share.edit().putString("key", "k1").putBoolean("bindingUpdate", true).commit();
		// An HTML page instead of JSON; the test passes only if DataAsyncUtil.isrun drops, so the
		// sync has to end rather than hang.
		server.reply("binding/binding", "<html>Service unavailable</html>");
		phone.launch(MainActivity.class, new Intent());
		phone.until(() -> server.requests().contains("binding/binding"));
		phone.until(() -> !DataAsyncUtil.isrun);
	}

	@Test
	public void queuedPushIsStoredUnreadAndNotifiedPolledEachMinute() throws Exception {
		server.addUser("k1");
		share.edit().putString("key", "k1").commit();
		server.queuePush("Tip", "Sleep on your side");
		Service push = phone.startService(new Intent(phone.app, PushService.class));
		NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The app posts its notification with id 100, read below.
		phone.until(() -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getNotification(100);
		assertEquals("Tip", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(NotifyMessageActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, new PushMessageDB(phone.app).getUnreadCount());
		server.queuePush("Tip 2", "Less alcohol");
		// Advancing the clock one minute triggers the next poll, which stores the second message.
		phone.idle(60000);
		phone.until(() -> new PushMessageDB(phone.app).getUnreadCount() == 2);
		push.onDestroy(); // the system stops the service: no more polls
		// Request count after the stop; another simulated minute and a real second must add none.
		int polls = server.requests().size();
		phone.idle(60000);
		Thread.sleep(1000);
		assertEquals(polls, server.requests().size());
	}

	@Test
	public void feedbackReachesServerAndScreenClosesEmptyTextRefused() throws Exception {
		server.addUser("k1");
		share.edit().putString("key", "k1").putString("phone", "13800138000").commit();
		Activity a = phone.launch(FeedBackActivity.class, new Intent());
		// Sending with empty content is refused with a toast.
		click(a, R.id.feed_back_send);
		assertEquals(text(R.string.please_fill_meaning), ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.feed_back_content)).setText("Stops too late");
		((EditText) a.findViewById(R.id.et_contact_info)).setText("lin@mail.example");
		click(a, R.id.feed_back_send);
		phone.until(a::isFinishing);
		assertEquals(text(R.string.submit_success), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.feedback().size());
		assertEquals("Stops too late", server.feedback().get(0).get("msgContent"));
		// The title "Stops" is derived from the content "Stops too late".
		assertEquals("Stops", server.feedback().get(0).get("title"));
		assertEquals("lin@mail.example", server.feedback().get(0).get("contactPhone"));
		// typeId carries the phone number stored in preferences.
		assertEquals("13800138000", server.feedback().get(0).get("typeId"));
	}

	@Test
	public void feedbackGivenAPageInsteadOfAReplyAsksForNetwork() throws Exception {
		server.reply("feedback/upfeed", "<html>Service unavailable</html>");
		Activity a = phone.launch(FeedBackActivity.class, new Intent());
		((EditText) a.findViewById(R.id.feed_back_content)).setText("Hello");
		click(a, R.id.feed_back_send);
		phone.until(() -> text(R.string.please_connect_network).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
	}

	private void checkUpdate(Activity a, String toast) throws InterruptedException {
		click(a, R.id.about_us_ly_check_update);
		// With a null toast, waits for the update offer dialog with its dialog_done button;
		// otherwise waits for that exact toast.
		phone.until(() -> toast == null ? ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_done) != null
				: toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newerVersionDownloadsWithProgressAndAsksToInstallSameVersionIsLatest() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 5000 bytes with the last one set to 7, so a truncated download fails the byte comparison
		// below.
		byte[] apk = new byte[5000];
		apk[4999] = 7;
		// Version 12 gets the "latest" toast; after raising it to 13 the check offers the
		// download.
		server.setVersion(12, apk);
		Activity a = phone.launch(AboutUsActivity.class, new Intent());
		checkUpdate(a, text(R.string.update_version_loast));
		// Exactly one dialog has been shown after the first check.
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		server.setVersion(13, apk);
		checkUpdate(a, null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		offer.findViewById(R.id.dialog_done).performClick();
		ProgressBar bar = (ProgressBar) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.updateProgress);
		Intent install = phone.started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Progress above 90 confirms the bar was driven during the download.
		assertTrue(bar.getProgress() > 90);
		assertEquals(text(R.string.update_version_finish), ShadowToast.getTextOfLatestToast());
		// After the install intent is started, the app's own process is killed.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void withServerGoneSplashOpensMainFeedbackAsksForNetworkUpdateSaysConnectFailed() throws Exception {
		// Saves the port, stops the server, then points the proxy back at that port, where nothing
		// listens any more, so connections are refused.
		String port = System.getProperty("http.proxyPort");
		server.stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		assertEquals(MainActivity.class.getName(), splash("k1"));
		Activity a = phone.launch(FeedBackActivity.class, new Intent());
		((EditText) a.findViewById(R.id.feed_back_content)).setText("Hello");
		click(a, R.id.feed_back_send);
		phone.until(() -> text(R.string.please_connect_network).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		ShadowToast.reset();
		checkUpdate(phone.launch(AboutUsActivity.class, new Intent()), text(R.string.update_version_connect_filed));
		phone.idle(500);
		// The update check shows exactly one toast, with no repeats after a further 500 ms.
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void feedbackWhenTheServerTakesNoConnectionsSaysTimeout() throws Exception {
		// Backlog 1 and never accepted: up to 10 connects with a 300 ms timeout fill the queue,
		// and the first SocketTimeoutException ends the loop once it is full. The app's connection
		// to this port then times out instead of being refused.
		ServerSocket full = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		List<Socket> queued = new ArrayList<Socket>();
		try {
			try {
				for (int i = 0; i < 10; i++) {
					queued.add(new Socket());
					queued.get(i).connect(full.getLocalSocketAddress(), 300);
				}
			} catch (SocketTimeoutException backlogFull) {
			}
			System.setProperty("http.proxyPort", String.valueOf(full.getLocalPort()));
			Activity a = phone.launch(FeedBackActivity.class, new Intent());
			((EditText) a.findViewById(R.id.feed_back_content)).setText("Hello");
			click(a, R.id.feed_back_send);
			phone.until(() -> text(R.string.network_connection_timeout).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(a.isFinishing());
		} finally {
			// Closes the queued client sockets before the listening socket.
			for (Socket s : queued) {
				s.close();
			}
			full.close();
			server.useAsProxy(); // back to the server, so that its stop() clears the proxy
		}
	}
}
