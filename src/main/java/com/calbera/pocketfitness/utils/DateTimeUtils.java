/*
 * Date and time helpers working in the default time zone. isToday and countDaysBetween take epoch
 * milliseconds, while getDayOfWeek, getDayOfMonth and getDayNumber take epoch seconds, so callers
 * must match the unit. isToday compares the yyyy-MM-dd strings produced by getTodayString and
 * formatDate.
 */
package com.calbera.pocketfitness.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {

	/**
	 * Returns null for a null date, an empty pattern or a pattern that SimpleDateFormat rejects.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(String pattern, Date date) {
		String result = null;

		if (date != null && !TextUtils.isEmpty(pattern)) {
			try {
				DateFormat sdf = new SimpleDateFormat(pattern);
				result = sdf.format(date);
			} catch (Exception e) {
			}
		}

		return result;
	}

	public static final String DATE_PATTERN = "yyyy-MM-dd";

	public static String getTodayString() {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
		String d = sdf.format(new Date());
		return d;
	}

	public static boolean isToday(long time) {

		Date date = new Date(time);
		return getTodayString().equals(formatDate(DATE_PATTERN, date));
	}

	/**
	 * The seconds argument is scaled to milliseconds; the result runs from Calendar.SUNDAY (1) to
	 * Calendar.SATURDAY (7).
	 */
	public static int getDayOfWeek(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTimeInMillis(time * 1000);
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		return dayOfWeek;
	}

	public static int getDayOfMonth(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeZone.getDefault());
		cal.setTimeInMillis(time * 1000);
		int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		return dayOfMonth;
	}

	/**
	 * Expects seconds, like getDayOfMonth. The day's number since 1970 in the default time zone, so
	 * two times give the local days between them across months.
	 */
	public static int getDayNumber(long time) {
		long millis = time * 1000;
		// Adding the zone offset before dividing by the day's milliseconds puts day boundaries at
		// local midnight. For example, 72000 seconds (20 hours) is day 0 in UTC but day 1 in a
		// zone eight hours ahead.
		return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / (24 * 3600 * 1000L));
	}

	/**
	 * Steps sd forward one day at a time while it is before ed, so a partial day counts as one and
	 * sd is changed in place. A start at 10:00 and an end at 09:00 the next day gives 1; equal or
	 * reversed times give 0.
	 */
	public static int countDaysBetween(Calendar sd, Calendar ed) {
		int count = 0;
		while (sd.before(ed)) {
			count += 1;
			sd.add(Calendar.DAY_OF_MONTH, 1);
		}

		return count;
	}

	public static int countDaysBetween(long start, long end) {
		// A value of -1 for either time is treated as unknown and gives Integer.MAX_VALUE.
		if (start == -1 || end == -1) {
			return Integer.MAX_VALUE;
		}

		Calendar sd = Calendar.getInstance();
		sd.setTimeInMillis(start);
		Calendar ed = Calendar.getInstance();
		ed.setTimeInMillis(end);

		return countDaysBetween(sd, ed);
	}

	/**
	 * The calendar's GMT zone does not reach the formatter; SimpleDateFormat uses the default
	 * zone, so "Z" yields the device's current offset, for example "+0800".
	 */
	public static String getTimeZoneOffset() {
		TimeZone tz = TimeZone.getTimeZone("GMT");
		Calendar calendar = Calendar.getInstance(tz, Locale.getDefault());
		Date currentLocalTime = calendar.getTime();
		SimpleDateFormat SDF = new SimpleDateFormat("Z");
		String time = SDF.format(currentLocalTime);
		return time;
	}

	public static String getTimeZoneId() {
		TimeZone tz = TimeZone.getDefault();
		String tzstring = tz.getID();
		return tzstring;
	}

	/**
	 * Maps the local hour to -1 for 5 to 11, to 0 for 12 to 18, and to 1 for 19 through 4.
	 */
	public static int getTimeOfDay() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());

		int hour = calendar.get(Calendar.HOUR_OF_DAY);

		if (hour >= 5 && hour < 12) { //  05:00 - 12:00
			return -1;
		} else if (hour >= 12 && hour < 19) { // 12:00 - 19:00
			return 0;
		} else { // 19:00 - 05:00
			return 1;
		}
	}
}
