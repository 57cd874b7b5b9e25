/*
 * Feeds hand-built all-day watch packets into ActivityManager, then reads the daily totals, hourly
 * steps and sleep back through ActivityManager and SleepManager. Each packet is 20 bytes with a
 * kind byte and a closing 0xfa. feed routes each packet as the app's handler does: a summary opens
 * a day and returns its ID, and the hourly and sleep packets that follow are stored under that ID.
 * session, ann and TOKYO come from InTokyo.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.model.User;
import com.cynerix.goup.stub.WatchStandIn;
import com.cynerix.goup.util.AndUtils;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest extends InTokyo {
    private final ActivityManager activity = ActivityManager.getInstance();

    private static Date tokyo(int day, int hour, int minute) {
        return AndUtils.getDateByInt(2024, 3, day, hour, minute, 0, TOKYO);
    }

    /**
     * Copies the given ints into the leading bytes, each cut to its low 8 bits by the cast, and
     * leaves the rest zero. It then puts the kind at byte 18 and 0xfa at byte 19.
     */
    private static byte[] packet(int kind, int... bytes) {
        byte[] packet = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
        }
        packet[18] = (byte) kind;
        packet[19] = (byte) 0xfa;
        return packet;
    }

    private static byte[] summary(int day, int steps, int metres, int kcal, int minutes) {
        return WatchStandIn.summary(tokyo(day, 0, 0), TOKYO, steps, metres, kcal, minutes);
    }

    /**
     * Byte 0 holds the first hour, followed by each count as two big-endian bytes, for up to 8
     * hours; for example, 3000 becomes 11 and 184.
     */
    private static byte[] hours(int first, int... steps) {
        int[] bytes = new int[17];
        bytes[0] = first;
        for (int i = 0; i < steps.length; i++) {
            bytes[1 + 2 * i] = steps[i] >> 8;
            bytes[2 + 2 * i] = steps[i];
        }
        return packet(ActivityManager.HOURLY_STEPS, bytes);
    }

    /**
     * Bytes 0 and 1 hold a signed 16-bit minute offset from midnight, so -90 becomes 0xff 0xa6.
     * After that come two 4-bit states per byte, with the even-indexed state in the high nibble,
     * for up to 32 minutes.
     */
    private static byte[] sleep(int firstMinute, int... states) {
        int[] bytes = new int[18];
        bytes[0] = firstMinute >> 8;
        bytes[1] = firstMinute;
        for (int i = 0; i < states.length; i++) {
            bytes[2 + i / 2] |= states[i] << (i % 2 == 0 ? 4 : 0);
        }
        return packet(ActivityManager.SLEEP_STATES, bytes);
    }

    /** As GetAllDayHandler routes a packet by its hex text. */
    private int feed(byte[] packet, int dayID) {
        String s = AndUtils.stringFromBytes(packet);
        // Text ending in "00 fa " is a summary: it is parsed into a day, and that day's ID is
        // returned for the packets after it.
        if (s.matches(".*00 fa ") || s.matches(".*00 00 fa ")) {
            return activity.parse(packet);
        }
        // Packets ending in "01 fa " never occur here. Every other packet must still end in fa,
        // and it goes to the detail parser under the day last opened.
        assertFalse(s.matches(".*01 fa ") || s.matches(".*00 01 fa "));
        assertTrue(s.matches(".* fa ") || s.matches(".*fa "));
        activity.parseDetailData(packet, dayID);
        return dayID;
    }

    @Test
    public void allDayPacketsGiveTheDashboardFigures() {
        // The -1 goes unused, because a summary is routed to parse, which takes no day ID.
        int day = feed(summary(9, 4000, 3000, 150, 30), -1);
        // Starts at hour 16 of March 9, so hours 20 to 23 hold 700, 300, 0 and 50.
        feed(hours(16, 0, 0, 0, 0, 700, 300, 0, 50), day);
        day = feed(summary(10, 70000, 52000, 2300, 95), day);
        feed(hours(0, 0, 0, 0, 0, 0, 0, 120, 900), day);
        feed(hours(16, 0, 0, 0, 0, 3000), day);
        // From 22:30 the evening before: awake, light, deep; then 33 minutes later more deep.
        feed(sleep(-90, 1, 1, 2, 2, 2, 3, 3, 3), day);
        // -57 is 33 minutes after -90, so these four states land at indexes 33 to 36.
        feed(sleep(-57, 3, 3, 2, 1), day);

        Date march10 = tokyo(10, 15, 0);
        ActivityInfo info = activity.getDailyActivityInfo(march10, 1);
        assertEquals(70000, info.steps);
        assertEquals(52000, info.distance);
        assertEquals(2300, info.calories);
        // Active minutes are stored as seconds: 95 × 60.
        assertEquals(95 * 60, info.activeTime);
        // Two days from March 9 add up to 4000 + 70000.
        assertEquals(74000, activity.getDailyActivityInfo(tokyo(9, 0, 0), 2).steps);
        assertEquals(0, activity.getDailyActivityInfo(tokyo(11, 0, 0), 1).steps);
        assertEquals(tokyo(9, 0, 0), activity.getFirstDate());

        List<Float> hourly = activity.getCurrentDayActivityValues(march10, 24);
        assertEquals(24, hourly.size());
        // hours(0, ...) puts 900 at hour 7, and hours(16, ...) puts 3000 at hour 20.
        assertEquals(900f, hourly.get(7), 0);
        assertEquals(3000f, hourly.get(20), 0);
        assertEquals(List.of(700f, 300f, 0f, 50f), activity.getCurrentDayActivityValues(tokyo(9, 0, 0), new int[] { 20, 21, 22, 23 }));
        assertEquals(List.of(0f, 0f), activity.getCurrentDayActivityValues(tokyo(11, 0, 0), new int[] { 1, 2 }));

        SleepRecord night = SleepManager.getInstance().getCurrentDaySleepRecord(march10);
        assertEquals(tokyo(9, 22, 30), night.startTime);
        assertEquals(List.of(1, 1, 2, 2, 2, 3, 3, 3), night.values.subList(0, 8));
        // Index 37 reads 0 because it comes after the last state sent.
        assertEquals(List.of(3, 3, 2, 1, 0), night.values.subList(33, 38));
        SleepInfo sleep = SleepManager.getInstance().getDailySleepInfo(march10, 1);
        // Counting the states: 3 (deep) occurs 5 times, 2 (light) 4 times and 1 (awake) 3 times,
        // each given in seconds. sleepTime is deep plus light, 9 minutes.
        assertEquals(5 * 60, sleep.deepSleepTime);
        assertEquals(4 * 60, sleep.lightSleepTime);
        assertEquals(3 * 60, sleep.wakeUpTime);
        assertEquals(9 * 60, sleep.sleepTime);
        assertEquals(tokyo(9, 22, 30), sleep.startTime);
        // The end is 37 minutes after 22:30, just past the last state at index 36.
        assertEquals(tokyo(9, 23, 7), sleep.endTime);

        // A day sent again replaces what was stored; without a user nothing is stored.
        day = feed(summary(10, 71000, 52500, 2350, 96), day);
        assertEquals(71000, activity.getDailyActivityInfo(march10, 1).steps);
        session.user = null;
        // With no user in the session, the summary is dropped and parse returns -1.
        assertEquals(-1, activity.parse(summary(11, 1, 1, 1, 1)));
    }

    @Test
    public void clearingOneUsersActivityKeepsTheOthers() {
        User bob = new User(0, "Bob", 70f);
        UserManager.getInstance().addUser(bob);
        // Stored for the session's user as InTokyo leaves it, before the switch to Bob.
        activity.parse(summary(10, 5000, 4000, 200, 40));
        session.user = bob;
        activity.parse(summary(10, 6000, 4500, 250, 50));

        // Removes only Ann's rows, so Bob's 6000 for the same day remain.
        activity.clearActivityData(ann);
        assertEquals(6000, activity.getDailyActivityInfo(tokyo(10, 0, 0), 1).steps);
        session.user = ann;
        assertEquals(0, activity.getDailyActivityInfo(tokyo(10, 0, 0), 1).steps);
        // The first date is kept per user, and Ann now has none.
        assertNull(activity.getFirstDate());
    }
}
