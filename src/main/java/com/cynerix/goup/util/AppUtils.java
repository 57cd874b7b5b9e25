/*
 * Static helpers that check a device name against fixed prefixes, and turn a Date or a distance in
 * meters into a Spannable built by UIUtils.makeAttributedString. The two formatters read the
 * shared Session settings on every call, so a change to the time format or the distance unit
 * applies from the next call. When settings is null they fall back to the 12-hour form and to
 * miles.
 */
package com.cynerix.goup.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;

import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;
import com.cynerix.smarttemperature.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AppUtils {
	/**
	 * Check whether device name is valid for an device
	 * 
	 * @param name
	 * @return
	 */
	public static boolean deviceNameIsValid(String name) {
		boolean isValid = false;
		// Matching is case-sensitive and checks prefixes only, so any text after one of the four
		// prefixes still passes. A null name, or a name with any other start, returns false.
		if (name != null
				&& (name.startsWith("Smart Gear") || name.startsWith("Timex") ||
						name.startsWith("Smart HRM") || name.startsWith("Smartband"))) {
			isValid = true;
		}
		return isValid;
	}
	
	/**
	 * Get spannable string from date and a TimeZone
	 * @param date
	 * @param timeZone
	 * @return
	 */
	public static Spannable spannableStringFromDate(Date date, TimeZone timeZone) {
		// Returned unchanged when date is null, so callers always get a Spannable back.
		Spannable result = new SpannableString("00:00");
		if (date != null) {
			Settings settings = Session.getInstance().settings;
			SimpleDateFormat formatter24 = new SimpleDateFormat();
			// Only an explicit 24-hour setting takes this branch; null settings or any other
			// format use the 12-hour branch. Example: 14:05 renders here as 14:05 with an empty
			// suffix, and below as 2:05 with the locale's PM marker as the suffix.
			if ((settings != null) && (settings.timeFormat == Settings.TimeFormat.FORMAT_24)) {
				formatter24 = new SimpleDateFormat("H:mm");
				formatter24.setTimeZone(timeZone);
				String dateOut = formatter24.format(date);
				result = UIUtils.makeAttributedString(dateOut, "");
			} else {
				SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm");
				String time = "";
				Log.e("string1", time);
				SimpleDateFormat amPmFormatter = new SimpleDateFormat("a");
				// Both formatters get the same zone so the hour and the AM/PM marker agree;
				// without setTimeZone each would use the device's default zone.
				timeFormatter.setTimeZone(timeZone);
				amPmFormatter.setTimeZone(timeZone);
				time = timeFormatter.format(date);
				String amPm = amPmFormatter.format(date);
				result = UIUtils.makeAttributedString(time, amPm);
			}
		}

		return result;
	}

	/**
	 * Get spannable string from meters and a context
	 * @param distanceInM
	 * @param context
	 * @return
	 */
	public static Spannable spannableStringFromDistance(int distanceInM,
			Context context) {
		Spannable result = new SpannableString("");
		Settings settings = Session.getInstance().settings;
		if ((settings != null)
				&& (settings.distanceUnit == Settings.DistanceUnit.KM)) {
			// Example: 1234 m gives 1.234 km, printed as 1.23. Locale.ENGLISH keeps the decimal
			// separator a dot on every device.
			float km = distanceInM * 1.0F / 1000;
			String kmString = String.format(Locale.ENGLISH, "%.2f", km);
			String unit = context.getString(R.string.km);
			result = UIUtils.makeAttributedString(kmString, unit);
		} else {
			// Any unit other than KM, or null settings, shows the value from
			// AndUtils.mConvertToMile with the mile label.
			float mile = AndUtils.mConvertToMile(distanceInM);
			String mileString = String.format(Locale.ENGLISH, "%.2f", mile);
			String unit = context.getString(R.string.mile);
			result = UIUtils.makeAttributedString(mileString, unit);
		}
		return result;
	}
}
