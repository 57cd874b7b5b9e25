/*
 * Keeps one session for the whole process. setUp stores the application context. loadUser reads
 * the stored user id from the "session" preferences and fills user and its linked data through
 * UserManager and DeviceInfoManager. Screens read and write the public fields directly, and
 * handleBasicData consumes tempData after it has been filled elsewhere. setUp must run before any
 * call that touches the preferences, because preferences() needs the context.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cynerix.goup.model.BasicLapRecord;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.HeartRateSettings;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Singleton holding the current user and what belongs to it, and the state the screens share.
 * The current user's id is kept in the preferences, so loadUser brings the user back after a
 * restart.
 */
public class Session {
    public static final String TAG = "Session";
    private static final String PREFERENCES = "session";
    private static final String USER_ID = "userID";

    public enum ConnectionHost { HOME, FIRST_TIME, RECORD, UNKNOWN }

    private static Session instance;
    private Context context;

    /**
     * SleepManager reads this for its day limits and date offsets. It starts as the phone's
     * default zone at the time the Session is created.
     */
    public TimeZone appTimeZone = TimeZone.getDefault();
    /**
     * Set by loadUser. It is null together with the five fields below when no stored user exists.
     */
    public User user;
    public Settings settings;
    public DeviceInfo deviceInfo;
    public NotificationInfo notificationInfo;
    public HeartRateSettings heartRateSettings;
    public Calibration calibration;
    public ConnectionHost connectionHost = ConnectionHost.UNKNOWN;
    public boolean shouldSync;
    public boolean isFirst = true;
    public Date lastTouchTime;
    /** The packets of the last GPS basic reply, which handleBasicData reads. */
    public List<Byte> tempData;

    /**
     * synchronized so that two threads making the first call at once still create only one
     * instance.
     */
    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public void setUp(Context context) {
        // The application context is kept so that this long-lived singleton never holds on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public void setPreferenceUserID(int userID) {
        // commit writes synchronously, so a loadUser that follows reads the new id.
        preferences().edit().putInt(USER_ID, userID).commit();
    }

    /**
     * Loads the stored user with its settings, linked device, notification modes, heart-rate
     * zones and calibration; all null when there is no such user.
     */
    public void loadUser() {
        // getInt gives 0 when no id is stored, which is the same value clearUserSession writes.
        user = UserManager.getInstance().loadUser(preferences().getInt(USER_ID, 0));
        // All five are cleared together so that nothing loaded for a previous user survives.
        if (user == null) {
            settings = null;
            deviceInfo = null;
            notificationInfo = null;
            heartRateSettings = null;
            calibration = null;
        } else {
            settings = UserManager.getInstance().loadSettings(user);
            deviceInfo = DeviceInfoManager.getInstance().getDeviceInfoByUser(user);
            notificationInfo = UserManager.getInstance().loadNotificationInfo(user);
            heartRateSettings = UserManager.getInstance().loadHeartRateSettings(user);
            calibration = UserManager.getInstance().loadCalibration(user);
        }
    }

    /** Forgets the current user: the stored id and what was loaded for it. */
    public void clearUserSession() {
        setPreferenceUserID(0);
        loadUser();
    }

    /**
     * The lap records in tempData, which it then empties. The reply is read in 20-byte rows taken
     * in pairs, as TrackRecordManager.parseData reads track rows: the even row's first 16 bytes
     * and the odd row's 20 make one 36-byte lap packet. Each record is two lap packets, its first
     * (basic) lap and then its last lap; an incomplete record at the end is dropped.
     */
    public List<BasicLapRecord> handleBasicData() {
        List<BasicLapRecord> records = new ArrayList<BasicLapRecord>();
        if (tempData != null) {
            // Every record gets this id; it is null when no device is linked.
            String deviceID = deviceInfo == null ? null : deviceInfo.deviceID;
            // Each pass consumes 80 bytes. For 170 bytes, i takes 0 and 80; at 160, 160 + 80
            // exceeds 170, so 2 records are built and the last 10 bytes are dropped.
            for (int i = 0; i + 80 <= tempData.size(); i += 80) {
                records.add(new BasicLapRecord(lapPacket(i), lapPacket(i + 40), deviceID));
            }
            // Emptied so that the same reply is never turned into records twice; another call
            // returns an empty list.
            tempData = null;
        }
        return records;
    }

    private List<Byte> lapPacket(int start) {
        // Copied, because a subList is only a view and tempData is set to null afterwards.
        // lapPacket(40) takes bytes 40–55 and 60–79, so bytes 16–19 of each even row are skipped.
        List<Byte> packet = new ArrayList<Byte>(tempData.subList(start, start + 16));
        packet.addAll(tempData.subList(start + 20, start + 40));
        return packet;
    }
}
