/*
 * Replays 1300 one-second ticks of a workout into CurrentWorkoutManager, the way WorkoutManager's
 * tick does. It checks that the speed and heart-rate lists are resampled at coarser steps so that
 * they never pass 300 entries. Each speed holds its own second, so every sample's position can be
 * checked.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.SpeedHeartRateInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentWorkoutManagerTest {
    @Test
    public void longWorkoutsAreSampledAgainAtLongerSteps() {
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        CurrentWorkoutManager cwm = CurrentWorkoutManager.getInstance(RuntimeEnvironment.getApplication());
        cwm.deleteCurrentRecord();
        // WorkoutManager's tick: resample when needed, store the second, sample every interval.
        int interval = 0;
        List<Double> speeds = new ArrayList<Double>();
        List<Integer> heartRates = new ArrayList<Integer>();
        for (int second = 0; second < 1300; second++) {
            if (cwm.needResample(new SpeedHeartRateInfo(interval, speeds, heartRates), second + 1)) {
                SpeedHeartRateInfo info = cwm.getSpeedHeartRateInfo(second + 1);
                interval = info.step;
                speeds = info.speeds;
                heartRates = info.heartRates;
            }
            // Every second is stored, with a heart rate of 100 to 106 from second % 7.
            cwm.addTrackPoint(second, 100 + second % 7);
            if (second % interval == 0) {
                speeds.add((double) second);
                heartRates.add(100 + second % 7);
            }
            assertTrue(speeds.size() <= 300);
        }
        // With a final step of 8, samples fall at seconds 0, 8, and so on up to 1296, giving 1296
        // / 8 + 1 = 163 entries. Sample i has the heart rate 100 + (8i mod 7).
        assertEquals(8, interval);
        assertEquals(163, speeds.size());
        for (int i = 0; i < speeds.size(); i++) {
            assertEquals(8.0 * i, speeds.get(i), 0);
            assertEquals(100 + 8 * i % 7, (int) heartRates.get(i));
        }

        cwm.deleteCurrentRecord();
        assertEquals(0, cwm.getSpeedHeartRateInfo(1300).speeds.size());
    }
}
