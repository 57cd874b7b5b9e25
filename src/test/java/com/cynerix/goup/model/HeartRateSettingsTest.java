/*
 * Checks the 20-byte zone packet that HeartRateSettings builds for BLE, and its accessors for the
 * selected zone.
 */
package com.cynerix.goup.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeartRateSettingsTest {

    @Test
    public void toBleSendsZoneOneMaxBeforeMinAndEnablesOnlyAnOtherZone() {
        HeartRateSettings settings = new HeartRateSettings(100, 140, 140, 160, 160, 180, 0);
        byte[] packet = settings.toBle();
        assertEquals(20, packet.length);
        // After the tag SHRZ comes zone one's max of 140 and then its min of 100. Byte 10 stays 0
        // while index 0 is selected.
        assertArrayEquals(new byte[] {'S', 'H', 'R', 'Z', (byte) 140, 100, 0, 0, 0, 0, 0},
                java.util.Arrays.copyOf(packet, 11));

        settings.selectedZoneIndex = 2;
        // Selecting index 2 must set byte 10 to 3 and the current limits to 160–180. Index 3 has
        // no zone and reads 0.
        assertEquals(3, settings.toBle()[10]);
        assertEquals(180, settings.getCurrentMax());
        assertEquals(160, settings.getCurrentMin());
        assertEquals(0, settings.getMaxAtIndex(3));
    }
}
