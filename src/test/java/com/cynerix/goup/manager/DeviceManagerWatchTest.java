package com.cynerix.goup.manager;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.cynerix.goup.TestSupport;
import com.cynerix.goup.gps.TrackRecordManager;
import com.cynerix.goup.gps.TrackRecordManagerListener;
import com.cynerix.goup.listener.WorkoutManagerListener;
import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.NotificationInfo.NotificationType;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.TrackData;
import com.cynerix.goup.model.User;
import com.cynerix.goup.stub.WatchStandIn;
import com.cynerix.goup.util.AndUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerWatchTest
{
    private final DeviceManager manager = DeviceManager.getInstance();
    private final WorkoutManager workout = WorkoutManager.getInstance();
    /**
     * Callback results as text, in order, so that one list assertion checks the whole sequence.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * The starting default locale, kept so that restoreLocale can undo the German one set in a
     * test.
     */
    private final Locale locale = Locale.getDefault();
    private WatchStandIn watch;
    private User ann;

    /** Connects and links the watch, then runs the whole sync chain, as the dashboard does. */
    private final DeviceManagerListener listener = new DeviceManagerListener()
    {
        public void onDeviceDiscover(boolean success, BluetoothDevice device)
        {
            manager.connectDevice(device);
        }

        public void onServiceDiscover(boolean success)
        {
            manager.makeDataLink();
        }

        public void onDeviceLink(boolean success, BluetoothDevice device)
        {
            events.add("link " + success);
        }

        public void onSettingsSync(boolean success)
        {
            events.add("settings " + success);
            manager.syncCalibration();
        }

        public void onCalibrationSync(boolean success)
        {
            events.add("calibration " + success);
            manager.syncCalories();
        }

        public void onCaloriesSync(boolean success)
        {
            events.add("calories " + success);
            manager.syncUsername();
        }

        public void onUsernameSync(boolean success)
        {
            events.add("username " + success);
            manager.syncData();
        }

        public void onDataSync(boolean success)
        {
            events.add("data " + success);
            manager.getBatteryLevel();
        }

        public void onBatteryLevelUpdate(int level)
        {
            events.add("battery " + level);
        }

        public void onDataDelete(boolean success)
        {
            events.add("delete " + success);
        }

        public void onUpdateHRM(boolean success, BluetoothDevice device, byte[] data)
        {
            // Reads data[1] unsigned, so that a reading above 127 does not come out negative.
            events.add("hr " + (data[1] & 0xff));
            // Stops the monitor after the first reading.
            manager.stopHeartRateMonitor();
        }
    };

    private static Date at(int day, int hour)
    {
        return AndUtils.getDateByInt(2024, 3, day, hour, 0, 0, Session.getInstance().appTimeZone);
    }

    @Before
    public void link()
    {
        ann = TestSupport.signIn("Ann", 62);
        watch = new WatchStandIn();
        idle(); // the application binds BLEService
        manager.setListener(listener);
        manager.discoverAll();
        idle();
        // Only the link appears, because the sync chain starts from syncSettings, which has not
        // been called yet.
        assertEquals(Arrays.asList("link true"), events);
        assertTrue(Session.getInstance().deviceInfo.supportTrackRecord());
    }

    @After
    public void restoreLocale()
    {
        Locale.setDefault(locale);
    }

    @Test
    public void aFullSyncSendsTheUserAndFillsActivityAndSleep()
    {
        // A day on the 15th whose steps, metres and kcal are read back below as 9000, 6300 and
        // 410.
        WatchStandIn.Day day = new WatchStandIn.Day(at(15, 0), 9000, 6300, 410, 75);
        day.hours[8] = 1200;
        day.hours[17] = 3400;
        day.sleepStart = -60; // 23:00 the evening before: 10 minutes awake, 20 light, 10 deep
        // One state per minute, 40 minutes in all.
        day.sleep = new int[40];
        Arrays.fill(day.sleep, 0, 10, 1);
        Arrays.fill(day.sleep, 10, 30, 2);
        Arrays.fill(day.sleep, 30, 40, 3);
        watch.days.add(day);
        manager.syncSettings();
        idle();

        assertEquals(Arrays.asList("link true", "settings true", "calibration true", "calories true", "username true",
                "data true", "battery 76"), events);
        // Ann's weight of 62 reached the watch along with the other user values.
        assertEquals(Arrays.asList(62, 10000, 70, 2006), Arrays.asList(watch.weight, watch.goalSteps, watch.stride, watch.goalCalories));
        assertEquals("Ann", watch.userName);
        ActivityInfo activity = ActivityManager.getInstance().getDailyActivityInfo(at(15, 12), 1);
        assertEquals(Arrays.asList(9000, 6300, 410), Arrays.asList(activity.steps, activity.distance, activity.calories));
        // Hours 8 and 17 read back as the counts set in day.hours.
        assertEquals(Arrays.asList(1200f, 3400f), ActivityManager.getInstance().getCurrentDayActivityValues(at(15, 0), new int[] { 8, 17 }));
        SleepInfo sleep = SleepManager.getInstance().getDailySleepInfo(at(15, 0), 1);
        assertEquals(at(14, 23), sleep.startTime);
        // Ten, twenty and ten minutes of states give 600, 1200 and 600 seconds.
        assertEquals(Arrays.asList(600L, 1200L, 600L), Arrays.asList((long) sleep.wakeUpTime, (long) sleep.lightSleepTime, (long) sleep.deepSleepTime));

        manager.clearDeviceData();
        idle();
        // After the delete, the watch holds no days.
        assertEquals("delete true", events.get(events.size() - 1));
        assertTrue(watch.days.isEmpty());
    }

    @Test
    public void theLapsTrackIsStoredForTheSavedRunStartingWithIt()
    {
        // A 07:00 run on day 15 stored for Ann, so that a lap starting at that time has a run to
        // join.
        RunManager.getInstance().addRunEntry(at(15, 7), at(15, 8), 0, 1800, 0, 4000, 5000, 300, 100, 120, 160, 140, 600, ann.userID);
        // Lap 3 starts at the run's start and has two points. The second point has a negative
        // latitude and longitude, which checks that the signs survive.
        watch.laps.add(new WatchStandIn.Lap(3, at(15, 7), 1800, 5000, new WatchStandIn.Point(10.5, 140, 25.0335, 121.5654),
                new WatchStandIn.Point(11, 150, -25.034, -121.566)));
        watch.laps.add(new WatchStandIn.Lap(4, at(16, 7), 600, 1000, new WatchStandIn.Point(9, 120, 1, 2))); // no run
        TrackRecordManager.getInstance().setListener(new TrackRecordManagerListener()
        {
            public void onTrackDataSync(boolean result)
            {
                events.add("tracks " + result);
            }
        });
        // The sync reports its result through onTrackDataSync.
        TrackRecordManager.getInstance().syncTrackRecord();
        idle();

        assertEquals("tracks true", events.get(events.size() - 1));
        TrackData track = RunManager.getInstance().getTrackData(at(15, 7));
        // The points keep their lap order in speeds and heart rates.
        assertEquals(Arrays.asList(10.5, 11.0), track.speeds);
        assertEquals(Arrays.asList(140, 150), track.heartRates);
        assertEquals(-25.034, track.locations.get(1).getLatitude(), 1e-4);
        assertEquals(-121.566, track.locations.get(1).getLongitude(), 1e-4);
        assertEquals(121.5654, track.locations.get(0).getLongitude(), 1e-4);
        // No run exists at day 16 07:00, so lap 4's track is not stored.
        assertNull(RunManager.getInstance().getTrackData(at(16, 7)));
    }

    @Test
    public void theWatchsButtonsAndLivePacketsDriveAWorkoutSavedInMetres()
    {
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        workout.setListener(new WorkoutManagerListener()
        {
            // Saves when the watch's SAVE key arrives, as the workout screen does; with no screen
            // to do this, the run stays stopped.
            public void onSavedData(boolean success)
            {
                workout.callSave(); // as the workout screen does
            }
        });
        watch.press(WatchStandIn.START);
        idle();
        assertEquals(WorkoutManager.RunMode.RUN_MODE_START, workout.runMode);
        assertEquals(workout.getStartTime(), watch.exerciseStart);

        // live packets while a request waits for its answer
        manager.getBatteryLevel();
        watch.pushPosition(25.0335, 121.5654, 10.8);
        watch.pushTotals(2500, 180.5, 900, 10, 12.5, 0);
        watch.pushHeartRates(171, 152, 300);
        idle();
        // The battery answer still arrives among the live packets.
        assertEquals("battery 76", events.get(events.size() - 1));
        // 2500 m reads back as 2.5, and these are numeric values, unaffected by the decimal comma.
        assertEquals(2.5, workout.getDistance(), 1e-6);
        assertEquals(10.8, workout.getSpeed(), 1e-6);
        assertEquals(180.5, workout.getCalories(), 1e-3);
        // The third value passed to pushHeartRates becomes the 300 seconds in zone.
        assertEquals(Arrays.asList(900L, 300L), Arrays.asList(workout.getExerciseTime(), workout.getInZoneTime()));
        assertEquals(12.5, workout.getMaxSpeed(), 1e-6);
        assertEquals(Arrays.asList(171, 152), Arrays.asList(workout.getMaxHeartRate(), workout.getAvgHeartRate()));

        watch.press(WatchStandIn.STOP);
        idle();
        assertEquals(WorkoutManager.RunMode.RUN_MODE_STOP, workout.runMode);
        assertEquals(workout.getEndTime(), watch.exerciseStop);
        Date start = workout.getStartTime();
        watch.press(WatchStandIn.SAVE);
        idle();

        assertEquals(WorkoutManager.RunMode.RUN_MODE_IDLE, workout.runMode);
        RunInfo run = RunManager.getInstance().getDailyRunInfo(start, 1);
        assertEquals(2500, run.distance);
        // In integer arithmetic, 2500 × 100 / 70 = 3571.
        assertEquals(2500 * 100 / 70, run.steps); // from the distance and the 70 cm stride
        assertEquals(0, RunManager.getInstance().getTrackData(start).locations.size()); // the one sample came before the fix
    }

    @Test
    public void aHeartRateReadingReachesTheScreenAndTheWorkout()
    {
        workout.startUpdateHr();
        manager.startHeartRateMonitor();
        idle();
        // Stops the heart-rate updates before the values are checked.
        workout.stopUpdateHr();

        // events[0] is the link, so the reading of 72 comes next.
        assertEquals("hr 72", events.get(1));
        assertEquals(72, workout.getHeartRate());
        // The listener's stopHeartRateMonitor call reached the watch.
        assertFalse(watch.monitorOn);
    }

    @Test
    public void callsMessagesAndNotificationsReachTheWatchAsText()
    {
        manager.sendTelephone("Ann Lee");
        manager.sendMessage("Bob", "See you at the track at six, bring water");
        manager.sendEndCall();
        manager.sendSocial(NotificationType.WHATSAPP);
        idle();

        // The watch receives the caller's name; the sender and body joined by a newline; an
        // end-call marker; and the social type's name.
        assertEquals(Arrays.asList("CALLER_ID Ann Lee", "SMS Bob\nSee you at the track at six, bring water", "END_CALL",
                "WHATSAPP"), watch.notices);
    }
}
