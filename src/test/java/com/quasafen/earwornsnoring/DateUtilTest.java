package com.quasafen.earwornsnoring;

import static org.junit.Assert.assertEquals;

import com.quasafen.earwornsnoring.util.DateUtil;

import org.junit.Test;

/** DateUtil's day and time arithmetic where it wraps: month and year ends, midnight. */
public class DateUtilTest {

	@Test
	public void daysAcrossMonthAndYearEnds() {
		assertEquals("2024-02-29", DateUtil.getAddDate("2024-02-28", 1));
		assertEquals("2025-02-28", DateUtil.getAddDate("2025-03-01", -1));
		assertEquals("2025-01-01", DateUtil.getAddDate("2024-12-31", 1));
		assertEquals("2024-12-22", DateUtil.getAddDate("2025-01-01", -10));
		// the main screen's header: a night runs into the next month's first day
		assertEquals("01", DateUtil.getAddDateDay("2025-04-30", 1));
	}

	@Test
	public void timesAcrossMidnight() {
		// minutes from the first time to the second, the second taken as the next day when earlier
		assertEquals(25, DateUtil.getsub("23:50:00", "00:15:00"));
		assertEquals(1415, DateUtil.getsub("00:15:00", "23:50:00"));
		assertEquals(0, DateUtil.getsub("23:50:00", "23:50:59"));
		// 4-minute graph columns from a group's first bar
		assertEquals(2, DateUtil.getCount("23:58:00", "00:06:00"));
		// the graph popup's time: start plus minutes, wrapping at midnight
		assertEquals("00:15", DateUtil.getAddHMTime(30, "23:45"));
		assertEquals("00:03", DateUtil.getAddHMTime(5, "23:58:40"));
	}
}
