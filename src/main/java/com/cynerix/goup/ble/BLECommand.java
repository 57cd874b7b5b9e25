/*
 * Builds the byte arrays written to the devices. Every request starts as a shared 20-byte
 * template, and the with methods and the builders clone it before filling in values, so the
 * constants stay unchanged. Values go in the last bytes, dates at a fixed offset and texts from
 * byte 5. Notices are split into as many 20-byte packets as they need. Dates are converted in the
 * session's app time zone.
 */
package com.cynerix.goup.ble;

import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.TempHumSettings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The requests written to a device. Each is 20 bytes: an ASCII mnemonic, then zeros, with the
 * value of a request that takes one in the last byte. The replies to the link, unlink and battery
 * requests, and to the watch's requests below but the GPS and all-day ones, start with the
 * request's mnemonic. A watch request carrying a date, a text or several values has a zero after
 * its mnemonic. Its dates are second, minute, hour, day, month, year - 2000 in the app's time
 * zone, as the watch's laps give them.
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
    /** The settings and the user (see watchSettings). */
    public static final byte[] Set_Watch_Settings = request("SET", 0);
    /** The running stride (cm) in the last byte. */
    public static final byte[] Set_Calibration = request("STRIDE", 0);
    /** The daily calorie goal in bytes 18-19 (withValue). */
    public static final byte[] Set_Calories = request("CALORIE", 0);
    /** The user's name from byte 5, at most 15 bytes in the default encoding. */
    public static final byte[] Set_Username = request("NAME", 0);
    /** Asks for the live workout packets (GPSRealTimeHandler's). */
    public static final byte[] Get_Activity_Data = request("LIVE", 0);
    /** The exercise's start (to start or save it) or end (to stop it) from byte 8 (withDate). */
    public static final byte[] Start_Exercise = request("EXSTART", 0);
    public static final byte[] Stop_Exercise = request("EXSTOP", 0);
    public static final byte[] Save_Exercise = request("EXSAVE", 0);
    /**
     * 1 in the last byte turns the heart-rate monitor on, 0 off. While it is on, each reading is
     * pushed as [0] 0, [1] the rate, ending HEART_RATE.
     */
    public static final byte[] Heart_Rate_Monitor = request("HRMON", 0);
    public static final String HEART_RATE = " a8 b0 ";
    /** Erases the records the watch holds. */
    public static final byte[] Clear_Data = request("CLEAR", 0);
    /**
     * A notice (a call, a message, an e-mail, an app's notification) is a type byte, the text in
     * the encoding its method names (a message is its sender, a newline, its body), then a zero,
     * written in 20-byte packets, the last padded with zeros; nothing answers them. The type is
     * the NotificationInfo.NotificationType's ordinal + 1 (call 1, SMS 2, e-mail 3, then the apps),
     * or END_CALL when a call ends.
     */
    public static final int END_CALL = 0x7f;

    // every device
    /** Reply: "LINK", the version in bytes 4-5 (big-endian), the model in ASCII from byte 6. */
    public static final byte[] Make_Data_Link = request("LINK", 0);
    /** Reply: "UNLINK". */
    public static final byte[] Close_Data_Link = request("UNLINK", 0);
    /** Reply: "BATTERY" with the level (percent) in the last byte. */
    public static final byte[] Get_Battery_Level = request("BATTERY", 0);

    /**
     * Places the ASCII mnemonic at offset at in a zeroed 20-byte array, so every byte not written
     * stays 0; for example, "LINK" at 0 fills bytes 0-3. A mnemonic running past byte 19 would
     * throw.
     */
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
        // Same as withValue(request, value, 1): only the low 8 bits of value are kept.
        return withValue(request, value, 1);
    }

    /**
     * A copy of the request with the value big-endian in its last bytes.
     */
    public static byte[] withValue(byte[] request, int value, int bytes)
    {
        byte[] b = request.clone();
        for (int i = 0; i < bytes; i++)
        {
            // Byte 19 gets the lowest 8 bits, byte 18 the next 8, and so on. For example, 1500
            // over 2 bytes gives b[18] 5 and b[19] 220 (5 × 256 + 220 = 1500). Bits above the
            // given byte count are dropped.
            b[19 - i] = (byte) (value >> (8 * i));
        }
        return b;
    }

    /**
     * A copy of the request with the date from byte 8.
     */
    public static byte[] withDate(byte[] request, Date date)
    {
        byte[] b = request.clone();
        // The exercise mnemonics end by byte 6, so byte 7 stays zero and the six date bytes fill
        // bytes 8-13.
        put(b, 8, date);
        return b;
    }

    public static byte[] withText(byte[] request, byte[] text)
    {
        byte[] b = request.clone();
        // Text past 15 bytes is dropped, and shorter text leaves the rest of bytes 5-19 zero.
        // "NAME" ends at byte 3, so byte 4 stays zero.
        System.arraycopy(text, 0, b, 5, Math.min(text.length, 15));
        return b;
    }

    /**
     * The watch's settings: [4..9] the phone's time, [10] time format (0 12 h, 1 24 h), [11]
     * distance unit (0 mile, 1 km), [12] the user's weight (kg), [13..14] the daily step goal.
     */
    public static byte[] watchSettings(Settings settings, User user)
    {
        byte[] b = Set_Watch_Settings.clone();
        put(b, 4, new Date());
        // The enums' ordinals are the codes the watch reads, so their order must stay 12 h then 24
        // h, and mile then km.
        b[10] = (byte) settings.timeFormat.ordinal();
        b[11] = (byte) settings.distanceUnit.ordinal();
        // Rounded to whole kilograms into one unsigned byte, which holds 0-255; for example, 70.4
        // becomes 70.
        b[12] = (byte) Math.round(user.weight);
        // Big-endian across two bytes: 10000 steps is 0x27, 0x10 (39 × 256 + 16).
        b[13] = (byte) (settings.goalSteps >> 8);
        b[14] = (byte) settings.goalSteps;
        return b;
    }

    /**
     * The packets of one notice (see END_CALL).
     */
    public static List<byte[]> notice(int type, byte[] text)
    {
        // Makes room for the type byte, the text and its closing zero, rounded up to a whole
        // packet. 18 bytes of text need 20 bytes (one packet); 19 need 21, so 40 (two packets).
        // Empty text still makes one packet. The array starts zeroed, so the closing zero and the
        // padding need no writes.
        byte[] all = new byte[(text.length + 2 + 19) / 20 * 20];
        all[0] = (byte) type;
        System.arraycopy(text, 0, all, 1, text.length);
        List<byte[]> packets = new ArrayList<byte[]>();
        for (int i = 0; i < all.length; i += 20)
        {
            packets.add(Arrays.copyOfRange(all, i, i + 20));
        }
        return packets;
    }

    private static void put(byte[] b, int at, Date date)
    {
        int[] t = AndUtils.timeArrayByDate(date, Session.getInstance().appTimeZone);
        for (int i = 0; i < 6; i++)
        {
            // Copies t[5] down to t[1], then t[0] less 2000, which gives the second-first order
            // the class describes; so t[0] must be the full year.
            b[at + i] = (byte) (i < 5 ? t[5 - i] : t[0] - 2000);
        }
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
        // Calendar's MONTH is 0-based, hence the + 1. The interval in seconds is split into
        // seconds, minutes and hours: 3725 gives 5, 2 and 1 (1 h 2 min 5 s).
        int[] values = { c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), settings.timeFormat.ordinal(),
                settings.timezone, settings.interval % 60, settings.interval / 60 % 60, settings.interval / 3600,
                settings.status };
        // The twelve values fill bytes 0-11, ending just before the mnemonic at byte 12; each is
        // cut to its low 8 bits.
        for (int i = 0; i < values.length; i++)
        {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
