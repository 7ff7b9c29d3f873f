package com.jalridor.hmsh.collect.util;

import android.content.Context;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.AndroidMethod;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Helpers of the collection screens.
 */
public class CollectUtil {

	public static boolean isNetworkConnected(Context context) {
		return AndroidMethod.isNetworkConnected(context);
	}

	/**
	 * The day of an enterdate such as "2015-06-01 10:20:30", as the photos are grouped under it:
	 * 今天 or 昨天 for those days, else the date "2015-06-01". Text that is no date comes back as
	 * it is, null as "".
	 */
	public static String formatTime(Context context, String enterdate) {
		if (enterdate == null) {
			return "";
		}
		String day = enterdate.trim().length() >= 10 ? enterdate.trim().substring(0, 10) : enterdate.trim();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		format.setLenient(false);
		Calendar date = Calendar.getInstance();
		try {
			date.setTime(format.parse(day));
		} catch (ParseException e) {
			return enterdate;
		}
		Calendar today = Calendar.getInstance();
		if (sameDay(date, today)) {
			return context.getString(R.string.collect_util_today);
		}
		today.add(Calendar.DAY_OF_MONTH, -1);
		if (sameDay(date, today)) {
			return context.getString(R.string.collect_util_yesterday);
		}
		return day;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
