/*
 * Checks how SleepManager assigns stored sleep pieces to nights in Tokyo time. A day's night is
 * the 24 hours starting at 20:00 the evening before, laid out as one state per minute. Daily
 * totals count those minutes by state. Pieces are saved per user, and the second test clears one
 * user's sleep.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SleepManagerTest extends InTokyo {
    private final SleepManager sleep = SleepManager.getInstance();

    private static Date tokyo(int day, int hour, int minute) {
        return AndUtils.getDateByInt(2024, 3, day, hour, minute, 0, TOKYO);
    }

    private void piece(User user, Date start, Integer... states) {
        SleepRecord record = new SleepRecord();
        record.startTime = start;
        record.values.addAll(List.of(states));
        sleep.addSleepRecord(user.userID, record);
    }

    @Test
    public void aDaysNightIsWhatStartsFrom20hTheEveningBefore() {
        piece(ann, tokyo(9, 19, 59), 2);
        piece(ann, tokyo(9, 20, 0), 3, 3);
        piece(ann, tokyo(10, 19, 59), 1);
        piece(ann, tokyo(10, 20, 0), 2, 2, 2);

        // The night of the 10th runs from 20:00 on the 9th to 19:59 on the 10th. The 19:59 piece
        // on the 9th therefore belongs to the night before. The last of the 1440 values is the
        // minute at 19:59 on the 10th, and minutes with nothing stored are 0.
        SleepRecord night = sleep.getCurrentDaySleepRecord(tokyo(10, 8, 0));
        assertEquals(tokyo(9, 20, 0), night.startTime);
        assertEquals(24 * 60, night.values.size());
        assertEquals(List.of(3, 3, 0), night.values.subList(0, 3));
        assertEquals(1, (int) night.values.get(24 * 60 - 1));
        // Totals are in seconds, 60 per minute value: two 3s give deepSleepTime 120, one 1 gives
        // wakeUpTime 60, and sleepTime 120 counts the 3s but not the 1.
        SleepInfo info = sleep.getDailySleepInfo(tokyo(10, 0, 0), 1);
        assertEquals(120, info.deepSleepTime);
        assertEquals(60, info.wakeUpTime);
        assertEquals(120, info.sleepTime);
        assertEquals(tokyo(10, 20, 0), info.endTime);
        // Three nights from the 9th cover the lone 2 at 19:59 on the 9th and the three 2s from
        // 20:00 on the 10th: 4 × 60 = 240 s.
        assertEquals(4 * 60, sleep.getDailySleepInfo(tokyo(9, 0, 0), 3).lightSleepTime);

        // The 20:00 piece on the 10th makes the 11th's night the last one with data. The 12th
        // gives 0, a null record and a SleepInfo with zero time and no start.
        assertEquals(1, sleep.getNoOfSleepRecords(tokyo(11, 0, 0)));
        assertEquals(0, sleep.getNoOfSleepRecords(tokyo(12, 0, 0)));
        assertEquals(0, sleep.getNoOfSleepRecords(null));
        assertNull(sleep.getCurrentDaySleepRecord(tokyo(12, 0, 0)));
        SleepInfo none = sleep.getDailySleepInfo(tokyo(12, 0, 0), 1);
        assertEquals(0, none.sleepTime);
        assertNull(none.startTime);
    }

    @Test
    public void clearingOneUsersSleepKeepsTheOthers() {
        User bob = new User(0, "Bob", 70f);
        UserManager.getInstance().addUser(bob);
        piece(ann, tokyo(9, 23, 0), 3);
        piece(bob, tokyo(9, 23, 0), 2);

        // Only Ann's pieces are removed; Bob's 23:00 piece is found once he is the session user.
        sleep.clearSleepData(ann);
        assertNull(sleep.getCurrentDaySleepRecord(tokyo(10, 0, 0)));
        session.user = bob;
        assertEquals(List.of(2), sleep.getCurrentDaySleepRecord(tokyo(10, 0, 0)).values);
    }
}
