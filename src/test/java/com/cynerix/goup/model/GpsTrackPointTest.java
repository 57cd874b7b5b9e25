/*
 * Builds a 36-byte track point by hand and checks how GpsTrackPoint decodes it: speed and heart
 * rate from two-byte fields, latitude and longitude from BCD degrees and minutes, and the sign and
 * validity from the hemisphere letters.
 */
package com.cynerix.goup.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynerix.goup.manager.Session;
import com.cynerix.goup.util.AndUtils;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackPointTest {

    /** A 36-byte point: speed, heart rate, latitude 22°30.1500' and longitude 114°10.3000'. */
    private static byte[] point(char northSouth, char eastWest) {
        byte[] data = new byte[36];
        // Bytes 4 and 5 hold 250, which the test expects to read as speed 5.0. Bytes 10 and 11
        // hold 0x0258, or 600, which it expects to read as heart rate 120.
        data[4] = 0x00;
        data[5] = (byte) 250;
        data[10] = 0x02;
        data[11] = 0x58;
        data[15] = 0x22;
        data[16] = 0x30;
        data[17] = 0x15;
        data[18] = 0x00;
        data[19] = (byte) northSouth;
        data[20] = 0x01;
        data[21] = 0x14;
        data[22] = 0x10;
        data[23] = 0x30;
        data[24] = 0x00;
        data[25] = (byte) eastWest;
        return data;
    }

    @Test
    public void pointIsDecodedFromBcdMinutesAndHemispheres() {
        GpsTrackPoint point = new GpsTrackPoint(point('N', 'E'));
        assertEquals(5.0, point.speed, 1e-9);
        assertEquals(120, point.heartRate);
        // The BCD bytes 22, 30, 15, 00 give 22° 30.1500', so 22 + 30.15 / 60 = 22.5025. The
        // longitude works the same way: 114 + 10.30 / 60 ≈ 114.171667.
        assertEquals(22.5025, point.location.getLatitude(), 1e-4);
        assertEquals(114.171667, point.location.getLongitude(), 1e-4);
        assertTrue(point.valid);
        TimeZone zone = Session.getInstance().appTimeZone;
        // With every other byte left at zero, the test expects pointTime to be the start of today
        // in the session's app zone.
        assertEquals(AndUtils.getNormalizedDate(new Date(), zone), point.pointTime);

        point = new GpsTrackPoint(point('S', 'W'));
        assertEquals(-22.5025, point.location.getLatitude(), 1e-4);
        assertEquals(-114.171667, point.location.getLongitude(), 1e-4);
        assertTrue(point.valid);

        // A letter other than N or S, or other than E or W, must mark the point invalid.
        assertFalse(new GpsTrackPoint(point('X', 'E')).valid);
        assertFalse(new GpsTrackPoint(point('N', 'Q')).valid);
    }
}
