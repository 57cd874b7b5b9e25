/*
 * Covers two Session paths: restoring the stored user at app start, and parsing a watch's
 * basic-data reply into lap records. The first test stores a user, a GPS watch linked to that
 * user, and the preferred user ID. It then nulls the session fields and reruns
 * GoUpApplication.onCreate, which must reload everything from the database. The second test fills
 * tempData with lap packets and lets handleBasicData consume it.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynerix.goup.GoUpApplication;
import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.BasicLapRecord;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private static final String WATCH = "AA:BB:CC:DD:EE:FF";
    private final Session session = Session.getInstance();

    @Before
    public void setUp() {
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
    }

    @After
    public void tearDown() {
        // Session is shared by all tests, so the zone and device set here are reset after each
        // one.
        session.appTimeZone = TimeZone.getDefault();
        session.deviceInfo = null;
    }

    @Test
    public void storedUserComesBackAtTheNextStartUntilTheSessionIsCleared() {
        User user = new User(0, "Ann", 60f);
        int userID = UserManager.getInstance().addUser(user);
        DeviceInfo watch = new DeviceInfo(WATCH, "Smart Gear", "M14-380D", 150, null, "SN1", "1");
        // The last three values of 1 turn on the GPS and speed flags that the reload must keep.
        watch.updateGpsWatchValues(0, 0, 0, 1, 1, 1);
        DeviceInfoManager.getInstance().updateDeviceInfo(watch, user);
        // This stored ID is what the app start reads back to choose the user.
        session.setPreferenceUserID(userID);

        // Nulling the fields before onCreate means every value asserted next comes from storage.
        session.user = null;
        session.settings = null;
        session.deviceInfo = null;
        ((GoUpApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(userID, session.user.userID);
        assertEquals("Ann", session.user.name);
        // This test saved no settings, notification modes, calibration or zones. So these are the
        // values loading supplies: a 5000 m goal, SMS ON, stride 70 and zone 1 max 140.
        assertEquals(5000, session.settings.goalExerciseDistanceM);
        assertEquals(WATCH, session.deviceInfo.deviceID);
        assertEquals(userID, session.deviceInfo.userID);
        assertTrue(session.deviceInfo.hasGps && session.deviceInfo.hasSpeed);
        assertEquals(NotificationInfo.NotificationMode.ON,
                session.notificationInfo.getDBWithType(NotificationInfo.NotificationType.SMS));
        assertEquals(70, session.calibration.runStride);
        assertEquals(140, session.heartRateSettings.zone1Max);
        assertEquals(userID, DeviceInfoManager.getInstance().getUserByDeviceID(WATCH).userID);

        // Unlinking keeps the device row but drops its user, so loadUser then finds no device.
        DeviceInfoManager.getInstance().unlinkDevice(session.deviceInfo);
        session.loadUser();
        assertNull(session.deviceInfo);
        assertNull(DeviceInfoManager.getInstance().getUserByDeviceID(WATCH));
        assertNotNull(DeviceInfoManager.getInstance().getDeviceInfo(WATCH));

        // After clearUserSession, loadUser finds no user, but the user row itself stays in the
        // database.
        session.clearUserSession();
        assertNull(session.user);
        assertNull(session.settings);
        assertNull(session.calibration);
        session.loadUser();
        assertNull(session.user);
        assertEquals("Ann", UserManager.getInstance().loadUser(userID).name);
    }

    /** One lap packet as the watch sends it: two 20-byte rows, of which the first gives 16 bytes. */
    private static void addLapPacket(List<Byte> reply, int[] values) {
        // values holds (offset, byte) pairs into a 36-byte lap. Offset 35 is then always set to
        // 0xfd.
        byte[] lap = new byte[36];
        for (int i = 0; i < values.length; i += 2) {
            lap[values[i]] = (byte) values[i + 1];
        }
        lap[35] = (byte) 0xfd;
        for (int i = 0; i < 36; i++) {
            reply.add(lap[i]);
            // After the first 16 bytes, three zeros and 0xfd fill out the first 20-byte row, so
            // each packet adds 40 bytes to the reply.
            if (i == 15) {
                for (byte b : new byte[] { 0, 0, 0, (byte) 0xfd }) {
                    reply.add(b);
                }
            }
        }
    }

    private List<Byte> lapReply() {
        List<Byte> reply = new ArrayList<Byte>();
        // First lap: start 2024-03-06 07:04:05, max 12.3 and average 10.0 km/h, "RUN0001",
        // average HR 140, end 08:30, file 5 (upper bits set).
        addLapPacket(reply, new int[] { 0, 5, 1, 4, 2, 7, 3, 6, 4, 3, 5, 24, 8, 0, 9, 123, 10, 0, 11, 100,
                18, 'R', 19, 'U', 20, 'N', 21, '0', 22, '0', 23, '0', 24, '1', 25, 140, 26, 30, 27, 8, 34, 0xC5 });
        // Last lap: 1:02:03 of exercise, 12345 cm, raw calories 123456, max HR 170, 0:10:05 in zone.
        addLapPacket(reply, new int[] { 0, 1, 1, 2, 2, 3, 5, 0, 6, 0x30, 7, 0x39, 9, 0x01, 10, 0xE2, 11, 0x40,
                22, 170, 24, 0, 25, 10, 26, 5 });
        return reply;
    }

    @Test
    public void basicReplyGivesOneLapRecordPerPairOfLapPackets() {
        TimeZone tokyo = TimeZone.getTimeZone("Asia/Tokyo");
        session.appTimeZone = tokyo;
        session.tempData = lapReply();
        // The extra 40 bytes are one packet without its pair. It yields no record, so only one
        // record comes back, and tempData is null after parsing.
        session.tempData.addAll(lapReply().subList(0, 40));

        List<BasicLapRecord> records = session.handleBasicData();
        assertEquals(1, records.size());
        assertNull(session.tempData);
        BasicLapRecord lap = records.get(0);
        assertEquals(AndUtils.getDateByInt(2024, 3, 6, 7, 4, 5, tokyo), lap.getStartDateTime());
        assertEquals(AndUtils.getDateByInt(2024, 3, 6, 8, 30, 0, tokyo), lap.getEndDateTime());
        assertEquals(5, lap.getFileID());
        assertEquals("RUN0001", lap.getFileName());
        assertEquals(12.3, lap.maxSpeed, 1e-9);
        assertEquals(10.0, lap.avgSpeed, 1e-9);
        assertEquals(140, lap.avgHr);
        assertEquals(170, lap.maxHr);
        // 12345 cm comes back as 123, raw calories 123456 as 12, 1:02:03 as 3723 s and 0:10:05 as
        // 605 s.
        assertEquals(123, lap.getDistance());
        assertEquals(12, lap.getCaloriesBurned());
        assertEquals(3723, lap.getExerciseTime());
        assertEquals(605, lap.getInZoneTime());

        // A stored device without speed drops distance and speeds.
        DeviceInfo watch = new DeviceInfo(WATCH, "Smart Gear", "M14-380D", 150, null, "SN1", "1");
        // The device is stored without calling updateGpsWatchValues and is linked to no user.
        DeviceInfoManager.getInstance().updateDeviceInfo(watch, null);
        session.deviceInfo = watch;
        session.tempData = lapReply();
        lap = session.handleBasicData().get(0);
        assertEquals(WATCH, lap.getDeviceID());
        assertEquals(0, lap.getDistance());
        assertEquals(0.0, lap.maxSpeed, 0);
        assertEquals(12, lap.getCaloriesBurned());
        // The previous call used up tempData, so a second call returns an empty list.
        assertTrue(session.handleBasicData().isEmpty());
    }
}
