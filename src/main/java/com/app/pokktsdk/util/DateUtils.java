package com.app.pokktsdk.util;

import java.util.Calendar;
import java.util.Date;

/**
 * Calendar differences between two dates, in the device's time zone; positive when to is later.
 */
public class DateUtils {

	/**
	 * Calendar days from one date to the other: yesterday 23:00 to today 08:00 is 1 day.
	 */
	public static long diffInDays(Date from, Date to) {
		// Rounding absorbs 23- and 25-hour days at daylight-saving changes: 23 h / 24 h = 0.96,
		// which rounds to 1.
		return Math.round((startOfDay(to) - startOfDay(from)) / (24 * 60 * 60 * 1000d));
	}

	/**
	 * [0]: calendar years from one date to the other; [1]: calendar months, counted across
	 * years (December to the next January is 1 year and 1 month).
	 */
	public static int[] diffInParts(Date from, Date to) {
		Calendar start = calendar(from);
		Calendar end = calendar(to);
		int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
		// December to January gives 1·12 + 0 − 11 = 1 month. The day of the month is ignored, so
		// Jan 31 to Feb 1 is also 1 month.
		return new int[] { years, years * 12 + end.get(Calendar.MONTH) - start.get(Calendar.MONTH) };
	}

	private static long startOfDay(Date date) {
		Calendar calendar = calendar(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	private static Calendar calendar(Date date) {
		// Uses the device's default time zone, which moves day and month boundaries.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
