/*
 * GetAllDayHandler feeds parse first and then parseDetailData with the id parse returned, so
 * detail packets always land on the last summary's row. The read methods serve the screens and
 * filter by Session's current user. setUp must run before any database call, because db() builds
 * on the stored context.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Singleton that stores the watch's all-day data of the current user (table activity: one row a
 * day, by its 00:00 in Session's appTimeZone, with the day's totals and its 24 hourly step
 * counts, comma separated) and hands the sleep states on to SleepManager.
 *
 * The all-day packets, as GetAllDayHandler tells them apart by their last bytes. Each is 20
 * bytes; numbers are unsigned and big-endian unless told; dates are the watch's, read in
 * appTimeZone.
 * - Day summary, [18] 00 [19] fa: [0] year - 2000, [1] month 1-12, [2] day, [3-5] steps,
 *   [6-8] distance in m, [9-10] calories in kcal, [11-12] active time in minutes. parse stores
 *   it (a day sent again replaces the earlier one) and gives its id for the detail packets.
 * - Second summary, [18] 01 [19] fa: not read.
 * - Detail of the last summary's day, [19] fa, [18] its kind (never 00 or 01):
 *   HOURLY_STEPS: [0] first hour h (0-23), [1-16] the steps of hours h to h+7, 2 bytes each.
 *   SLEEP_STATES: [0-1] its first minute from the day's 00:00, signed (negative: the evening
 *   before), [2-17] 32 minutes' SleepRecord.State ordinals (0 none, 1 awake, 2 light, 3 deep),
 *   two a byte, the earlier in the high nibble.
 * - End: 20 bytes ff.
 */
public class ActivityManager {
    public static final String TAG = "ActivityManager";
    /**
     * Values of byte 18 that select the detail kind.
     */
    public static final byte HOURLY_STEPS = 0x02;
    public static final byte SLEEP_STATES = 0x03;
    private static ActivityManager instance;
    /**
     * Set by setUp; every query needs it.
     */
    private Context context;

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void setUp(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return GoUpDB.getInstance(context).getWritableDatabase();
    }

    /**
     * Without a user the queries filter by -1.
     */
    private static String userArg() {
        User user = Session.getInstance().user;
        return String.valueOf(user == null ? -1 : user.userID);
    }

    /**
     * Day keys are the day's 00:00 in appTimeZone shifted by whole days, formatted by the same
     * stringFromDate that parse writes, so stored and queried keys match.
     */
    private static String dayArg(Date date, int days) {
        TimeZone zone = Session.getInstance().appTimeZone;
        return AndUtils.stringFromDate(AndUtils.getDateOffsetDay(AndUtils.getNormalizedDate(date, zone), days, zone));
    }

    /**
     * Big-endian unsigned: bytes 01 02 03 with length 3 give 0x010203 = 66051. Lengths 1 to 3
     * always give a non-negative int.
     */
    private static int number(byte[] data, int from, int length) {
        int value = 0;
        for (int i = from; i < from + length; i++) {
            value = value << 8 | data[i] & 0xff;
        }
        return value;
    }

    /** Stores a day summary for the current user; gives the day's id, or -1 when there is no user. */
    public int parse(byte[] data) {
        User user = Session.getInstance().user;
        // A short packet is refused with -1, just as when there is no user.
        if (user == null || data.length < 20) {
            return -1;
        }
        // The hours start as 24 zeros, so a resent day also resets its hourly steps until its
        // detail packets arrive again.
        String[] hours = new String[24];
        Arrays.fill(hours, "0");
        ContentValues values = new ContentValues();
        values.put("user_id", user.userID);
        // The month and day bytes are passed as they are; their ranges fit a signed byte.
        values.put("date", AndUtils.stringFromDate(AndUtils.getDateByInt(2000 + number(data, 0, 1), data[1], data[2], 0, 0, 0,
                Session.getInstance().appTimeZone)));
        values.put("steps", number(data, 3, 3));
        values.put("distance", number(data, 6, 3));
        values.put("calories", number(data, 9, 2));
        // Minutes become seconds: 90 minutes store 5400.
        values.put("active_time", number(data, 11, 2) * 60);
        values.put("hours", TextUtils.join(",", hours));
        // CONFLICT_REPLACE deletes a conflicting row and inserts a new one, so the id is the new
        // row's; insertWithOnConflict gives -1 on failure.
        int id = (int) db().insertWithOnConflict("activity", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        DLog.e(TAG, "day " + values.getAsString("date") + " id " + id);
        return id;
    }

    /** Stores a detail packet of the day with that id. */
    public synchronized void parseDetailData(byte[] data, int id) {
        String[] args = new String[] { String.valueOf(id) };
        Cursor c = db().rawQuery("SELECT user_id, date, hours FROM activity WHERE activity_id = ?", args);
        // An unknown id or a short packet does nothing; the cursor is still closed below.
        if (c.moveToFirst() && data.length >= 20) {
            if (data[18] == HOURLY_STEPS) {
                String[] hours = c.getString(2).split(",");
                // Hour h+i's count is at bytes 1+2i and 2+2i. Hours past 23 are dropped: a packet
                // starting at hour 20 fills 20 to 23 and skips its last four counts.
                for (int i = 0; i < 8 && data[0] + i < 24; i++) {
                    hours[data[0] + i] = String.valueOf(number(data, 1 + 2 * i, 2));
                }
                ContentValues values = new ContentValues();
                values.put("hours", TextUtils.join(",", hours));
                db().update("activity", values, "activity_id = ?", args);
            } else if (data[18] == SLEEP_STATES) {
                SleepRecord record = new SleepRecord();
                // The two bytes are cast to short to restore the sign: ff c4 gives -60, one hour
                // before the day's 00:00.
                record.startTime = AndUtils.getDateOffsetMinute(AndUtils.dateFromString(c.getString(1)),
                        (short) number(data, 0, 2), Session.getInstance().appTimeZone);
                // Sixteen bytes give 32 states, high nibble first: byte 0x23 adds 2, then 3.
                for (int i = 2; i < 18; i++) {
                    record.values.add(data[i] >> 4 & 0x0f);
                    record.values.add(data[i] & 0x0f);
                }
                // Stored under the row's user, not the session's.
                SleepManager.getInstance().addSleepRecord(c.getInt(0), record);
            }
        }
        c.close();
    }

    /** 00:00 of the current user's first day with activity data, or null. */
    public Date getFirstDate() {
        // With no rows, MIN still gives one row holding NULL, which is passed to dateFromString.
        Cursor c = db().rawQuery("SELECT MIN(date) FROM activity WHERE user_id = ?", new String[] { userArg() });
        Date date = c.moveToFirst() ? AndUtils.dateFromString(c.getString(0)) : null;
        c.close();
        return date;
    }

    /** Totals of the noOfDays days from day's: distance in m, active time in s; all zero when none. */
    public ActivityInfo getDailyActivityInfo(Date day, int noOfDays) {
        ActivityInfo info = new ActivityInfo();
        // The range is half-open: noOfDays 7 from a Monday covers Monday to Sunday and excludes
        // the next Monday's key.
        Cursor c = db().rawQuery("SELECT SUM(steps), SUM(distance), SUM(calories), SUM(active_time) FROM activity WHERE user_id = ? AND date >= ? AND date < ?",
                new String[] { userArg(), dayArg(day, 0), dayArg(day, noOfDays) });
        if (c.moveToFirst()) {
            info.steps = c.getInt(0);
            info.distance = c.getInt(1);
            info.calories = c.getInt(2);
            info.activeTime = c.getInt(3);
        }
        c.close();
        return info;
    }

    /** The steps of the listed hours (0-23 from the day's 00:00) of that day; 0 where none. */
    public List<Float> getCurrentDayActivityValues(Date day, int[] hours) {
        Cursor c = db().rawQuery("SELECT hours FROM activity WHERE user_id = ? AND date = ?", new String[] { userArg(), dayArg(day, 0) });
        // With no row for the day the array is empty, so every hour reads 0.
        String[] stored = c.moveToFirst() ? c.getString(0).split(",") : new String[0];
        c.close();
        List<Float> values = new ArrayList<Float>();
        for (int hour : hours) {
            // An out-of-range hour reads 0 rather than throwing: hours {22, 23, 24} give two
            // counts and then 0.
            values.add(hour >= 0 && hour < stored.length ? Float.parseFloat(stored[hour]) : 0f);
        }
        return values;
    }

    /** The steps of that day's first noOfHours hours from 00:00. */
    public List<Float> getCurrentDayActivityValues(Date day, int noOfHours) {
        // noOfHours 0 gives an empty list; more than 24 pads the list with zeros.
        int[] hours = new int[noOfHours];
        for (int i = 0; i < noOfHours; i++) {
            hours[i] = i;
        }
        return getCurrentDayActivityValues(day, hours);
    }

    /**
     * Only the activity table is cleared here.
     */
    public void clearActivityData(User user) {
        db().delete("activity", "user_id = ?", new String[] { String.valueOf(user.userID) });
    }
}
