/*
 * Tests the night report, day browsing, trend and message screens by writing SnoreDetails and
 * PushMessageDB rows through the app's own database classes, then launching the screens through
 * the shared Phone helper and checking their texts, counts and visibility. Each test builds its
 * own rows with record(), launches, and reads views by id. The graph and trend tests also read the
 * private fields list_map and the Bar lists by reflection, so renaming those fields breaks the
 * tests. The TextCanvas shadow is active only in the test that names it in @Config.
 */
package com.quasafen.earwornsnoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasafen.earwornsnoring.activity.MainActivity;
import com.quasafen.earwornsnoring.activity.MessageDetailActivity;
import com.quasafen.earwornsnoring.activity.R;
import com.quasafen.earwornsnoring.activity.TrendActivity;
import com.quasafen.earwornsnoring.db.PushMessageDB;
import com.quasafen.earwornsnoring.db.SnoreDetailsDB;
import com.quasafen.earwornsnoring.entity.Bar;
import com.quasafen.earwornsnoring.entity.MessageEntity;
import com.quasafen.earwornsnoring.entity.SnoreDetails;
import com.quasafen.earwornsnoring.util.DateUtil;
import com.quasafen.earwornsnoring.view.SlidingMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/** Night report, day browsing, trend and messages, on data put where the app stores it. */
@RunWith(AppTestRunner.class)
public class NightReportTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own Phone, and its app is
	 * the context every database call here uses.
	 */
	private final Phone phone = new Phone();

	/** Stores one record as UartService does: the night's date, the record's time, level, snore, peak. */
	private void record(String night, String datadate, int level, int snore, int peak) {
		// Each call inserts one more row. The night groups rows into one report, while datadate
		// may fall on the next calendar day, as in the midnight cases below.
		SnoreDetails sd = new SnoreDetails();
		sd.setDate(night);
		sd.setDatadate(datadate);
		sd.setStopLevel(level);
		sd.setSnore(snore);
		sd.setPeak(peak);
		sd.setUpflag(0);
		new SnoreDetailsDB(phone.app).insert(sd);
	}


	/**
	 * Builds the expected count text from the number and the localized unit string, so the
	 * assertions do not depend on the unit's wording; for example, 4 becomes "4" followed by
	 * main_count_unit.
	 */
	private static String times(Activity a, int count) {
		return count + a.getString(R.string.main_count_unit);
	}

	@Test
	public void nightReportShowsTheLastNight() {
		// Two nights are stored, but only the latest, 2025-01-31, is shown: its start at 23:10 and
		// end at 00:30 the next day span 80 minutes, "1h 20min".
		record("2025-01-30", "2025-01-30 22:00:00", 160, 0, 0);
		record("2025-01-30", "2025-01-30 22:08:00", 176, 0, 0);
		record("2025-01-31", "2025-01-31 23:10:00", 160, 0, 0);
		record("2025-01-31", "2025-01-31 23:30:00", 3, 40, 0);
		record("2025-01-31", "2025-02-01 00:10:00", 2, 35, 0);
		record("2025-01-31", "2025-02-01 00:30:00", 176, 0, 0);
		// Battery text comes from the fly.power preference, so 80 is shown as "80%".
		phone.app.getSharedPreferences("share_earwornsnoring_name", Context.MODE_PRIVATE).edit()
				.putInt("fly.power", 80).commit();
		MainActivity a = phone.launch(MainActivity.class, new Intent());
		SlidingMenu menu = (SlidingMenu) a.findViewById(R.id.id_menu);
		assertFalse(menu.isOpen());
		assertTrue(menu.getScrollX() > 0);
		assertEquals("Jan 31-01 Friday", Phone.text(a, R.id.tv_main_date));
		assertEquals("1h 20min", Phone.text(a, R.id.main_sleep_total_time));
		assertEquals(times(a, 4), Phone.text(a, R.id.main_snoring_count));
		assertEquals(times(a, 4), Phone.text(a, R.id.main_stop_snoring_count));
		assertEquals(times(a, 0), Phone.text(a, R.id.main_stop_no_snoring_cout));
		assertEquals("80%", Phone.text(a, R.id.main_battery));
		assertEquals(R.drawable.main_connect_false,
				shadowOf(((ImageView) a.findViewById(R.id.main_connect)).getDrawable()).getCreatedFromResId());
		// No messages are stored, so the unread dot is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.iv_msg_read_state).getVisibility());
	}

	/** Two sessions, unstopped snoring (level 9) above the cap, the earpiece off across midnight. */
	@Test
	public void nightReportCountingRules() {
		String n = "2025-03-31";
		record(n, n + " 23:00:00", 160, 0, 0);
		// Gives m = 4, 8 and 12, so three rows at 23:04, 23:08 and 23:12; the ternary pads a
		// single digit, so 4 becomes "04".
		for (int m = 4; m <= 12; m += 4) {
			record(n, n + " 23:" + (m < 10 ? "0" : "") + m + ":00", 9, 60, 0);
		}
		record(n, n + " 23:16:00", 176, 0, 0);
		// The two level -1 rows, at 23:50 and 00:15, bound the span when the earpiece was off.
		record(n, n + " 23:50:00", -1, 0, 2);
		record(n, "2025-04-01 00:15:00", -1, 0, 1);
		// The 64 minutes between the first session's end at 23:16 and this start are still
		// counted; only the off span is taken from the 88 minutes.
		record(n, "2025-04-01 00:20:00", 160, 0, 0);
		record(n, "2025-04-01 00:24:00", 1, 50, 0);
		record(n, "2025-04-01 00:28:00", 176, 0, 0);
		MainActivity a = phone.launch(MainActivity.class, new Intent());
		// 23:00 to 00:28 less the 25 minutes off
		assertEquals("1h 3min", Phone.text(a, R.id.main_sleep_total_time));
		assertEquals(times(a, 8), Phone.text(a, R.id.main_snoring_count));
		// 3 x 3 unstopped reach the 8 counted, so 30% of them are shown as not stopped
		assertEquals(times(a, 2), Phone.text(a, R.id.main_stop_no_snoring_cout));
		// Stopped is what remains: 8 counted less the 2 not stopped, where 30% of 8 is 2.4, shown
		// as 2.
		assertEquals(times(a, 6), Phone.text(a, R.id.main_stop_snoring_count));
	}

	/** An end record right after an end record: the second one stands alone. */
	@Test
	public void nightReportWithTwoEndRecordsInARow() {
		String n = "2025-05-10";
		record(n, n + " 23:00:00", 160, 0, 0);
		record(n, n + " 23:20:00", 176, 0, 0);
		record(n, n + " 23:24:00", 176, 0, 0);
		MainActivity a = phone.launch(MainActivity.class, new Intent());
		// 24 minutes means the span runs to the later end row at 23:24, not to the first at 23:20.
		assertEquals("0h 24min", Phone.text(a, R.id.main_sleep_total_time));
	}

	@Test
	public void dayBrowsing() {
		// On an empty table there is no earlier date, so the lookup gives null.
		assertNull(new SnoreDetailsDB(phone.app).getBeforedate("2025-02-02")); // the process's first database call
		record("2025-01-31", "2025-01-31 23:00:00", 160, 0, 0);
		record("2025-01-31", "2025-01-31 23:20:00", 176, 0, 0);
		// The latest night, 22:00 to 23:00, is what the screen opens on: "1h 0min".
		record("2025-02-02", "2025-02-02 22:00:00", 160, 0, 0);
		record("2025-02-02", "2025-02-02 23:00:00", 176, 0, 0);
		MainActivity a = phone.launch(MainActivity.class, new Intent());
		assertEquals("1h 0min", Phone.text(a, R.id.main_sleep_total_time));
		// Left goes to the previous night with rows, skipping 2025-02-01, which has none.
		a.findViewById(R.id.main_date_left).performClick();
		assertEquals("Jan 31-01 Friday", Phone.text(a, R.id.tv_main_date));
		assertEquals("0h 20min", Phone.text(a, R.id.main_sleep_total_time));
		a.findViewById(R.id.main_date_left).performClick();
		assertEquals("No earlier data", ShadowToast.getTextOfLatestToast());
		// Right from the first night skips 2025-02-01 again and lands on the stored 2025-02-02.
		a.findViewById(R.id.main_date_right).performClick();
		assertEquals("Feb 02-03 Sunday", Phone.text(a, R.id.tv_main_date));
		// Right from the last stored night goes on to today's date, which has no rows here.
		a.findViewById(R.id.main_date_right).performClick();
		String today = DateUtil.getCurrentDates();
		// substring(8) is what follows the eighth character, the day in a date written like
		// "2025-02-02".
		assertTrue(Phone.text(a, R.id.tv_main_date).contains(" " + today.substring(8) + "-"));
		assertEquals("0h 0min", Phone.text(a, R.id.main_sleep_total_time));
		a.findViewById(R.id.main_date_right).performClick();
		assertEquals("This is the latest date", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trendFromAFastLeftSwipe() {
		// Nights are placed two days and one day before today, so they fall inside the trend
		// ranges whatever day the test runs.
		String night = DateUtil.getAddDate(DateUtil.getCurrentDates(), -2);
		record(night, night + " 23:00:00", 160, 0, 0);
		record(night, night + " 23:04:00", 9, 60, 0);
		record(night, night + " 23:08:00", 2, 60, 0);
		record(night, night + " 23:12:00", 3, 60, 0);
		record(night, night + " 23:16:00", 3, 60, 0);
		record(night, night + " 23:20:00", 176, 0, 0);
		String last = DateUtil.getAddDate(night, 1);
		record(last, last + " 23:00:00", 160, 0, 0);
		record(last, last + " 23:04:00", 9, 60, 0);
		record(last, last + " 23:08:00", 176, 0, 0);
		MainActivity a = phone.launch(MainActivity.class, new Intent());
		View g = a.findViewById(R.id.main_m_graph);
		// The graph is drawn once into an offscreen bitmap of its own size before any touch, as
		// graph() does too.
		g.draw(new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888)));
		// y is 60 dp above the view's bottom, converted with the density; for example, a 400 px
		// view at density 2 gives y = 280.
		float y = g.getHeight() - 60 * g.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// Down 10 px from the right edge and, 100 ms later, up at x = 10: a fast right-to-left
		// swipe, which opens the trend screen.
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, g.getWidth() - 10, y, 0));
		phone.idle(100);
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		TrendActivity trend = (TrendActivity) phone.next();
		assertEquals(11, series(trend, "list_snoring").size());
		// 6 records counted, the one unstopped weighs 4: 6 snoring, 4 not stopped, 2 stopped
		assertEquals(6f, series(trend, "list_snoring").get(8).getValue(), 0);
		assertEquals(4f, series(trend, "list_stop_no_snoring").get(8).getValue(), 0);
		assertEquals(2f, series(trend, "list_stop_snoring").get(8).getValue(), 0);
		// Each range button changes how many entries the series hold: 11 by default, 13 for three
		// months, 25 for all days.
		trend.findViewById(R.id.trend_three_month).performClick();
		assertEquals(13, series(trend, "list_snoring").size());
		assertEquals(9f, series(trend, "list_snoring").get(12).getValue(), 0);
		trend.findViewById(R.id.trend_all_day).performClick();
		assertEquals(25, series(trend, "list_stop_snoring").size());
		assertEquals(1f, series(trend, "list_stop_snoring").get(24).getValue(), 0);
	}

	/** Keeps the last text drawn on any canvas: the graph's popup time, after a drag. */
	@Implements(Canvas.class)
	public static class TextCanvas extends ShadowLegacyCanvas {
		/**
		 * Static, because each canvas gets its own shadow while the test wants whichever one drew
		 * last; it is never cleared, so it keeps older text until the next draw.
		 */
		static String last;

		@Implementation
		@Override
		protected void drawText(String text, float x, float y, Paint paint) {
			// Kept before delegating, so drawing still goes on as normal.
			last = text;
			super.drawText(text, x, y, paint);
		}
	}

	/** A finger down on the graph's bars at x and moved there; the graph drawn. */
	private static void drag(View g, float x, Canvas c) {
		// Same height as the swipe, on the bars; down and move come at one point and time, then
		// the draw produces the popup text into c.
		float y = g.getHeight() - 60 * g.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		g.draw(c);
	}

	/** The graph of the last night with the given sessions (start, a snore 4 minutes on, end 4 minutes later), drawn once. */
	private View graph(String... starts) {
		// Every session's three rows fall on the fixed night 2025-01-31; "22:00" gives rows at
		// 22:00, 22:04 and 22:08.
		String n = "2025-01-31";
		for (String s : starts) {
			record(n, n + " " + s + ":00", 160, 0, 0);
			record(n, n + " " + DateUtil.getAddHMTime(4, s) + ":00", 2, 40, 0);
			record(n, n + " " + DateUtil.getAddHMTime(8, s) + ":00", 176, 0, 0);
		}
		View g = phone.launch(MainActivity.class, new Intent()).findViewById(R.id.main_m_graph);
		g.draw(new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888)));
		return g;
	}

	@Test
	@Config(shadows = TextCanvas.class)
	public void dragOverTheSecondSessionShowsItsTime() {
		View g = graph("22:00", "23:00");
		// One map per session; each map's start_time is used as an x coordinate on the graph.
		List<Map<String, Integer>> groups = ReflectionHelpers.getField(g, "list_map");
		drag(g, groups.get(1).get("start_time"), new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals("23:00", TextCanvas.last);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void graphTakesATouchAfterItsViewIsReattached() {
		// Nothing is asserted: the test passes as long as drawing and dragging after removing and
		// re-adding the view do not throw.
		View g = graph("22:00");
		ViewGroup parent = (ViewGroup) g.getParent();
		parent.removeView(g);
		parent.addView(g);
		Canvas c = new Canvas(Bitmap.createBitmap(g.getWidth(), g.getHeight(), Bitmap.Config.ARGB_8888));
		g.draw(c);
		List<Map<String, Integer>> groups = ReflectionHelpers.getField(g, "list_map");
		// One pixel past the session's start, so the touch lands inside its bar.
		drag(g, groups.get(0).get("start_time") + 1, c);
	}

	@SuppressWarnings("unchecked")
	private static List<Bar> series(TrendActivity trend, String name) {
		// The series are private lists on the view with id menulist, read by reflection; the
		// unchecked cast is why the warning is suppressed.
		return (List<Bar>) ReflectionHelpers.getField(trend.findViewById(R.id.menulist), name);
	}

	@Test
	public void messagesOpenMarkReadAndDelete() {
		// Both messages go in unread, so the main screen shows the unread dot.
		PushMessageDB store = new PushMessageDB(phone.app);
		for (String title : new String[] { "Firmware 2.1", "Tips" }) {
			MessageEntity me = new MessageEntity();
			me.setTitle(title);
			me.setMsgContent(title + " text");
			store.insert(me);
		}
		// Built directly so the controller can pause and resume the screen later.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.iv_msg_read_state).getVisibility());
		main.get().findViewById(R.id.menu_msg).performClick();
		Activity list = phone.next();
		ListView lv = (ListView) list.findViewById(R.id.notify_message_list_view);
		// Runs pending main-thread work so the list has laid out its rows before getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Firmware 2.1", ((TextView) lv.getChildAt(0).findViewById(R.id.message_title)).getText());
		// Opening each message marks it read, so the unread count goes from 2 to 1 to 0.
		for (int i = 0; i < 2; i++) {
			lv.performItemClick(lv.getChildAt(i), i, i);
			Activity detail = phone.next();
			assertTrue(detail instanceof MessageDetailActivity);
			assertEquals(i == 0 ? "Firmware 2.1 text" : "Tips text", Phone.text(detail, R.id.message_detail_content));
			assertEquals(1 - i, store.getUnreadCount());
		}
		// Pause and resume make the main screen recheck the unread count and hide the dot.
		main.pause().resume();
		assertEquals(View.GONE, main.get().findViewById(R.id.iv_msg_read_state).getVisibility());
		for (int i = 0; i < 2; i++) {
			// Always deletes position 0: after the first delete the second message moves up to it.
			lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.dialog_done).performClick();
		}
		Cursor rows = store.select("push_message");
		assertEquals(0, rows.getCount());
		rows.close();
		assertEquals(View.VISIBLE, list.findViewById(R.id.llout_no_msg).getVisibility());
		assertEquals(View.GONE, lv.getVisibility());
		// With a null where clause, delete removes the one row left and returns 1.
		store.insert(new MessageEntity());
		assertEquals(1, store.delete("push_message", null, null)); // no column: every row
	}
}
