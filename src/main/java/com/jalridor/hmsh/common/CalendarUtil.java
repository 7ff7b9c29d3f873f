package com.jalridor.hmsh.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date checks and the date-time formats the app stores.
 */
public class CalendarUtil {

	/**
	 * True when the "yyyy-MM-dd" date (only its first 10 characters are read) lies after today.
	 * An empty or unreadable text is not in the future.
	 */
	public static boolean isfuture(String date) {
		if (date == null || date.trim().length() < 10) {
			return false;
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		df.setLenient(false);
		try {
			Date day = df.parse(date.trim().substring(0, 10));
			Date today = df.parse(df.format(new Date()));
			return day.after(today);
		} catch (ParseException e) {
			return false;
		}
	}

	/** "yyyy-MM-dd HH:mm:ss". */
	public static String getDateTimeStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/** shortTime gives "yyyy-MM-dd", normalTime "yyyy-MM-dd HH:mm:ss". */
	public static String getDateTimeFormat(Calendar calendar, CommonField.DateTimeType type) {
		String pattern = type == CommonField.DateTimeType.shortTime ? "yyyy-MM-dd"
				: "yyyy-MM-dd HH:mm:ss";
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}
}
