/*
 * Checks that DeviceInfo derives its capabilities from the name, model and firmware version given
 * to its constructor. The name picks the device type, and the type sets the version at which each
 * feature starts. The model decides GPS, track records, text encodings, analog display, usernames
 * and languages. updateGpsWatchValues then sets the function enums and flags from six values read
 * by position.
 */
package com.cynerix.goup.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * Only the name, model and version vary; the address is fixed and the last two strings are
     * empty.
     */
    private static DeviceInfo device(String name, String model, int version) {
        return new DeviceInfo("00:11:22:33:44:55", name, model, version, null, "", "");
    }

    @Test
    public void typeComesFromTheNameAndUnknownNamesAreSmartGear() {
        // Known names map to their types, any other non-empty name gives SMART_GEAR, and an empty
        // or null name gives UNKNOWN.
        assertEquals(DeviceInfo.DeviceType.CRACKER, device("Body sensor", "", 1).getDeviceType());
        assertEquals(DeviceInfo.DeviceType.FIT_GEAR, device("Led watch", "", 1).getDeviceType());
        assertEquals(DeviceInfo.DeviceType.SMART_HRM, device("Smart HRM 2", "", 1).getDeviceType());
        assertEquals(DeviceInfo.DeviceType.SMART_GEAR, device("Other", "", 1).getDeviceType());
        assertEquals(DeviceInfo.DeviceType.UNKNOWN, device("", "", 1).getDeviceType());
        assertEquals(DeviceInfo.DeviceType.UNKNOWN, device(null, null, 1).getDeviceType());
    }

    @Test
    public void versionThresholdsDependOnTheType() {
        // Each pair brackets a threshold. Calibration holds at any version on Smart Gear but
        // starts at 54 on Fit Gear and 43 on Cracker, and canStoreLB starts at 125.
        assertTrue(device("Smart Gear", "", 1).supportCalibration());
        assertFalse(device("Fit Gear", "", 53).supportCalibration());
        assertTrue(device("Fit Gear", "", 54).supportCalibration());
        assertFalse(device("Cracker", "", 42).supportCalibration());
        assertTrue(device("Cracker", "", 43).supportCalibration());
        assertFalse(device("Smart Gear", "", 124).canStoreLB());
        assertTrue(device("Smart Gear", "", 125).canStoreLB());
        // supportInchLB holds for Cracker at 64 but not for Fit Gear even at 999, so it depends on
        // the type and not only the version.
        assertTrue(device("Cracker", "", 64).supportInchLB());
        assertFalse(device("Fit Gear", "", 999).supportInchLB());
        // hasWeatherBug is true up to 154 and false from 155; hasThreeSettingsPackets starts at
        // 125 for that name.
        assertTrue(device("Smart Gear", "", 154).hasWeatherBug());
        assertFalse(device("Smart Gear", "", 155).hasWeatherBug());
        assertFalse(device("SOLEUS GO!", "", 124).hasThreeSettingsPackets());
        assertTrue(device("SOLEUS GO!", "", 125).hasThreeSettingsPackets());
    }

    @Test
    public void modelDecidesGpsTrackRecordsEncodingsAndLanguages() {
        // M14-380D gets GPS, track records and 4 settings packets; M15-176D gets GPS without track
        // records; a null model gets no GPS.
        DeviceInfo gpsWatch = device("Smart Gear", "M14-380D", 1);
        assertTrue(gpsWatch.supportGps());
        assertTrue(gpsWatch.supportTrackRecord());
        assertEquals(4, gpsWatch.getNoOfSettingsPackets());
        assertTrue(device("Smart Gear", "M15-176D", 1).supportGps());
        assertFalse(device("Smart Gear", "M15-176D", 1).supportTrackRecord());
        assertFalse(device("Smart Gear", null, 1).supportGps());

        assertTrue(device("Smart Gear", "M14-690D", 1).supportGB2312());
        // On M14-690D, UTF-8 support starts at version 210.
        assertFalse(device("Smart Gear", "M14-690D", 209).supportUTF8());
        assertTrue(device("Smart Gear", "M14-690D", 210).supportUTF8());
        assertTrue(device("Smart Gear", "M14-728", 1).isAnalog());
        assertTrue(device("Smart Gear", "M14-168", 1).supportUsername());

        // Language lists come from the model: an unlisted model falls back to English alone, and a
        // null model gives an empty list.
        assertEquals(Arrays.asList(Settings.Language.ENGLISH, Settings.Language.GERMAN),
                device("Smart Gear", "M15-266D", 1).getSupportLanguages());
        assertEquals("ML", device("Smart Gear", "M15-266D", 1).getSupportLanguagesType());
        assertEquals(Arrays.asList(Settings.Language.ENGLISH), device("Smart Gear", "X", 1).getSupportLanguages());
        assertTrue(device("Smart Gear", null, 1).getSupportLanguages().isEmpty());
    }

    @Test
    public void functionsAreReadByPositionAndOnlyOneSwitchesAFlagOn() {
        DeviceInfo info = device("Smart Gear", "M14-380D", 1);
        // As the test's name says, only the value 1 switches a flag on, so of the flag values 1,
        // 2, 0 and 1, two flags end up on.
        info.updateGpsWatchValues(5, 2, 1, 2, 0, 1);
        assertEquals(DeviceInfo.HrFunction.HR_Ble, info.hrFunction);
        assertEquals(DeviceInfo.HeightFunction.Height_Pressure, info.heightFunction);
        assertTrue(info.hasAGPS);
        assertFalse(info.hasGps);
        assertTrue(info.hasSpeed);
        // In the second call, the values 6 and -1 give the no-function HR and height values.
        info.updateGpsWatchValues(6, -1, 0, 0, 0, 0);
        assertEquals(DeviceInfo.HrFunction.No_HR_Fuc, info.hrFunction);
        assertEquals(DeviceInfo.HeightFunction.No_Height_Fuc, info.heightFunction);
    }
}
