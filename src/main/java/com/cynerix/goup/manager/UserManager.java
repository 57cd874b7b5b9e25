/*
 * Keeps the users and their related rows in SQLite through GoUpDB. addUser writes the user row,
 * takes its new id, and then writes default rows into each related table, one row per notification
 * type. The load methods read those rows back by user_id, and Session.loadUser calls them
 * together. Enum fields are stored as ordinals and turned back with values()[i], so reordering any
 * enum's constants changes what stored rows mean.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.HeartRateSettings;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

/**
 * Singleton that stores the users of this phone and what belongs to each: settings, calibration,
 * notification modes and heart-rate zones (tables users, settings, calibration,
 * notification_info, heart_rate_settings).
 */
public class UserManager {
    public static final String TAG = "UserManager";
    private static UserManager instance;
    private Context context;

    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    public void setUp(Context context) {
        this.context = context;
    }

    /**
     * Each call asks GoUpDB for the database, so setUp must have run first.
     */
    private SQLiteDatabase db() {
        return GoUpDB.getInstance(context).getWritableDatabase();
    }

    private static String[] args(User user) {
        // Builds the query arguments from the user's id, so user must not be null.
        return new String[] { String.valueOf(user.userID) };
    }

    /**
     * Stores a new user, with the default settings, calibration, notification modes and
     * heart-rate zones, and gives it its userID.
     */
    public int addUser(User user) {
        SQLiteDatabase db = db();
        ContentValues values = new ContentValues();
        values.put("name", user.name);
        values.put("weight", user.weight);
        // insert returns the new row id, or -1 if the insert fails. Either way the value becomes
        // userID and is used for every row below.
        user.userID = (int) db.insert("users", null, values);

        // The defaults come from a freshly constructed Settings, so a new user starts with
        // whatever values its constructor gives.
        Settings settings = new Settings();
        values = new ContentValues();
        values.put("user_id", user.userID);
        // Ordinals are stored here; loadSettings turns them back with values()[i].
        values.put("time_format", settings.timeFormat.ordinal());
        values.put("date_format", settings.dateFormat.ordinal());
        values.put("distance_unit", settings.distanceUnit.ordinal());
        values.put("map", settings.map.ordinal());
        values.put("gps_turn_on", settings.gpsTurnOn.ordinal());
        values.put("hr_level", settings.hrLevel.ordinal());
        values.put("goal_steps", settings.goalSteps);
        values.put("goal_calories", settings.goalCalories);
        values.put("goal_sleep", settings.goalSleep);
        values.put("goal_exercise_time", settings.goalExerciseTime);
        values.put("goal_distance", settings.goalDistance);
        values.put("goal_daily_distance_m", settings.goalDailyDistanceM);
        values.put("goal_exercise_distance_m", settings.goalExerciseDistanceM);
        values.put("phone_alert_start_time", settings.phoneAlertStartTime);
        values.put("phone_alert_end_time", settings.phoneAlertEndTime);
        db.insert("settings", null, values);

        values = new ContentValues();
        values.put("user_id", user.userID);
        // A new Calibration gives the default stride of 70 cm.
        values.put("run_stride", new Calibration().runStride);
        db.insert("calibration", null, values);

        // Writes one row per type, ten rows in all. Each holds the ON ordinal 1, because a new
        // NotificationInfo sets every type to ON.
        for (NotificationInfo.NotificationType type : NotificationInfo.NotificationType.values()) {
            values = new ContentValues();
            values.put("user_id", user.userID);
            values.put("type", type.ordinal());
            values.put("mode", new NotificationInfo().getDBWithType(type).ordinal());
            db.insert("notification_info", null, values);
        }

        // The zone defaults come from a freshly constructed HeartRateSettings.
        HeartRateSettings zones = new HeartRateSettings();
        values = new ContentValues();
        values.put("user_id", user.userID);
        values.put("zone1_min", zones.zone1Min);
        values.put("zone1_max", zones.zone1Max);
        values.put("zone2_min", zones.zone2Min);
        values.put("zone2_max", zones.zone2Max);
        values.put("zone3_min", zones.zone3Min);
        values.put("zone3_max", zones.zone3Max);
        values.put("selected_zone_index", zones.selectedZoneIndex);
        db.insert("heart_rate_settings", null, values);
        return user.userID;
    }

    /** The stored user, or null. */
    public User loadUser(int userID) {
        User user = null;
        Cursor c = db().rawQuery("SELECT user_id, name, weight FROM users WHERE user_id = ?",
                new String[] { String.valueOf(userID) });
        if (c.moveToNext()) {
            user = new User(c.getInt(0), c.getString(1), c.getFloat(2));
        }
        c.close();
        return user;
    }

    /** The stored user of that name, or null. */
    public User loadUserByName(String name) {
        Cursor c = db().rawQuery("SELECT user_id FROM users WHERE name = ?", new String[] { name });
        // If several users share the name, whichever row the query returns first is used. loadUser
        // then runs a second query for the full row.
        User user = c.moveToNext() ? loadUser(c.getInt(0)) : null;
        c.close();
        return user;
    }

    /** The user's stored settings, or null. */
    public Settings loadSettings(User user) {
        Settings settings = null;
        // The column order here must match the cursor indexes 0–14 read below.
        Cursor c = db().rawQuery("SELECT time_format, date_format, distance_unit, map, gps_turn_on, hr_level, goal_steps, goal_calories, goal_sleep, goal_exercise_time, goal_distance, goal_daily_distance_m, goal_exercise_distance_m, phone_alert_start_time, phone_alert_end_time FROM settings WHERE user_id = ?",
                args(user));
        if (c.moveToNext()) {
            settings = new Settings();
            // A stored number beyond an enum's constants makes values()[i] throw.
            settings.timeFormat = Settings.TimeFormat.values()[c.getInt(0)];
            settings.dateFormat = Settings.DateFormat.values()[c.getInt(1)];
            settings.distanceUnit = Settings.DistanceUnit.values()[c.getInt(2)];
            settings.map = Settings.Map.values()[c.getInt(3)];
            settings.gpsTurnOn = Settings.GpsTurnOn.values()[c.getInt(4)];
            settings.hrLevel = Settings.HrLevel.values()[c.getInt(5)];
            settings.goalSteps = c.getInt(6);
            settings.goalCalories = c.getInt(7);
            settings.goalSleep = c.getLong(8);
            settings.goalExerciseTime = c.getLong(9);
            settings.goalDistance = c.getInt(10);
            settings.goalDailyDistanceM = c.getInt(11);
            settings.goalExerciseDistanceM = c.getInt(12);
            settings.phoneAlertStartTime = c.getLong(13);
            settings.phoneAlertEndTime = c.getLong(14);
        }
        c.close();
        return settings;
    }

    /** The user's stored calibration, or null. */
    public Calibration loadCalibration(User user) {
        Calibration calibration = null;
        Cursor c = db().rawQuery("SELECT run_stride FROM calibration WHERE user_id = ?", args(user));
        if (c.moveToNext()) {
            calibration = new Calibration();
            calibration.runStride = c.getInt(0);
        }
        c.close();
        return calibration;
    }

    /** The user's stored notification modes, or null. */
    public NotificationInfo loadNotificationInfo(User user) {
        NotificationInfo info = null;
        Cursor c = db().rawQuery("SELECT type, mode FROM notification_info WHERE user_id = ?", args(user));
        while (c.moveToNext()) {
            if (info == null) {
                // Starts from the constructor's all-ON map, so a type with no stored row stays ON
                // while stored rows overwrite their own type.
                info = new NotificationInfo();
            }
            info.modes.put(NotificationInfo.NotificationType.values()[c.getInt(0)],
                    NotificationInfo.NotificationMode.values()[c.getInt(1)]);
        }
        c.close();
        return info;
    }

    /** The user's stored heart-rate zones, or null. */
    public HeartRateSettings loadHeartRateSettings(User user) {
        HeartRateSettings zones = null;
        Cursor c = db().rawQuery("SELECT zone1_min, zone1_max, zone2_min, zone2_max, zone3_min, zone3_max, selected_zone_index FROM heart_rate_settings WHERE user_id = ?",
                args(user));
        if (c.moveToNext()) {
            // The columns are passed in SELECT order, so the constructor's parameter order must
            // match this column list.
            zones = new HeartRateSettings(c.getInt(0), c.getInt(1), c.getInt(2), c.getInt(3), c.getInt(4),
                    c.getInt(5), c.getInt(6));
        }
        c.close();
        return zones;
    }

    public double getWeightInLB(User user) {
        // Converts kilograms to pounds; for example, 70 kg gives about 154.32 lb.
        return user.weight * 2.20462;
    }
}
