/*
 * Opens the single SQLite database through one shared helper. The schema is created on first open
 * and rebuilt from scratch when DATABASE_VERSION rises; clearDatabase removes all rows but keeps
 * the tables. TABLES drives both dropping and clearing, so it must list exactly the tables
 * onCreate makes.
 */
package com.cynerix.goup.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database. A new table is one CREATE TABLE line in onCreate and its name in
 * TABLES, which clearDatabase empties.
 */
public class GoUpDB extends SQLiteOpenHelper {
    public static final String TAG = "GoUpDB";
    private static final String DATABASE_NAME = "goup.db";
    /**
     * Raising it makes the next open call onUpgrade, which drops every table along with its data.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String[] TABLES = {
            "temp_hum",
            "temp_hum_settings",
            "user_web_user",
            "users",
            "devices",
            "settings",
            "calibration",
            "notification_info",
            "heart_rate_settings",
            "run",
            "run_track",
            "activity",
            "sleep",
            "heart_rate",
            "current_workout",
    };

    private static GoUpDB instance;

    /**
     * The one instance, made from the first context given; later calls (with any context, or
     * null) return it.
     */
    public static synchronized GoUpDB getInstance(Context context) {
        // Only the application context is kept, so the helper, which lives as long as the process,
        // never holds an activity. Until a first non-null context arrives, this returns null.
        if (instance == null && context != null) {
            instance = new GoUpDB(context.getApplicationContext());
        }
        return instance;
    }

    private GoUpDB(Context context) {
        // Nothing touches the disk until getWritableDatabase or getReadableDatabase is first
        // called.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Times and dates are stored as TEXT, and whole series (record, hours, speeds,
        // heart_rates, locations) as one TEXT field each; their format belongs to the code that
        // writes them.
        db.execSQL("CREATE TABLE temp_hum (temp_hum_id INTEGER PRIMARY KEY AUTOINCREMENT, start_time TEXT, end_time TEXT, interval INTEGER, timezone_start INTEGER, timezone_end INTEGER, sample_size INTEGER, device_name TEXT, record TEXT)");
        db.execSQL("CREATE TABLE temp_hum_settings (id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, time_format INTEGER, status INTEGER, interval INTEGER, timezone INTEGER, device_name TEXT)");
        // One web user per local user: user_id is the key, with no AUTOINCREMENT, so it takes the
        // ID of the users row.
        db.execSQL("CREATE TABLE user_web_user (user_id INTEGER PRIMARY KEY, web_user_id INTEGER)");
        db.execSQL("CREATE TABLE users (user_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, weight REAL)");
        db.execSQL("CREATE TABLE devices (device_id TEXT PRIMARY KEY, name TEXT, model TEXT, version INTEGER, date TEXT, serial_no TEXT, battery_level INTEGER, user_id INTEGER, ble_version TEXT, hr_version TEXT, hr_function INTEGER, height_function INTEGER, has_agps INTEGER, has_gps INTEGER, has_sleep INTEGER, has_speed INTEGER)");
        db.execSQL("CREATE TABLE settings (user_id INTEGER PRIMARY KEY, time_format INTEGER, date_format INTEGER, distance_unit INTEGER, map INTEGER, gps_turn_on INTEGER, hr_level INTEGER, goal_steps INTEGER, goal_calories INTEGER, goal_sleep INTEGER, goal_exercise_time INTEGER, goal_distance INTEGER, goal_daily_distance_m INTEGER, goal_exercise_distance_m INTEGER, phone_alert_start_time INTEGER, phone_alert_end_time INTEGER)");
        db.execSQL("CREATE TABLE calibration (user_id INTEGER PRIMARY KEY, run_stride INTEGER)");
        // One row per user and notification type; a plain insert of a pair that already exists
        // fails on the composite key.
        db.execSQL("CREATE TABLE notification_info (user_id INTEGER, type INTEGER, mode INTEGER, PRIMARY KEY (user_id, type))");
        db.execSQL("CREATE TABLE heart_rate_settings (user_id INTEGER PRIMARY KEY, zone1_min INTEGER, zone1_max INTEGER, zone2_min INTEGER, zone2_max INTEGER, zone3_min INTEGER, zone3_max INTEGER, selected_zone_index INTEGER)");
        db.execSQL("CREATE TABLE run (run_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, start_time TEXT, end_time TEXT, exercise_time INTEGER, steps INTEGER, distance INTEGER, calories INTEGER, avg_speed INTEGER, max_speed INTEGER, max_hr INTEGER, avg_hr INTEGER, in_zone_time INTEGER, record TEXT)");
        db.execSQL("CREATE TABLE run_track (run_id INTEGER PRIMARY KEY, interval INTEGER, speeds TEXT, heart_rates TEXT, locations TEXT)");
        // At most one activity row per user and day; UNIQUE rejects a second insert for the same
        // date.
        db.execSQL("CREATE TABLE activity (activity_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, date TEXT, steps INTEGER, distance INTEGER, calories INTEGER, active_time INTEGER, hours TEXT, UNIQUE (user_id, date))");
        db.execSQL("CREATE TABLE sleep (user_id INTEGER, start_time TEXT, record TEXT, PRIMARY KEY (user_id, start_time))");
        db.execSQL("CREATE TABLE heart_rate (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, date TEXT, heart_rate INTEGER)");
        db.execSQL("CREATE TABLE current_workout (id INTEGER PRIMARY KEY AUTOINCREMENT, speed REAL, heart_rate INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            // Upgrading throws away every stored row. A table missing from TABLES would survive
            // and make onCreate's CREATE TABLE fail.
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** Empties every table. */
    public void clearDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) {
            // The rows go but the tables stay, and SQLite keeps the AUTOINCREMENT counters, so new
            // IDs continue after the old ones. Each delete runs on its own, with no enclosing
            // transaction.
            db.delete(table, null, null);
        }
    }
}
