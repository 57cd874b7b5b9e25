/*
 * Formats a workout's duration and start time; the duration is handed to AndUtils.
 */
package com.cynerix.goup.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
	/** HH:MM:SS. */
	public static String secondFormHMS(long seconds) {
		return AndUtils.stringFromTimeIntervalWithSec(seconds);
	}

	/** Day/month/year and time of day in timeZone; "" before a workout has a time. */
	public static String dateFormDMYTime(Date date, TimeZone timeZone) {
		if (date == null) {
			return "";
		}
		// HH is 24-hour, so five past three in the afternoon prints as 15:05:00.
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
		format.setTimeZone(timeZone);
		return format.format(date);
	}
}
