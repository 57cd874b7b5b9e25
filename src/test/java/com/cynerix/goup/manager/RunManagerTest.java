/*
 * Exercises how RunManager reads back saved runs for the session's user, with days taken in Tokyo
 * time. Runs are grouped by the Tokyo day, week or month they start in and summed into RunInfo
 * totals. They are also expanded into per-minute pace lists and linked to track data, either by
 * start time or by index within a day. Each test saves runs through the run helper after InTokyo
 * has made Ann the session user.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.TrackData;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunManagerTest extends InTokyo {
    private final RunManager runs = RunManager.getInstance();
    private User bob;

    /**
     * Builds a Tokyo wall-clock time in 2024, so the expected dates don't depend on the JVM's
     * default zone.
     */
    private static Date tokyo(int month, int day, int hour, int minute) {
        return AndUtils.getDateByInt(2024, month, day, hour, minute, 0, TOKYO);
    }

    /** A run saved as WorkoutManager saves it: distance in m, speeds x 10, then its minute speeds. */
    private int run(User user, Date start, int minutes, int metres, int maxHr, int avgHr, String speedMinutes) {
        // The end time is the start plus the minutes. minutes * 60 comes back as exerciseTime and
        // metres / 2 as steps: 30 minutes and 5000 m give 1800 s and 2500 steps.
        int runID = runs.addRunEntry(start, AndUtils.getDateOffsetMinute(start, minutes, TOKYO), 0, minutes * 60, 0,
                metres / 2, metres, metres / 20, 100, 150, maxHr, avgHr, 60, user.userID);
        // speedMinutes is a comma-separated list of one speed per minute; the RunRecord values
        // read back are paces derived from it.
        runs.updateRunRecord(runID, speedMinutes);
        return runID;
    }

    @Before
    public void addBob() {
        bob = new User(0, "Bob", 70f);
        UserManager.getInstance().addUser(bob);
    }

    @Test
    public void runsAreReadBackByTheAppZoneDayTheyStartOn() {
        // 23:30 on the 9th and 00:30 on the 10th are the same UTC day, but two days in Tokyo.
        int late = run(ann, tokyo(3, 9, 23, 30), 20, 4000, 170, 150, "12.000000,10.000000");
        run(ann, tokyo(3, 10, 0, 30), 10, 1000, 180, 130, "6.000000");
        run(ann, tokyo(3, 10, 7, 0), 30, 5000, 175, 140, "12.000000,0.000000,15.000000");
        // 00:30 on April 1 in Tokyo is still March 31 in UTC, which tests the month edge.
        run(ann, tokyo(4, 1, 0, 30), 25, 5000, 160, 150, "");
        // Only the late run gets track data: interval 5, two speeds, two heart rates and two
        // latitude,longitude pairs.
        runs.addTrackData(late, 5, "12.00,10.00", "150,160", "35.100000,139.100000,35.200000,139.200000");
        Date march10 = tokyo(3, 10, 15, 0);

        // Counts are per Tokyo day: the 9th has only the 23:30 run, the 10th has the 00:30 and
        // 07:00 runs, and a null date gives 0.
        assertEquals(1, runs.getNoOfRunRecords(tokyo(3, 9, 12, 0)));
        assertEquals(2, runs.getNoOfRunRecords(march10));
        assertEquals(0, runs.getNoOfRunRecords(null));

        // Totals for the 10th are 1000 + 5000 m and 600 + 1800 s, with a pace of 40 min / 6 km,
        // about 6.667 min per km. The span runs from the first start to the last end. maxHr is the
        // larger of 180 and 175, and avgHr is the plain mean (130 + 140) / 2 = 135, not weighted
        // by duration.
        RunInfo day = runs.getDailyRunInfo(march10, 1);
        assertEquals(6000, day.distance);
        assertEquals(2400, day.exerciseTime);
        assertEquals(40f / 6, day.pace, 0.001);
        assertEquals(tokyo(3, 10, 0, 30), day.startTime);
        assertEquals(tokyo(3, 10, 7, 30), day.endTime);
        assertEquals(180, day.maxHr);
        assertEquals(135, day.avgHr);
        assertEquals(120, day.goalDistancePercentage); // of 5000 m
        // 2400 / 3600 s is 66.67 percent, cut to 66 rather than rounded up; 6000 / 5000 m gives
        // 120.
        assertEquals(66, day.goalExercisePercentage); // of 3600 s
        // getDailyRunInfoByIndex picks one run of the day by zero-based index, so 1 is the 07:00
        // run of 5000 m.
        assertEquals(5000, runs.getDailyRunInfoByIndex(march10, 1).distance);
        // The count widens the span: two days from the 9th give 4000 + 6000 m, and the month of
        // the 20th holds the same three March runs.
        assertEquals(10000, runs.getDailyRunInfo(tokyo(3, 9, 0, 0), 2).distance);
        assertEquals(10000, runs.getMonthlyRunInfo(tokyo(3, 20, 0, 0), 1).distance);
        assertEquals(tokyo(4, 1, 0, 30), runs.getMonthlyRunInfo(tokyo(4, 1, 0, 0), 1).startTime);

        // Nothing there: zeros, not null.
        RunInfo none = runs.getDailyRunInfoByIndex(march10, 2);
        assertEquals(0, none.distance);
        assertNull(none.startTime);
        // A day without runs gives pace 0 and an empty minute list.
        assertEquals(0f, runs.getDailyRunInfo(tokyo(3, 11, 0, 0), 1).pace, 0);
        assertEquals(0, runs.getCurrentDayRunRecord(tokyo(3, 11, 0, 0), 0).values.size());

        // Minute paces of one run, and of the whole day from its first start, 0 between runs.
        RunRecord second = runs.getCurrentDayRunRecord(march10, 1);
        assertEquals(tokyo(3, 10, 7, 0), second.startTime);
        assertEquals(2500, second.steps);
        assertEquals(List.of(5f, 0f, 4f), second.values);
        // The day's list is indexed by minutes since the day's first start. 00:30 to 07:00 is 390
        // minutes. So the 00:30 run's single speed of 6 (pace 10) sits at index 0, indexes 1 to
        // 389 are 0, and the 07:00 run fills 390 to 392.
        RunRecord whole = runs.getCurrentDayRunRecord(march10);
        assertEquals(tokyo(3, 10, 0, 30), whole.startTime);
        assertEquals(390 + 3, whole.values.size());
        assertEquals(10f, whole.values.get(0), 0);
        assertEquals(0f, whole.values.get(389), 0);
        assertEquals(4f, whole.values.get(392), 0);
        // Changing a returned list leaves the stored data as it was: a fresh read still gives 10.
        whole.values.set(0, 99f);
        assertEquals(10f, runs.getCurrentDayRunRecord(march10).values.get(0), 0);

        // Tracks, by start time and by a day's index.
        assertEquals(late, runs.getRunID(tokyo(3, 9, 23, 30)));
        assertEquals(-1, runs.getRunID(tokyo(3, 9, 23, 31)));
        // The location string is read as latitude,longitude pairs, so the second point is 35.2,
        // 139.2.
        TrackData track = runs.getTrackData(tokyo(3, 9, 23, 30));
        assertEquals(5, track.interval);
        assertEquals(List.of(12.0, 10.0), track.speeds);
        assertEquals(List.of(150, 160), track.heartRates);
        assertEquals(139.2, track.locations.get(1).getLongitude(), 0);
        // By index, run 0 of the 9th is the late run with its two points. Run 0 of the 10th has no
        // track, so getTrackData gives null and getHeartRateRecord gives an empty list.
        assertEquals(2, runs.getTrackData(tokyo(3, 9, 0, 0), 0).locations.size());
        assertNull(runs.getTrackData(march10, 0));
        assertEquals(late, runs.getRunID(tokyo(3, 9, 0, 0), 0));
        assertEquals(35.1, runs.getCoordinates(late).get(0).latitude, 0);
        assertEquals(2, runs.getCoordinatesCount(late));
        assertEquals(List.of(150, 160), runs.getHeartRateRecord(late));
        assertEquals(0, runs.getHeartRateRecord(runs.getRunID(march10, 0)).size());
    }

    @Test
    public void periodValuesStartAtTheDateOrEndAtItForTheHistoryChart() {
        run(ann, tokyo(3, 9, 23, 30), 20, 4000, 0, 0, "");
        run(ann, tokyo(3, 10, 0, 30), 10, 1000, 0, 0, "");
        run(ann, tokyo(3, 10, 7, 0), 30, 5000, 0, 0, "");
        run(ann, tokyo(4, 1, 0, 30), 25, 5000, 0, 0, "");

        // The Exercise screen's 7 periods: index i is the date + i periods.
        List<Float> daily = runs.getDailyRunValues(tokyo(3, 9, 12, 0), 7);
        assertEquals(7, daily.size());
        assertEquals(5f, daily.get(0), 0.001);
        assertEquals(40f / 6, daily.get(1), 0.001);
        assertEquals(0f, daily.get(2), 0);
        // The returned list can be changed by the caller.
        daily.set(0, 12f);
        // Week 0 from March 4 holds the 9th and the 10th: 60 minutes over 10 km is 6. Week 4
        // starts April 1 and gives 25 / 5 = 5.
        List<Float> weekly = runs.getWeeklyRunValues(tokyo(3, 4, 0, 0), 7);
        assertEquals(6f, weekly.get(0), 0.001);
        assertEquals(5f, weekly.get(4), 0.001);
        // From February 10, index 0 is February with no runs, 1 is March with 60 / 10 = 6, and 2
        // is April with 5.
        List<Float> monthly = runs.getMonthlyRunValues(tokyo(2, 10, 0, 0), 7);
        assertEquals(0f, monthly.get(0), 0);
        assertEquals(6f, monthly.get(1), 0.001);
        assertEquals(5f, monthly.get(2), 0.001);

        // The history's 31 days end at the date: index 30 is that day.
        List<Float> paces = runs.getDailyRunValuesUntil(tokyo(3, 10, 12, 0), 31);
        // Speeds are km per hour: 6 km in 40 minutes gives 9, and 4 km in 20 minutes gives 12.
        List<Float> speeds = runs.getDailyRunSpeedsUntil(tokyo(3, 10, 12, 0), 31);
        List<Date> dates = runs.getDailyDatesUntil(tokyo(3, 10, 12, 0), 31);
        assertEquals(31, paces.size());
        assertEquals(40f / 6, paces.get(30), 0.001);
        assertEquals(5f, paces.get(29), 0.001);
        assertEquals(9f, speeds.get(30), 0.001);
        assertEquals(12f, speeds.get(29), 0.001);
        assertEquals(tokyo(3, 10, 0, 0), dates.get(30));
        // Dates are Tokyo midnights, and 2024 is a leap year, so thirty days before March 10 is
        // February 9.
        assertEquals(tokyo(2, 9, 0, 0), dates.get(0));
    }

    @Test
    public void clearingOneUsersRunsKeepsTheOthers() {
        int annRun = run(ann, tokyo(3, 10, 7, 0), 30, 5000, 0, 0, "10.0");
        int bobRun = run(bob, tokyo(3, 10, 8, 0), 30, 3000, 0, 0, "10.0");
        runs.addTrackData(annRun, 5, "10.0", "120", "35.0,139.0");
        runs.addTrackData(bobRun, 5, "10.0", "120", "36.0,140.0");
        // Counting reads only the session user's runs, so it finds Ann's one run although Bob also
        // ran that day.
        assertEquals(1, runs.getNoOfRunRecords(tokyo(3, 10, 0, 0)));

        // clearRunData removes Ann's runs and her track points. Bob's data is checked after making
        // him the session user.
        runs.clearRunData(ann);
        assertEquals(0, runs.getNoOfRunRecords(tokyo(3, 10, 0, 0)));
        assertEquals(0, runs.getCoordinatesCount(annRun));
        session.user = bob;
        assertEquals(3000, runs.getDailyRunInfo(tokyo(3, 10, 0, 0), 1).distance);
        assertEquals(1, runs.getCoordinatesCount(bobRun));
    }
}
