/*
 * Points are appended once a second, and the table always holds the whole workout in progress.
 * needResample tells a caller when its series has reached MAX_SAMPLES. getSpeedHeartRateInfo then
 * rebuilds the series at a step long enough to stay below that count. deleteCurrentRecord has to
 * run before a new workout, since every read takes the whole table.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.SpeedHeartRateInfo;

/**
 * Singleton that keeps the workout in progress second by second (table current_workout: speed in
 * km/h, heart rate in bpm), so that WorkoutManager's series can be sampled again at a longer
 * step once they hold MAX_SAMPLES samples.
 */
public class CurrentWorkoutManager {
    public static final String TAG = "CurrentWorkoutManager";
    private static final int MAX_SAMPLES = 300;
    private static CurrentWorkoutManager instance;
    private Context context;

    /**
     * The context is taken only on first creation; later arguments are ignored.
     */
    public static synchronized CurrentWorkoutManager getInstance(Context context) {
        if (instance == null) {
            instance = new CurrentWorkoutManager();
            instance.context = context;
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return GoUpDB.getInstance(context).getWritableDatabase();
    }

    public void deleteCurrentRecord() {
        db().delete("current_workout", null, null);
    }

    /** One point a second. */
    public void addTrackPoint(double speed, int heartRate) {
        ContentValues values = new ContentValues();
        values.put("speed", speed);
        values.put("heart_rate", heartRate);
        db().insert("current_workout", null, values);
    }

    /** True when exerciseTime seconds at current's step (s) make MAX_SAMPLES samples or more. */
    public boolean needResample(SpeedHeartRateInfo current, long exerciseTime) {
        // A step of 0 or less always asks for a resample, which also keeps the division from
        // dividing by zero. With step 2 and 600 s, 300 samples give true.
        return current.step <= 0 || exerciseTime / current.step >= MAX_SAMPLES;
    }

    /**
     * The points so far at the shortest step (2, 4, 8... s) that gives fewer than MAX_SAMPLES
     * samples for exerciseTime: the points of seconds 0, step, 2 step..., in new lists.
     */
    public SpeedHeartRateInfo getSpeedHeartRateInfo(long exerciseTime) {
        SpeedHeartRateInfo info = new SpeedHeartRateInfo();
        // The step doubles from 2 until exerciseTime/step falls below 300: 1000 s tries 2 (500),
        // then 4 (250), so the step is 4.
        info.step = 2;
        while (exerciseTime / info.step >= MAX_SAMPLES) {
            info.step *= 2;
        }
        // Rows are read in insertion order, so row i is second i.
        Cursor c = db().rawQuery("SELECT speed, heart_rate FROM current_workout ORDER BY id", null);
        for (int i = 0; c.moveToNext(); i++) {
            // The number of samples follows the rows actually stored, while the step follows
            // exerciseTime.
            if (i % info.step == 0) {
                info.speeds.add(c.getDouble(0));
                info.heartRates.add(c.getInt(1));
            }
        }
        c.close();
        return info;
    }
}
