/*
 * Checks that heart-rate readings are stored per user and paged newest first. It empties the
 * database, adds seven readings a minute apart for user 1 and one reading for user 2, then reads
 * pages of five by offset and count.
 */
package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;

import com.cynerix.goup.db.GoUpDB;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HeartRateManagerTest {
    @Test
    public void readingsArePagedNewestFirstPerUser() {
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        HeartRateManager hr = HeartRateManager.getInstance();
        for (int i = 0; i < 7; i++) {
            hr.addHrRecord(new Date(1709700000000L + i * 60000L), 60 + i, 1);
        }
        hr.addHrRecord(new Date(1709800000000L), 99, 2);

        assertEquals(7, hr.getTotalCount(1));
        assertEquals(List.of(66, 65, 64, 63, 62), hr.getHrList(0, 5, 1));
        assertEquals(List.of(61, 60), hr.getHrList(5, 5, 1));
        List<Date> dates = hr.getDateList(5, 5, 1);
        // getDateList also returns newest first, so reversing the second page puts the two oldest
        // times in time order.
        Collections.reverse(dates);
        assertEquals(List.of(new Date(1709700000000L), new Date(1709700060000L)), dates);
        assertEquals(List.of(99), hr.getHrList(0, 5, 2));
    }
}
