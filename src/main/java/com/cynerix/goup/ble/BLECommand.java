package com.cynerix.goup.ble;

import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.TempHumSettings;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * The requests written to a device. Each is 20 bytes: an ASCII mnemonic, then zeros, with the
 * value of a request that takes one in the last byte. The replies to the link, unlink and battery
 * requests start with the request's mnemonic.
 */
public class BLECommand
{
    // the logger
    public static final byte[] Get_Setting_Write = request("THGETSET", 0);
    /** Bytes 0-11 carry the settings (see tempHumSettings), the mnemonic is in bytes 12-19. */
    public static final byte[] Set_Temp_Hum_Settings = request("THSETSET", 12);
    public static final byte[] Start_Temp_Hum = request("THSTART", 0);
    public static final byte[] Stop_Temp_Hum = request("THSTOP", 0);
    public static final byte[] Delete_Temp_Hum_Data = request("THDELETE", 0);
    public static final byte[] GET_TEMP_HUM_FILE_NUM = request("THTOTAL", 0);
    /** The file number goes in the last byte (withValue). */
    public static final byte[] GET_TEMP_HUM_DATA = request("THDATA", 0);
    public static final byte[] GET_TEMP_HUM_REAL_TIME_DATA = request("THSINGLE", 0);

    // the watch
    public static final byte[] GPS_Get_Basic_Write = request("GPSBASIC", 0);
    public static final byte[] Get_All_Daily_Data_Write = request("ALLDAY", 0);

    // every device
    /** Reply: "LINK", the version in bytes 4-5 (big-endian), the model in ASCII from byte 6. */
    public static final byte[] Make_Data_Link = request("LINK", 0);
    /** Reply: "UNLINK". */
    public static final byte[] Close_Data_Link = request("UNLINK", 0);
    /** Reply: "BATTERY" with the level (percent) in the last byte. */
    public static final byte[] Get_Battery_Level = request("BATTERY", 0);

    private static byte[] request(String mnemonic, int at)
    {
        byte[] b = new byte[20];
        System.arraycopy(mnemonic.getBytes(StandardCharsets.US_ASCII), 0, b, at, mnemonic.length());
        return b;
    }

    /**
     * A copy of the request with the value in its last byte.
     */
    public static byte[] withValue(byte[] request, int value)
    {
        byte[] b = request.clone();
        b[19] = (byte) value;
        return b;
    }

    /**
     * The settings packet, in the layout of the logger's settings reply: year - 2000, month, day,
     * hour, minute, second, time format, time zone code, interval seconds, minutes, hours, status.
     */
    public static byte[] tempHumSettings(TempHumSettings settings)
    {
        byte[] b = Set_Temp_Hum_Settings.clone();
        Calendar c = Calendar.getInstance(Session.getInstance().appTimeZone);
        c.setTime(settings.date);
        int[] values = { c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), settings.timeFormat.ordinal(),
                settings.timezone, settings.interval % 60, settings.interval / 60 % 60, settings.interval / 3600,
                settings.status };
        for (int i = 0; i < values.length; i++)
        {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
