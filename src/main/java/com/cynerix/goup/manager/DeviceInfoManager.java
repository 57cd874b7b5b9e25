/*
 * Devices are read by address or by user, and whole rows are written back with replace. Because of
 * that, each write must carry every field of the device. COLUMNS fixes the column order that load
 * reads by position. setUp must run before any call, because the database needs the stored
 * context.
 */
package com.cynerix.goup.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

/**
 * Singleton that stores the devices seen by their Bluetooth address (deviceID) and the user each
 * is linked to (devices table; userID -1 for none).
 */
public class DeviceInfoManager {
    public static final String TAG = "DeviceInfoManager";
    /**
     * load reads these by position 0 to 15, so this order must match the getters in load.
     */
    private static final String COLUMNS = "device_id, name, model, version, date, serial_no, battery_level, user_id, ble_version, hr_version, hr_function, height_function, has_agps, has_gps, has_sleep, has_speed";
    private static DeviceInfoManager instance;
    private Context context;

    public static synchronized DeviceInfoManager getInstance() {
        if (instance == null) {
            instance = new DeviceInfoManager();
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
     * where is joined into the SQL text and must be a constant from this class; only arg is bound.
     * Only the first row is read.
     */
    private DeviceInfo load(String where, String arg) {
        DeviceInfo info = null;
        Cursor c = db().rawQuery("SELECT " + COLUMNS + " FROM devices WHERE " + where, new String[] { arg });
        if (c.moveToNext()) {
            info = new DeviceInfo(c.getString(0), c.getString(1), c.getString(2), c.getInt(3),
                    AndUtils.dateFromString(c.getString(4)), c.getString(5), c.getInt(6), c.getInt(7),
                    c.getString(8), c.getString(9));
            // Columns 10 to 15 are the GPS-watch functions, applied after construction.
            info.updateGpsWatchValues(c.getInt(10), c.getInt(11), c.getInt(12), c.getInt(13), c.getInt(14),
                    c.getInt(15));
        }
        c.close();
        return info;
    }

    /** The stored device with that address, or null. */
    public DeviceInfo getDeviceInfo(String deviceID) {
        // A null address returns null without a query.
        return deviceID == null ? null : load("device_id = ?", deviceID);
    }

    /** The device linked to the user last, or null. */
    public DeviceInfo getDeviceInfoByUser(User user) {
        // Newest first: replace gives every rewritten row a new rowid, so the device last written
        // or linked for this user comes first.
        return load("user_id = ? ORDER BY rowid DESC", String.valueOf(user.userID));
    }

    /** The user the device with that address is linked to, or null. */
    public User getUserByDeviceID(String deviceID) {
        DeviceInfo info = getDeviceInfo(deviceID);
        // Two lookups: the device row, then UserManager's user by its userID; an unlinked device
        // passes -1 on.
        return info == null ? null : UserManager.getInstance().loadUser(info.userID);
    }

    /**
     * Stores the device as it is now (battery, versions, functions), linked to user when one is
     * given; a link stores a new device this way.
     */
    public void updateDeviceInfo(DeviceInfo info, User user) {
        // With a null user, info.userID stays as it is, so the update keeps whatever link the
        // object carries.
        if (user != null) {
            info.userID = user.userID;
        }
        ContentValues values = new ContentValues();
        values.put("device_id", info.deviceID);
        values.put("name", info.name);
        values.put("model", info.model);
        values.put("version", info.version);
        // A missing date is stored as NULL rather than formatted.
        values.put("date", info.date == null ? null : AndUtils.stringFromDate(info.date));
        values.put("serial_no", info.serialNo);
        values.put("battery_level", info.batteryLevel);
        values.put("user_id", info.userID);
        values.put("ble_version", info.bleVersion);
        values.put("hr_version", info.hr_version);
        // The functions are stored by ordinal and the flags as 1 or 0, so load has to read them
        // back the same way.
        values.put("hr_function", info.hrFunction.ordinal());
        values.put("height_function", info.heightFunction.ordinal());
        values.put("has_agps", info.hasAGPS ? 1 : 0);
        values.put("has_gps", info.hasGps ? 1 : 0);
        values.put("has_sleep", info.hasSleep ? 1 : 0);
        values.put("has_speed", info.hasSpeed ? 1 : 0);
        // A conflicting row is deleted and this one inserted, with a new rowid that
        // getDeviceInfoByUser then treats as the latest.
        db().insertWithOnConflict("devices", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Ends the device's link to its user; the device stays known. */
    public void unlinkDevice(DeviceInfo info) {
        // The object and the row are changed alike, so holders of info see the unlink too.
        info.userID = -1;
        ContentValues values = new ContentValues();
        values.put("user_id", -1);
        db().update("devices", values, "device_id = ?", new String[] { info.deviceID });
    }
}
