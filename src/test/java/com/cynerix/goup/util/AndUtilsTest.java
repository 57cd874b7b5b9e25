/*
 * Pins down AndUtils's zone-aware calendar helpers, its stored date text format and its unit and
 * interval strings, plus AppUtils's distance and time labels. It uses fixed zones so that the
 * results do not depend on the machine's zone.
 */
package com.cynerix.goup.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndUtilsTest {
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
    private static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");

    @Test
    public void dayStartsAndOffsetsAreTakenInTheGivenZone() {
        // 31 Jan 20:00 UTC is already 1 Feb 05:00 in Tokyo.
        Date instant = AndUtils.getDateByInt(2024, 1, 31, 20, 0, 0, UTC);
        // Tokyo is UTC+9 with no daylight saving, so that day starts at 15:00 UTC on 31 Jan. The
        // same instant's UTC day starts at midnight on 31 Jan.
        Date tokyoDay = AndUtils.getNormalizedDate(instant, TOKYO);
        assertEquals(AndUtils.getDateByInt(2024, 2, 1, 0, 0, 0, TOKYO), tokyoDay);
        assertEquals(AndUtils.getDateByInt(2024, 1, 31, 15, 0, 0, UTC), tokyoDay);
        assertEquals(AndUtils.getDateByInt(2024, 1, 31, 0, 0, 0, UTC), AndUtils.getNormalizedDate(instant, UTC));
        // The fields come back with a 1-based month, the same convention getDateByInt takes.
        assertArrayEquals(new int[] { 2024, 2, 1, 5, 0, 0 }, AndUtils.timeArrayByDate(instant, TOKYO));

        // Across a month end, and a month shorter than the day.
        Date jan31 = AndUtils.getDateByInt(2024, 1, 31, 0, 0, 0, TOKYO);
        assertEquals(AndUtils.getDateByInt(2024, 2, 1, 0, 0, 0, TOKYO), AndUtils.getDateOffsetDay(jan31, 1, TOKYO));
        // 2024 is a leap year, so one month after 31 Jan clamps to 29 Feb. One month before lands
        // on 31 Dec.
        assertEquals(AndUtils.getDateByInt(2024, 2, 29, 0, 0, 0, TOKYO), AndUtils.getDateOffsetMonth(jan31, 1, TOKYO));
        assertEquals(AndUtils.getDateByInt(2023, 12, 31, 0, 0, 0, TOKYO), AndUtils.getDateOffsetMonth(jan31, -1, TOKYO));
        // From 31 Jan to 29 Feb is 29 days, and one more day reaches 1 Mar.
        assertEquals(30, AndUtils.daysBetween(jan31, AndUtils.getDateByInt(2024, 3, 1, 0, 0, 0, TOKYO)));

        // The day the clocks go forward has 23 hours and still counts as one day.
        Date march9 = AndUtils.getDateByInt(2024, 3, 9, 0, 0, 0, NEW_YORK);
        Date march10 = AndUtils.getDateOffsetDay(march9, 1, NEW_YORK);
        assertEquals(AndUtils.getDateByInt(2024, 3, 10, 0, 0, 0, NEW_YORK), march10);
        assertEquals(1, AndUtils.daysBetween(march9, march10));
        // 24 hours after 10 March 00:00 is 11 March 01:00, because that day is an hour short.
        // Normalizing brings it back to midnight.
        assertEquals(AndUtils.getDateByInt(2024, 3, 11, 0, 0, 0, NEW_YORK),
                AndUtils.getNormalizedDate(AndUtils.getDateOffsetMinute(march10, 24 * 60, NEW_YORK), NEW_YORK));

        // Weeks start on Sunday, months on the first.
        Date wednesday = AndUtils.getDateByInt(2024, 3, 6, 13, 45, 10, TOKYO);
        // 6 March 2024 is a Wednesday, so its week starts on Sunday 3 March.
        assertEquals(AndUtils.getDateByInt(2024, 3, 3, 0, 0, 0, TOKYO), AndUtils.getNormalizedWeek(wednesday, TOKYO));
        assertEquals(AndUtils.getDateByInt(2024, 3, 1, 0, 0, 0, TOKYO), AndUtils.getNormalizedMonth(wednesday, TOKYO));
    }

    @Test
    public void storedDateTextRoundTripsAndOtherTextGivesNull() {
        Date date = new Date(1709700000123L);
        // The text is ISO 8601 in UTC with milliseconds, and parsing it gives back the same
        // millisecond.
        String text = AndUtils.stringFromDate(date);
        assertEquals("2024-03-06T04:40:00.123Z", text);
        assertEquals(date, AndUtils.dateFromString(text));

        // Any text that is not exactly that format, including text with trailing characters or a
        // month of 13, must yield null rather than throw.
        assertNull(AndUtils.dateFromString(null));
        assertNull(AndUtils.dateFromString(""));
        assertNull(AndUtils.dateFromString("not a date"));
        assertNull(AndUtils.dateFromString(date.toString()));
        assertNull(AndUtils.dateFromString(text + "x"));
        assertNull(AndUtils.dateFromString("2024-13-06T04:40:00.123Z"));
    }

    @Test
    public void unitsAndIntervalsAsTheScreensShowThem() {
        // 19859 seconds is 5:30:59. Seconds are dropped, not rounded, so it reads 5:30.
        assertEquals("5:30", AndUtils.stringFromTimeInterval(5 * 3600 + 30 * 60 + 59));
        // 3723 seconds is 1 h 2 min 3 s, shown with and without a padded hour.
        assertEquals("01:02:03", AndUtils.stringFromTimeIntervalWithSec(3723));
        assertEquals("1:02:03", AndUtils.stringFromTimeIntervalWithSecNoPad(3723));
        // A pace of 0 gives speed 0 instead of dividing by zero; a pace of 5 gives 60 / 5 = 12.
        assertEquals(0f, AndUtils.speedFromPace(0), 0);
        assertEquals(12f, AndUtils.speedFromPace(5), 0.001);
        assertEquals(0.0, AndUtils.paceFromSpeedInDouble(0), 0);
        // 0x59 read as two decimal digits is 5 × 10 + 9 = 59.
        assertEquals(59, AndUtils.bcdToDec((byte) 0x59));

        // Default settings show kilometres, so 1609 m reads 1.61km. With no settings the miles
        // branch gives 1609 / 1609.344 ≈ 0.9998, shown as 1.00mi.
        Session.getInstance().settings = new Settings();
        assertEquals("1.61km", AppUtils.spannableStringFromDistance(1609, RuntimeEnvironment.getApplication()).toString());
        Session.getInstance().settings = null;
        assertEquals("1.00mi", AppUtils.spannableStringFromDistance(1609, RuntimeEnvironment.getApplication()).toString());
        // Without settings the time is 12-hour, in the zone given: 00:00 UTC is 9:00 AM in Tokyo.
        assertEquals("9:00AM", AppUtils.spannableStringFromDate(new Date(0), TOKYO).toString());
        // Epoch 0 in New York, then at UTC−5, is 19:00 on 31 Dec 1969.
        assertEquals("7:00PM", AppUtils.spannableStringFromDate(new Date(0), NEW_YORK).toString());
    }
}
