/*
 * Writes runs and their sampled tracks to GoUpDB and builds the summaries, pace series and minute
 * records the screens read. Every reader goes through runs(), which selects the Session user's
 * runs whose start_time falls in a half-open range, earliest first. The range ends come from day()
 * and month() in the app time zone. runInfo folds those rows into one RunInfo, and periodValues
 * calls it once per period. setUp must come first. Session's user, settings and appTimeZone are
 * read again on each call, not kept.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.LocationRecord;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.TrackData;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Singleton that stores the runs (table run: distance in m, times in s, speeds in km/h x 10, and
 * record, the speed in km/h once a minute) and their tracks (table run_track). The readers give
 * the current user's runs, by the day (in Session's appTimeZone) each starts on; "index" is a
 * run's place among its day's runs, earliest first. Paces are minutes per km.
 */
public class RunManager {
    public static final String TAG = "RunManager";
    /**
     * runInfo reads these by position 0 to 9, so their order here must match the getXxx(i) calls
     * there.
     */
    private static final String TOTAL_COLUMNS = "start_time, end_time, exercise_time, steps, distance, calories, max_speed, max_hr, avg_hr, in_zone_time";
    private static RunManager instance;
    private Context context;

    public static synchronized RunManager getInstance() {
        if (instance == null) {
            instance = new RunManager();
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
     * Read on every call, so a change to appTimeZone applies to the next query without any reset.
     */
    private static TimeZone zone() {
        return Session.getInstance().appTimeZone;
    }

    /** 00:00 of the day days after date's day. */
    private static Date day(Date date, int days) {
        // Normalizing to 00:00 before adding days makes day(d, 0) to day(d, 1) cover exactly d's
        // calendar day; for example, 14:30 on the 5th gives 00:00 on the 5th and 00:00 on the 6th.
        return AndUtils.getDateOffsetDay(AndUtils.getNormalizedDate(date, zone()), days, zone());
    }

    private static Date month(Date date, int months) {
        return AndUtils.getDateOffsetMonth(AndUtils.getNormalizedMonth(date, zone()), months, zone());
    }

    /** The current user's runs starting in [from, to), earliest first. */
    private Cursor runs(Date from, Date to, String columns) {
        User user = Session.getInstance().user;
        // start_time is compared as the text AndUtils.stringFromDate writes, the same form
        // addRunEntry stores. ORDER BY start_time is what gives "index" its earliest-first
        // meaning.
        return db().rawQuery("SELECT " + columns + " FROM run WHERE user_id = ? AND start_time >= ? AND start_time < ? ORDER BY start_time",
                new String[] { String.valueOf(user == null ? -1 : user.userID), AndUtils.stringFromDate(from), AndUtils.stringFromDate(to) });
    }

    private static String[] split(String csv) {
        // A null or empty column gives no elements, so the parse loops run zero times instead of
        // parsing one empty piece.
        return TextUtils.isEmpty(csv) ? new String[0] : csv.split(",");
    }

    /**
     * Stores a run; distance in m, exercise and in-zone time in s, speeds in km/h x 10. The two
     * values WorkoutManager passes as 0 are not kept. Gives the run's id, or -1.
     */
    public int addRunEntry(Date startTime, Date endTime, int unused1, long exerciseTime, int unused2, int steps,
            int distance, int calories, int avgSpeed, int maxSpeed, int maxHr, int avgHr, long inZoneTime, int userID) {
        ContentValues values = new ContentValues();
        values.put("user_id", userID);
        values.put("start_time", AndUtils.stringFromDate(startTime));
        values.put("end_time", AndUtils.stringFromDate(endTime));
        values.put("exercise_time", exerciseTime);
        values.put("steps", steps);
        values.put("distance", distance);
        values.put("calories", calories);
        values.put("avg_speed", avgSpeed);
        values.put("max_speed", maxSpeed);
        values.put("max_hr", maxHr);
        values.put("avg_hr", avgHr);
        values.put("in_zone_time", inZoneTime);
        // SQLiteDatabase.insert gives the new row id, or -1 when the insert fails; that value is
        // passed on as an int.
        return (int) db().insert("run", null, values);
    }

    /** speedMinutes: the speed in km/h once a minute, comma separated. */
    public void updateRunRecord(int runID, String speedMinutes) {
        ContentValues values = new ContentValues();
        values.put("record", speedMinutes);
        // speedMinutes is parsed later by addPaces as floats, one per minute. An id that matches
        // no row changes nothing.
        db().update("run", values, "run_id = ?", new String[] { String.valueOf(runID) });
    }

    /**
     * Stores (or replaces) a run's track: interval s between samples, speeds in km/h, heart rates
     * in bpm, locations "lat,lon,lat,lon...", each comma separated.
     */
    public void addTrackData(int runID, int interval, String speeds, String heartRates, String locations) {
        ContentValues values = new ContentValues();
        values.put("run_id", runID);
        values.put("interval", interval);
        values.put("speeds", speeds);
        values.put("heart_rates", heartRates);
        values.put("locations", locations);
        db().insertWithOnConflict("run_track", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The id of the current user's run that started at startTime, or -1. */
    public int getRunID(Date startTime) {
        User user = Session.getInstance().user;
        Cursor c = db().rawQuery("SELECT run_id FROM run WHERE user_id = ? AND start_time = ?",
                new String[] { String.valueOf(user == null ? -1 : user.userID), AndUtils.stringFromDate(startTime) });
        // If several runs share that start time, the id is the first row the query returns.
        int runID = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return runID;
    }

    /** The id of run #index of that day, or -1. */
    public int getRunID(Date day, int index) {
        Cursor c = runs(day(day, 0), day(day, 1), "run_id");
        // moveToPosition is false for a negative index or one past the end; with two runs that
        // day, index 2 gives -1.
        int runID = c.moveToPosition(index) ? c.getInt(0) : -1;
        c.close();
        return runID;
    }

    public int getNoOfRunRecords(Date day) {
        // A null day gives 0 here instead of reaching day(), which would need a date.
        if (day == null) {
            return 0;
        }
        Cursor c = runs(day(day, 0), day(day, 1), "run_id");
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Gives null when run_track has no row for runID, for example when a caller passes -1 on from
     * getRunID.
     */
    private TrackData trackData(int runID) {
        TrackData track = null;
        Cursor c = db().rawQuery("SELECT interval, speeds, heart_rates, locations FROM run_track WHERE run_id = ?",
                new String[] { String.valueOf(runID) });
        if (c.moveToFirst()) {
            track = new TrackData();
            track.interval = c.getInt(0);
            track.speeds = new ArrayList<Double>();
            for (String speed : split(c.getString(1))) {
                track.speeds.add(Double.parseDouble(speed));
            }
            track.heartRates = new ArrayList<Integer>();
            for (String heartRate : split(c.getString(2))) {
                track.heartRates.add(Integer.parseInt(heartRate));
            }
            track.locations = new ArrayList<LocationRecord>();
            String[] locations = split(c.getString(3));
            // Values are taken in lat,lon pairs. An odd trailing value is dropped: "1,2,3" gives
            // one location, (1, 2).
            for (int i = 0; i + 1 < locations.length; i += 2) {
                track.locations.add(new LocationRecord(Double.parseDouble(locations[i]), Double.parseDouble(locations[i + 1])));
            }
        }
        c.close();
        return track;
    }

    /** The track of the current user's run that started at startTime, or null. */
    public TrackData getTrackData(Date startTime) {
        return trackData(getRunID(startTime));
    }

    /** The track of run #index of that day, or null. */
    public TrackData getTrackData(Date day, int index) {
        return trackData(getRunID(day, index));
    }

    public List<LatLng> getCoordinates(int runID) {
        List<LatLng> coordinates = new ArrayList<LatLng>();
        TrackData track = trackData(runID);
        if (track != null) {
            for (LocationRecord location : track.locations) {
                coordinates.add(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }
        return coordinates;
    }

    public int getCoordinatesCount(int runID) {
        // Builds the whole coordinate list only to count it; 0 when the run has no track.
        return getCoordinates(runID).size();
    }

    /** The run's heart rates (bpm) at its track's interval; empty when it has none. */
    public List<Integer> getHeartRateRecord(int runID) {
        TrackData track = trackData(runID);
        // The list is the one trackData just built, so each call gives a fresh list.
        return track == null ? new ArrayList<Integer>() : track.heartRates;
    }

    /**
     * Totals of the runs starting in [from, to), or run #index among them when index >= 0; all
     * zero when there is none. avgHr is the runs' mean, maxSpeed and maxHr their highest.
     */
    private RunInfo runInfo(Date from, Date to, int index) {
        RunInfo info = new RunInfo();
        int runs = 0;
        Cursor c = runs(from, to, TOTAL_COLUMNS);
        // i counts every row, including skipped ones, so index picks the same run that
        // getRunID(day, index) does; the loop still walks all rows.
        for (int i = 0; c.moveToNext(); i++) {
            if (index >= 0 && i != index) {
                continue;
            }
            // Rows come earliest first, so the first counted row's start is the earliest one.
            if (info.startTime == null) {
                info.startTime = AndUtils.dateFromString(c.getString(0));
            }
            Date endTime = AndUtils.dateFromString(c.getString(1));
            // The latest end over all counted runs is kept, not just the last row's end.
            if (info.endTime == null || endTime.after(info.endTime)) {
                info.endTime = endTime;
            }
            info.exerciseTime += c.getLong(2);
            info.steps += c.getInt(3);
            info.distance += c.getInt(4);
            info.calories += c.getInt(5);
            info.maxSpeed = Math.max(info.maxSpeed, c.getInt(6));
            info.maxHr = Math.max(info.maxHr, c.getInt(7));
            // Per-run averages are summed here and divided by the run count below, giving an
            // unweighted integer mean: runs averaging 121 and 140 give 130, whatever their
            // lengths.
            info.avgHr += c.getInt(8);
            info.inZoneTime += c.getLong(9);
            runs++;
        }
        c.close();
        if (runs > 0) {
            info.avgHr /= runs;
        }
        if (info.distance > 0) {
            // Minutes per km: 1800 s over 5000 m is 30 / 5 = 6.0. With zero distance, pace stays 0
            // and there is no division by zero.
            info.pace = info.exerciseTime / 60f / (info.distance / 1000f);
        }
        Settings settings = Session.getInstance().settings;
        if (settings == null) {
            // With no settings in the session, a default Settings supplies the goals.
            settings = new Settings();
        }
        if (settings.goalExerciseTime > 0) {
            // Truncated percentage: 1800 against a goal of 3600 gives 50. It can go above 100.
            info.goalExercisePercentage = (int) (info.exerciseTime * 100 / settings.goalExerciseTime);
        }
        if (settings.goalExerciseDistanceM > 0) {
            // 100L makes the product long before dividing; 2500 m against a 5000 m goal gives 50.
            info.goalDistancePercentage = (int) (info.distance * 100L / settings.goalExerciseDistanceM);
        }
        return info;
    }

    /** Totals of the noOfDays days from day's. */
    public RunInfo getDailyRunInfo(Date day, int noOfDays) {
        // noOfDays 7 covers 00:00 of day's day up to, but not including, 00:00 seven days later.
        return runInfo(day(day, 0), day(day, noOfDays), -1);
    }

    /** Run #index of that day; all zero when there is none. */
    public RunInfo getDailyRunInfoByIndex(Date day, int index) {
        return runInfo(day(day, 0), day(day, 1), index);
    }

    /** Totals of the noOfMonths months from date's month. */
    public RunInfo getMonthlyRunInfo(Date date, int noOfMonths) {
        return runInfo(month(date, 0), month(date, noOfMonths), -1);
    }

    /** The pace (or speed in km/h) of each of the n periods of days days, or months months, from first's. */
    private List<Float> periodValues(Date first, int n, int days, int months, boolean speed) {
        List<Float> values = new ArrayList<Float>();
        for (int i = 0; i < n; i++) {
            // months > 0 selects month periods; otherwise periods are days long. For weekly
            // values, i = 2 covers days 14 to 20 after first's day.
            RunInfo info = months > 0 ? runInfo(month(first, i * months), month(first, (i + 1) * months), -1)
                    : runInfo(day(first, i * days), day(first, (i + 1) * days), -1);
            // A period with no runs has pace 0, since runInfo leaves it unset.
            values.add(speed ? AndUtils.speedFromPace(info.pace) : info.pace);
        }
        return values;
    }

    /** The paces of the n days from date's: index i is date + i days. */
    public List<Float> getDailyRunValues(Date date, int n) {
        return periodValues(date, n, 1, 0, false);
    }

    /** The paces of the n 7-day periods from date's day: index i starts at date + 7i days. */
    public List<Float> getWeeklyRunValues(Date date, int n) {
        return periodValues(date, n, 7, 0, false);
    }

    /** The paces of the n months from date's: index i is date's month + i. */
    public List<Float> getMonthlyRunValues(Date date, int n) {
        return periodValues(date, n, 0, 1, false);
    }

    /** The paces of the n days ending at date's: index n-1 is date. */
    public List<Float> getDailyRunValuesUntil(Date date, int n) {
        // The window starts 1 - n days from date, so n = 7 starts six days earlier and ends with
        // date's day.
        return periodValues(day(date, 1 - n), n, 1, 0, false);
    }

    /** The speeds (km/h) of the n days ending at date's: index n-1 is date. */
    public List<Float> getDailyRunSpeedsUntil(Date date, int n) {
        return periodValues(day(date, 1 - n), n, 1, 0, true);
    }

    /** The n days (00:00) ending at date's, as getDailyRunValuesUntil and getDailyRunSpeedsUntil give them. */
    public List<Date> getDailyDatesUntil(Date date, int n) {
        List<Date> dates = new ArrayList<Date>();
        // i runs from 1 - n to 0, giving the same n days, in the same order, as the Until series.
        for (int i = 1 - n; i <= 0; i++) {
            dates.add(day(date, i));
        }
        return dates;
    }

    /** Writes the run's minute paces into record.values, from its start's minute after record.startTime. */
    private static void addPaces(RunRecord record, Date startTime, String speedMinutes) {
        // Minutes from the record's first start to this run's start: a run starting 90 minutes
        // after the first writes from index 90.
        int offset = AndUtils.getDiffMinsBetweenDates(startTime, record.startTime);
        String[] speeds = split(speedMinutes);
        // Padding with 0 lets set() reach offset + i without going out of bounds. The list only
        // grows, so a longer earlier run is never cut short.
        while (record.values.size() < offset + speeds.length) {
            record.values.add(0f);
        }
        for (int i = 0; i < speeds.length; i++) {
            // Each stored speed becomes a pace. Where runs overlap in time, the later run's values
            // overwrite the earlier one's.
            record.values.set(offset + i, AndUtils.paceFromSpeed(Float.parseFloat(speeds[i])));
        }
    }

    /** The whole day's minute paces from its first run's start (0 between runs); empty when none. */
    public RunRecord getCurrentDayRunRecord(Date day) {
        RunRecord record = new RunRecord();
        Cursor c = runs(day(day, 0), day(day, 1), "start_time, steps, record");
        // The first row is the earliest run, so it sets record.startTime and every later offset is
        // zero or more.
        while (c.moveToNext()) {
            Date startTime = AndUtils.dateFromString(c.getString(0));
            if (record.startTime == null) {
                record.startTime = startTime;
            }
            record.steps += c.getInt(1);
            addPaces(record, startTime, c.getString(2));
        }
        c.close();
        return record;
    }

    /** Run #index of that day, its pace minute by minute; empty when there is none. */
    public RunRecord getCurrentDayRunRecord(Date day, int index) {
        RunRecord record = new RunRecord();
        Cursor c = runs(day(day, 0), day(day, 1), "run_id, start_time, steps, record");
        // An index outside that day's runs leaves the record empty, with startTime null.
        if (c.moveToPosition(index)) {
            record.runId = c.getInt(0);
            record.startTime = AndUtils.dateFromString(c.getString(1));
            record.steps = c.getInt(2);
            addPaces(record, record.startTime, c.getString(3));
        }
        c.close();
        return record;
    }

    /** Deletes the user's runs and their tracks. */
    public void clearRunData(User user) {
        // user must not be null; its id is read before any delete.
        String[] args = new String[] { String.valueOf(user.userID) };
        // Tracks go first, while their run rows still exist, because the subquery finds the run
        // ids through run; the other order would leave the tracks behind.
        db().delete("run_track", "run_id IN (SELECT run_id FROM run WHERE user_id = ?)", args);
        db().delete("run", "user_id = ?", args);
    }
}
