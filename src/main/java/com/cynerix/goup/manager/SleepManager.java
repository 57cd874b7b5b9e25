/*
 * Rebuilds whole nights from stored pieces of sleep. addSleepRecord writes one row per piece.
 * getCurrentDaySleepRecord selects one night's pieces in start order and lays them on a single
 * minute grid, and getDailySleepInfo and getNoOfSleepRecords build on that result. Queries take
 * the day limits and the user from Session, so Session must be loaded and setUp called first.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.Date;
import java.util.TimeZone;

/**
 * Singleton that stores the sleep states the watch sends, minute by minute, in pieces (table
 * sleep: a piece's start and its states, comma separated). A day's night is every piece of the
 * current user starting from 20:00 of the day before to 20:00 of that day (Session's
 * appTimeZone), where the daily chart begins.
 */
public class SleepManager {
    public static final String TAG = "SleepManager";
    /**
     * These minutes are subtracted from the day's midnight, so 240 moves the night's start to
     * 20:00 of the previous day.
     */
    private static final int NIGHT_START_MINUTES = 4 * 60; // before 00:00
    private static SleepManager instance;
    private Context context;

    public static synchronized SleepManager getInstance() {
        if (instance == null) {
            instance = new SleepManager();
        }
        return instance;
    }

    public void setUp(Context context) {
        this.context = context;
    }

    /**
     * Each call asks GoUpDB for the database, so context must be set through setUp first.
     */
    private SQLiteDatabase db() {
        return GoUpDB.getInstance(context).getWritableDatabase();
    }

    /** Stores (or replaces) the piece of the user's sleep starting at record.startTime. */
    public void addSleepRecord(int userID, SleepRecord record) {
        ContentValues values = new ContentValues();
        values.put("user_id", userID);
        // start_time is stored as text from stringFromDate. The night query compares it with
        // strings made the same way, so both sides must keep using that function.
        values.put("start_time", AndUtils.stringFromDate(record.startTime));
        // The states are joined as ordinals, for example "1,2,2,3", which getCurrentDaySleepRecord
        // splits and parses back.
        values.put("record", TextUtils.join(",", record.values));
        db().insertWithOnConflict("sleep", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The night belonging to that day, minute by minute from its first piece's start (NONE where
     * no piece tells), or null when there is none.
     */
    public SleepRecord getCurrentDaySleepRecord(Date day) {
        TimeZone zone = Session.getInstance().appTimeZone;
        User user = Session.getInstance().user;
        // For a day at 14:30, from becomes midnight minus 240 minutes, i.e. 20:00 the day before.
        // The upper bound adds one day to that, so a piece starting exactly at 20:00 belongs to
        // the next night.
        Date from = AndUtils.getDateOffsetMinute(AndUtils.getNormalizedDate(day, zone), -NIGHT_START_MINUTES, zone);
        // An id of -1 is used when no user is loaded. ORDER BY makes the first row the piece whose
        // start becomes the night's minute 0.
        Cursor c = db().rawQuery("SELECT start_time, record FROM sleep WHERE user_id = ? AND start_time >= ? AND start_time < ? ORDER BY start_time",
                new String[] { String.valueOf(user == null ? -1 : user.userID), AndUtils.stringFromDate(from),
                        AndUtils.stringFromDate(AndUtils.getDateOffsetDay(from, 1, zone)) });
        SleepRecord record = null;
        while (c.moveToNext()) {
            Date startTime = AndUtils.dateFromString(c.getString(0));
            if (record == null) {
                record = new SleepRecord();
                record.startTime = startTime;
            }
            // Gives the minutes from the night's first piece to this piece. For example, a first
            // piece at 22:00 with 3 states and a second at 22:05 with 2 states give an offset of 5
            // for the second.
            int offset = AndUtils.getDiffMinsBetweenDates(startTime, record.startTime);
            String[] states = c.getString(1).split(",");
            // Gaps are padded with NONE: in the example the list grows to 7, and indexes 3 and 4
            // become NONE.
            while (record.values.size() < offset + states.length) {
                record.values.add(SleepRecord.State.NONE.ordinal());
            }
            for (int i = 0; i < states.length; i++) {
                // The states are written from the offset, so a later piece that overlaps an
                // earlier one overwrites the earlier piece's minutes.
                record.values.set(offset + i, Integer.parseInt(states[i]));
            }
        }
        c.close();
        return record;
    }

    /** 1 when that day has a night, else 0 (also for null). */
    public int getNoOfSleepRecords(Date day) {
        // The whole night is built just to test whether one exists, so this costs as much as
        // getCurrentDaySleepRecord.
        return day != null && getCurrentDaySleepRecord(day) != null ? 1 : 0;
    }

    /**
     * Totals of the nights of the noOfDays days from day's, in seconds: sleepTime is light plus
     * deep sleep; startTime and endTime bound the minutes that are not NONE. All zero when none.
     */
    public SleepInfo getDailySleepInfo(Date day, int noOfDays) {
        TimeZone zone = Session.getInstance().appTimeZone;
        SleepInfo info = new SleepInfo();
        for (int i = 0; i < noOfDays; i++) {
            // Each day's night is queried on its own, and the loop condition skips days with no
            // record. When noOfDays is 0 or less, everything stays zero.
            SleepRecord record = getCurrentDaySleepRecord(AndUtils.getDateOffsetDay(day, i, zone));
            for (int minute = 0; record != null && minute < record.values.size(); minute++) {
                // Stored values are ordinals, so they index State directly.
                SleepRecord.State state = SleepRecord.State.values()[record.values.get(minute)];
                if (state == SleepRecord.State.NONE) {
                    continue;
                }
                // startTime is set once, to the first minute of data in the earliest night.
                // endTime keeps moving to one minute past the latest such minute. If minute 3 is
                // the first LIGHT_SLEEP and nothing follows it, the range is start+3 to start+4
                // minutes.
                if (info.startTime == null) {
                    info.startTime = AndUtils.getDateOffsetMinute(record.startTime, minute, zone);
                }
                info.endTime = AndUtils.getDateOffsetMinute(record.startTime, minute + 1, zone);
                if (state == SleepRecord.State.WAKE_UP) {
                    // Each minute counts as 60 seconds. Any state that is neither WAKE_UP nor
                    // LIGHT_SLEEP counts as deep sleep.
                    info.wakeUpTime += 60;
                } else if (state == SleepRecord.State.LIGHT_SLEEP) {
                    info.lightSleepTime += 60;
                } else {
                    info.deepSleepTime += 60;
                }
            }
        }
        // Computed once after all days are summed, so wake-up time is never part of it.
        info.sleepTime = info.lightSleepTime + info.deepSleepTime;
        return info;
    }

    public void clearSleepData(User user) {
        // user must not be null.
        db().delete("sleep", "user_id = ?", new String[] { String.valueOf(user.userID) });
    }
}
