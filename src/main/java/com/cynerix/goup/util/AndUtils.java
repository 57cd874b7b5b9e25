/*
 * Static date, unit, byte and contact helpers that keep no state of their own, except that
 * stringFromDateMD reads the Session's app time zone. Date helpers build a Calendar in the given
 * zone, adjust its fields and return the instant, so they compose; getNormalizedWeek, for example,
 * normalises to a day and then offsets it by days. Text forms use Locale.US, so digits, decimal
 * points and AM/PM don't follow the device's language.
 */
package com.cynerix.goup.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.cynerix.goup.manager.Session;

import java.io.File;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers. A Date is an instant; the TimeZone given decides which day, month or hour it
 * falls in, so every normalised date is the start of that period in that zone.
 */
public class AndUtils {
	/**
	 * Dividing by it turns km into miles; multiplying by it turns a time per km into a time per
	 * mile.
	 */
	private static final float KM_PER_MILE = 1.609344f;
	/** The one text form of a stored date: UTC, to the millisecond, in no locale's words. */
	private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

	private static Calendar calendar(Date date, TimeZone timeZone) {
		// Locale.US makes getInstance return a Gregorian calendar, so a device locale can't
		// produce a Buddhist or Japanese calendar with different years.
		Calendar calendar = Calendar.getInstance(timeZone, Locale.US);
		calendar.setTime(date);
		return calendar;
	}

	private static Date offset(Date date, int field, int amount, TimeZone timeZone) {
		Calendar calendar = calendar(date, timeZone);
		// Calendar.add carries into larger fields; for example, 23:30 plus 45 minutes gives 00:15
		// on the next day.
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/** month is 1-12, as the devices send it. */
	public static Date getDateByInt(int year, int month, int day, int hour, int min, int sec, TimeZone timeZone) {
		Calendar calendar = Calendar.getInstance(timeZone, Locale.US);
		// clear() zeroes the milliseconds. Otherwise they would keep the current time's
		// milliseconds, and two equal calls could return different instants.
		calendar.clear();
		// Calendar months start at 0, so month 3 becomes index 2, March. The calendar is lenient,
		// so day 32 of January rolls into 1 February.
		calendar.set(year, month - 1, day, hour, min, sec);
		return calendar.getTime();
	}

	/** {year, month 1-12, day, hour, minute, second} of date in timeZone. */
	public static int[] timeArrayByDate(Date date, TimeZone timeZone) {
		Calendar c = calendar(date, timeZone);
		// The +1 undoes the 0-based month, so the array can be fed back into getDateByInt.
		return new int[] { c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND) };
	}

	/** 00:00 of the day date falls on in timeZone. */
	public static Date getNormalizedDate(Date date, TimeZone timeZone) {
		Calendar calendar = calendar(date, timeZone);
		// HOUR_OF_DAY rather than HOUR, so a PM time also goes to midnight instead of noon.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** The activity day is the calendar day. */
	public static Date getNormalizedDateForActivity(Date date, TimeZone timeZone) {
		return getNormalizedDate(date, timeZone);
	}

	/** 00:00 of the Sunday that starts date's week. */
	public static Date getNormalizedWeek(Date date, TimeZone timeZone) {
		Date day = getNormalizedDate(date, timeZone);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. A Wednesday (4) therefore moves
		// back 3 days, and a Sunday moves 0.
		return getDateOffsetDay(day, Calendar.SUNDAY - calendar(day, timeZone).get(Calendar.DAY_OF_WEEK), timeZone);
	}

	/** 00:00 of the first of date's month. */
	public static Date getNormalizedMonth(Date date, TimeZone timeZone) {
		Calendar calendar = calendar(getNormalizedDate(date, timeZone), timeZone);
		// Starting from an already normalised day keeps the time at 00:00 after the day is moved
		// to 1.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTime();
	}

	/** The time to the whole second, as the watch keeps it. */
	public static Date getNormalizedTime(Date date, TimeZone timeZone) {
		Calendar calendar = calendar(date, timeZone);
		// For example, 10:15:30.750 becomes 10:15:30.000.
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/** The instant stays the same: the app's zone is applied when it is normalised or shown. */
	public static Date getAppDateFromSystemDate(Date date, TimeZone timeZone) {
		// A new Date, so changing the result leaves the argument alone.
		return new Date(date.getTime());
	}

	public static Date getDateOffsetSecond(Date date, int seconds, TimeZone timeZone) {
		return offset(date, Calendar.SECOND, seconds, timeZone);
	}

	public static Date getDateOffsetMinute(Date date, int minutes, TimeZone timeZone) {
		return offset(date, Calendar.MINUTE, minutes, timeZone);
	}

	/** The same time of day, days later (or earlier) in timeZone. */
	public static Date getDateOffsetDay(Date date, int days, TimeZone timeZone) {
		// Adding DAY_OF_MONTH keeps the wall-clock time across a daylight-saving change, where
		// adding 24 hours in milliseconds would shift it by an hour.
		return offset(date, Calendar.DAY_OF_MONTH, days, timeZone);
	}

	/** The same day of a later (or earlier) month; past that month's end, its last day. */
	public static Date getDateOffsetMonth(Date date, int months, TimeZone timeZone) {
		// For example, 31 March minus one month gives 28 or 29 February.
		return offset(date, Calendar.MONTH, months, timeZone);
	}

	/** Whole days from from to to, for normalised dates (a day can be 23 or 25 hours). */
	public static int daysBetween(Date from, Date to) {
		// Rounding absorbs the hour a daylight-saving day gains or loses. A 23-hour day is 0.958
		// days and rounds to 1, where plain division would give 0.
		return (int) Math.round((to.getTime() - from.getTime()) / 86400000.0);
	}

	/** (date - from) in minutes. */
	public static int getDiffMinsBetweenDates(Date date, Date from) {
		// Integer division truncates toward zero: 119 s gives 1, and -90 s gives -1.
		return (int) ((date.getTime() - from.getTime()) / 60000);
	}

	public static String stringFromDate(Date date) {
		// SimpleDateFormat is not thread-safe, so each call makes its own.
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		// The quoted 'Z' is only literal text, so the UTC zone must be set here for it to be true.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/** The date stringFromDate wrote, or null for null, empty or other text. */
	public static Date dateFromString(String string) {
		if (TextUtils.isEmpty(string)) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Strict parsing refuses out-of-range fields such as month 13 instead of rolling them
		// over.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		Date date = format.parse(string, position);
		// On failure, parse leaves the index at 0; with trailing text, it stops early. Either way,
		// anything but a full match gives null.
		return position.getIndex() == string.length() ? date : null;
	}

	/** Time of day on a 12-hour clock, e.g. "3:05 PM". */
	public static String dateStringFromCustomFormat(Date date, TimeZone timeZone) {
		SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
		format.setTimeZone(timeZone);
		return format.format(date);
	}

	/** Month/day in the app's time zone, e.g. "3/7". */
	public static String stringFromDateMD(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("M/d", Locale.US);
		// The shared Session's zone is read at each call, so the text follows a change of app
		// zone.
		format.setTimeZone(Session.getInstance().appTimeZone);
		return format.format(date);
	}

	public static String stringFromDouble(double value, int decimals) {
		// Formatter rounds half up; for example, 2.345 with 2 decimals gives "2.35", with a "."
		// separator in every locale.
		return String.format(Locale.US, "%." + decimals + "f", value);
	}

	/** H:MM, e.g. 19800 s gives "5:30" (a pace in minutes × 3600 reads as min:sec). */
	public static String stringFromTimeInterval(long seconds) {
		// Hours are not wrapped at 24: 90000 s gives "25:00".
		return String.format(Locale.US, "%d:%02d", seconds / 3600, seconds % 3600 / 60);
	}

	/** HH:MM:SS. */
	public static String stringFromTimeIntervalWithSec(long seconds) {
		// For example, 3725 s gives "01:02:05"; 100 hours or more widens the first field.
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** H:MM:SS. */
	public static String stringFromTimeIntervalWithSecNoPad(long seconds) {
		// For example, 3725 s gives "1:02:05".
		return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/** {hours, minutes}. */
	public static int[] timesFromTimeInterval(long seconds) {
		// Leftover seconds are dropped, not rounded: 5399 s gives {1, 29}.
		return new int[] { (int) (seconds / 3600), (int) (seconds % 3600 / 60) };
	}

	public static float kmConvertToMile(float km) {
		// For example, 10 km gives about 6.21 miles.
		return km / KM_PER_MILE;
	}

	/** Also turns a time per km into the time per mile. */
	public static float mileConvertToKm(float mile) {
		// For example, a pace of 5 min per km gives about 8.05 min per mile.
		return mile * KM_PER_MILE;
	}

	public static float mConvertToMile(int metres) {
		// For example, 5000 m is 5 km, about 3.11 miles.
		return metres / 1000f / KM_PER_MILE;
	}

	/** Minutes per km from km/h; 0 for no speed. */
	public static float paceFromSpeed(float speed) {
		// The guard keeps zero or negative speeds from dividing; 12 km/h gives 5 min per km.
		return speed > 0 ? 60 / speed : 0;
	}

	public static double paceFromSpeedInDouble(double speed) {
		return speed > 0 ? 60 / speed : 0;
	}

	/** km/h from minutes per km; 0 for no pace. */
	public static float speedFromPace(float pace) {
		// The reciprocal of paceFromSpeed: 5 min per km gives 12 km/h.
		return pace > 0 ? 60 / pace : 0;
	}

	public static double paceMileFromPaceKm(double pace) {
		// The same multiplication as mileConvertToKm, in double.
		return pace * KM_PER_MILE;
	}

	/** The packed decimal of one byte, e.g. 0x59 gives 59. */
	public static int bcdToDec(byte b) {
		// The mask after the shift is needed because a byte is sign-extended. 0x99 is negative,
		// and >> 4 gives 0xF9, which the mask cuts to 9, so the result is 99.
		return ((b >> 4) & 0x0F) * 10 + (b & 0x0F);
	}

	public static List<Byte> appendBytes(List<Byte> list, byte[] data) {
		// A null list starts a new one. Otherwise the bytes are appended to the list passed in,
		// and that same list is returned.
		if (list == null) {
			list = new ArrayList<Byte>();
		}
		for (byte b : data) {
			list.add(b);
		}
		return list;
	}

	public static byte[] toByteArray(List<Byte> list) {
		// Each Byte is unboxed, so a null element would throw.
		byte[] bytes = new byte[list.size()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = list.get(i);
		}
		return bytes;
	}

	/** Two lower-case hex digits and a space per byte. */
	public static String stringFromBytes(byte[] data) {
		StringBuilder builder = new StringBuilder();
		for (byte b : data) {
			// %x prints a Byte as unsigned, so -1 gives "ff ". The result ends with a space.
			builder.append(String.format("%02x ", b));
		}
		return builder.toString();
	}

	/** The contact's name for a phone number, else the number itself ("" for none). */
	public static String getNameFormContactNumber(Context context, String number) {
		if (TextUtils.isEmpty(number)) {
			// Null gives "" and an empty string is returned as is; neither makes a query.
			return number == null ? "" : number;
		}
		String name = number;
		// Uri.encode escapes characters such as '+' and spaces, so the number fits in one path
		// segment.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		// With no cursor or no matching row, the number itself stays the name. The cursor is
		// closed whenever one was returned.
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	public static float convertDpToPixels(float dp, Context context) {
		// For example, density 2.0 turns 60 dp into 120 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/** The chart's bottom margin in dp that leaves room for its X labels, plus extra. */
	public static float dirtyAChartEngineFixBottom(Context context, int extra) {
		// For example, a fontScale of 1.3 gives 39 plus extra.
		return 30 * context.getResources().getConfiguration().fontScale + extra;
	}

	/** A JPEG file of that name in the app's pictures folder on external storage. */
	public static File getPictureExternalPathByString(Context context, String name) {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, name + ".jpg");
	}
}
