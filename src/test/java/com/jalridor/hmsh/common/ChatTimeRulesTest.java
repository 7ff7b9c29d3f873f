/*
 * Checks how AndroidMethod turns "yyyy-MM-dd HH:mm:ss" text into the labels chat rows show.
 * getTimeStr yields just now, minutes or hours ago, yesterday with a clock, month-day with a clock
 * or a full date, and passes unreadable text through. getTimeTodayYesdayStr yields today,
 * yesterday or the date, and getHourMinute yields the clock. The test inputs are built in the JVM
 * default zone, which the test shifts and then puts back.
 */
package com.jalridor.hmsh.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jalridor.hmsh.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The times that chat rows show: the list's "how long ago" and the conversation's day dividers. */
@RunWith(RobolectricTestRunner.class)
public class ChatTimeRulesTest {

	private static String at(long millis) {
		// Formats in the JVM default zone, so it is called only after that zone is set.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}

	private static String daysAgo(int days, String clock) {
		// Steps back whole calendar days in the default zone and appends the given clock, e.g. one
		// day and "23:59:00" is late yesterday.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + clock;
	}

	@Test
	public void chatTimesReadAsHowLongAgoAndAsDays() {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now about noon, so that two hours ago is still today
		int offset = Math.floorMod(12 - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", offset)));
		try {
			Context app = RuntimeEnvironment.getApplication();
			long now = System.currentTimeMillis();
			assertEquals(app.getString(R.string.common_time_just_now), AndroidMethod.getTimeStr(app, at(now - 10_000)));
			assertEquals("ahead of the clock", app.getString(R.string.common_time_just_now), AndroidMethod.getTimeStr(app, at(now + 3_600_000)));
			assertEquals(app.getString(R.string.common_time_minutes_ago, 5), AndroidMethod.getTimeStr(app, at(now - 5 * 60_000 - 1000)));
			assertEquals(app.getString(R.string.common_time_hours_ago, 2), AndroidMethod.getTimeStr(app, at(now - 2 * 3_600_000 - 1000)));
			assertEquals(app.getString(R.string.common_time_yesterday) + " 23:59", AndroidMethod.getTimeStr(app, daysAgo(1, "23:59:00")));
			String older = daysAgo(3, "08:05:00");
			boolean thisYear = older.startsWith(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
			// Three days back in the current year reads as "MM-dd HH:mm" (characters 5 to 16),
			// otherwise as the date alone; the year check covers early January.
			assertEquals(thisYear ? older.substring(5, 16) : older.substring(0, 10), AndroidMethod.getTimeStr(app, older));
			assertEquals("2020-03-04", AndroidMethod.getTimeStr(app, "2020-03-04 05:06:07"));
			assertEquals("not a time", AndroidMethod.getTimeStr(app, "not a time"));

			assertEquals(app.getString(R.string.common_time_today), AndroidMethod.getTimeTodayYesdayStr(app, daysAgo(0, "00:00:01")));
			assertEquals(app.getString(R.string.common_time_yesterday), AndroidMethod.getTimeTodayYesdayStr(app, daysAgo(1, "23:59:59")));
			assertEquals(daysAgo(2, "23:59:59").substring(0, 10), AndroidMethod.getTimeTodayYesdayStr(app, daysAgo(2, "23:59:59")));
			assertEquals("12:34", AndroidMethod.getHourMinute("2020-03-04 12:34:56"));
		} finally {
			// Puts the old default zone back so later tests aren't shifted.
			TimeZone.setDefault(zone);
		}
	}
}
