// Stand-in for the Bluetooth GPS fitness watch.
package com.cynerix.goup.stub;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.model.NotificationInfo.NotificationType;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * A GPS watch (model M14-380D: GPS and track records) holding days of all-day data and GPS laps
 * with their track points. It keeps what the sync requests send (settings, stride, calorie goal,
 * user name), the exercise times it is told and, decoded, the notices it gets; it forgets its
 * days and laps on clear. Its live workout packets and buttons are pushed when a test says so.
 * Dates are read and written in the phone's time zone.
 */
public class WatchStandIn extends BleDeviceStandIn
{
    public static final String NAME = "Smart Gear";
    /** The watch's buttons (press). */
    public static final int STOP = 0, START = 1, SAVE = 2;

    /** One day: its totals, steps per hour and its sleep, states a minute from sleepStart (minutes from 00:00). */
    public static class Day
    {
        public final Date date;
        public final int steps, metres, calories, activeMinutes;
        public final int[] hours = new int[24];
        public int sleepStart;
        public int[] sleep = {};

        public Day(Date date, int steps, int metres, int calories, int activeMinutes)
        {
            this.date = date;
            this.steps = steps;
            this.metres = metres;
            this.calories = calories;
            this.activeMinutes = activeMinutes;
        }
    }

    /** One track point: speed in km/h, heart rate, position in degrees. */
    public static class Point
    {
        public final double speed, latitude, longitude;
        public final int heartRate;

        public Point(double speed, int heartRate, double latitude, double longitude)
        {
            this.speed = speed;
            this.heartRate = heartRate;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /** One GPS record: its file number, start, length and distance, and its track. */
    public static class Lap
    {
        public final int fileNo, seconds, metres;
        public final Date start;
        public final List<Point> points;

        public Lap(int fileNo, Date start, int seconds, int metres, Point... points)
        {
            this.fileNo = fileNo;
            this.start = start;
            this.seconds = seconds;
            this.metres = metres;
            this.points = Arrays.asList(points);
        }
    }

    public final List<Day> days = new ArrayList<Day>();
    public final List<Lap> laps = new ArrayList<Lap>();
    public int heartRate = 72;
    /** The encoding the watch reads notices in. */
    public Charset charset = Charset.defaultCharset();

    // what it was sent
    public int weight, goalSteps, stride, goalCalories;
    public String userName;
    public boolean monitorOn;
    public Date exerciseStart, exerciseStop, exerciseSave;
    /** Each notice: its NotificationType's name (or END_CALL), then a space and its text when it has one. */
    public final List<String> notices = new ArrayList<String>();
    private ByteArrayOutputStream notice;

    public WatchStandIn()
    {
        super(NAME, "12:34:56:78:9A:BD");
        version = 150;
        model = "M14-380D";
        battery = 76;
        firmwareRevision = "1.5.0";
    }

    /** Pushes a live position and speed (km/h). */
    public void pushPosition(double latitude, double longitude, double speed)
    {
        byte[] p = tail(0xa5);
        coordinate(p, 0, latitude, false);
        coordinate(p, 5, longitude, true);
        big(p, 11, (int) Math.round(speed * 10), 2);
        push(Arrays.asList(p));
    }

    /** Pushes the workout's totals: distance, calories, time, speeds (km/h) and steps. */
    public void pushTotals(int metres, double calories, int seconds, double avgSpeed, double maxSpeed, int steps)
    {
        byte[] p = tail(0xa6);
        big(p, 0, metres * 100, 4);
        big(p, 4, (int) Math.round(calories * 10000), 4);
        time(p, 8, seconds);
        big(p, 11, (int) Math.round(avgSpeed * 10), 2);
        big(p, 13, (int) Math.round(maxSpeed * 10), 2);
        big(p, 15, steps, 3);
        push(Arrays.asList(p));
    }

    /** Pushes the workout's highest and average heart rate and its time in the zone. */
    public void pushHeartRates(int max, int avg, int inZoneSeconds)
    {
        byte[] p = tail(0xa7);
        p[0] = (byte) max;
        p[1] = (byte) avg;
        time(p, 2, inZoneSeconds);
        push(Arrays.asList(p));
    }

    /** Pushes a live heart rate. */
    public void pushHeartRate(int rate)
    {
        byte[] p = tail(0xa8);
        p[1] = (byte) rate;
        push(Arrays.asList(p));
    }

    /** Presses STOP, START or SAVE. */
    public void press(int button)
    {
        byte[] p = packet("", 17, button, 0xc0, 0xbc);
        push(Arrays.asList(p));
    }

    @Override
    protected List<byte[]> answer(byte[] request)
    {
        List<byte[]> reply = new ArrayList<byte[]>();
        if (notice != null || (request[0] > 0 && request[0] <= NotificationType.values().length) || request[0] == BLECommand.END_CALL)
        {
            readNotice(request);
        }
        else if (linkAnswer(request) != null)
        {
            reply.add(linkAnswer(request));
        }
        else if (is(request, BLECommand.Set_Watch_Settings))
        {
            weight = request[12] & 0xff;
            goalSteps = (request[13] & 0xff) << 8 | request[14] & 0xff;
            reply.add(packet("SET", 0));
        }
        else if (is(request, BLECommand.Set_Calibration))
        {
            stride = request[19] & 0xff;
            reply.add(packet("STRIDE", 0));
        }
        else if (is(request, BLECommand.Set_Calories))
        {
            goalCalories = (request[18] & 0xff) << 8 | request[19] & 0xff;
            reply.add(packet("CALORIE", 0));
        }
        else if (is(request, BLECommand.Set_Username))
        {
            userName = new String(request, 5, 15).trim();
            reply.add(packet("NAME", 0));
        }
        else if (is(request, BLECommand.Get_Activity_Data))
        {
            reply.add(packet("LIVE", 0));
        }
        else if (is(request, BLECommand.Start_Exercise))
        {
            exerciseStart = date(request, 8);
            reply.add(packet("EXSTART", 0));
        }
        else if (is(request, BLECommand.Stop_Exercise))
        {
            exerciseStop = date(request, 8);
            reply.add(packet("EXSTOP", 0));
        }
        else if (is(request, BLECommand.Save_Exercise))
        {
            exerciseSave = date(request, 8);
            reply.add(packet("EXSAVE", 0));
            reply.add(packet("", 17, SAVE, 0xc0, 0xbc)); // it saves, as its own button does
        }
        else if (is(request, BLECommand.Heart_Rate_Monitor))
        {
            monitorOn = request[19] == 1;
            reply.add(packet("HRMON", 0));
            byte[] reading = tail(0xa8);
            reading[1] = (byte) heartRate;
            if (monitorOn)
                reply.add(reading);
        }
        else if (is(request, BLECommand.Clear_Data))
        {
            days.clear();
            laps.clear();
            reply.add(packet("CLEAR", 0));
        }
        else if (is(request, BLECommand.Get_All_Daily_Data_Write))
        {
            for (Day day : days)
            {
                allDay(reply, day);
            }
            reply.add(END);
        }
        else if (is(request, BLECommand.GPS_Get_Basic_Write))
        {
            for (Lap lap : laps)
            {
                basic(reply, lap);
            }
            for (int i = 0; i < 5; i++)
            {
                reply.add(END);
            }
        }
        else if ((request[17] & 0xff) == 0xfa && (request[18] & 0xff) == 0xaa && (request[19] & 0xff) == 0xaa)
        {
            // the track of file request[16]
            for (Lap lap : laps)
            {
                for (int i = 0; lap.fileNo == (request[16] & 0xff) && i < lap.points.size(); i++)
                {
                    Point point = lap.points.get(i);
                    byte[] p = new byte[36];
                    big(p, 4, (int) Math.round(point.speed * 50), 2);
                    big(p, 10, point.heartRate * 5, 2);
                    coordinate(p, 15, point.latitude, false);
                    coordinate(p, 20, point.longitude, true);
                    rows(reply, p, 0xfa);
                }
            }
            for (int i = 0; i < 5; i++)
            {
                reply.add(END);
            }
        }
        return reply;
    }

    /** A day's summary packet in ActivityManager's layout, its date as it is in the zone. */
    public static byte[] summary(Date date, TimeZone zone, int steps, int metres, int calories, int activeMinutes)
    {
        Calendar c = Calendar.getInstance(zone);
        c.setTime(date);
        byte[] summary = packet("", 0, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        big(summary, 3, steps, 3);
        big(summary, 6, metres, 3);
        big(summary, 9, calories, 2);
        big(summary, 11, activeMinutes, 2);
        summary[19] = (byte) 0xfa;
        return summary;
    }

    /**
     * The day's summary, its hourly steps eight hours a packet and its sleep 32 minutes a packet,
     * in ActivityManager's layout.
     */
    private static void allDay(List<byte[]> reply, Day day)
    {
        reply.add(summary(day.date, TimeZone.getDefault(), day.steps, day.metres, day.calories, day.activeMinutes));
        for (int h = 0; h < 24; h += 8)
        {
            byte[] p = packet("", 0, h);
            for (int i = 0; i < 8; i++)
            {
                big(p, 1 + 2 * i, day.hours[h + i], 2);
            }
            reply.add(detail(p, 0x02));
        }
        for (int m = 0; m < day.sleep.length; m += 32)
        {
            byte[] p = new byte[20];
            big(p, 0, day.sleepStart + m, 2);
            for (int i = 0; i < 32 && m + i < day.sleep.length; i++)
            {
                p[2 + i / 2] |= (byte) (day.sleep[m + i] << (i % 2 == 0 ? 4 : 0));
            }
            reply.add(detail(p, 0x03));
        }
    }

    private static byte[] detail(byte[] p, int kind)
    {
        p[18] = (byte) kind;
        p[19] = (byte) 0xfa;
        return p;
    }

    /**
     * The lap's first and last lap summaries, in BasicLapRecord's layout.
     */
    private static void basic(List<byte[]> reply, Lap lap)
    {
        byte[] first = new byte[36];
        put(first, 0, lap.start);
        System.arraycopy(String.format("GPS%04d", lap.fileNo).getBytes(), 0, first, 18, 7);
        Calendar end = Calendar.getInstance();
        end.setTime(new Date(lap.start.getTime() + lap.seconds * 1000L));
        first[26] = (byte) end.get(Calendar.MINUTE);
        first[27] = (byte) end.get(Calendar.HOUR_OF_DAY);
        first[34] = (byte) lap.fileNo;
        byte[] last = new byte[36];
        time(last, 0, lap.seconds);
        big(last, 4, lap.metres * 100, 4);
        rows(reply, first, 0xfd);
        rows(reply, last, 0xfd);
    }

    /** 36 bytes as two rows of 20, the first row's last four bytes filler, each ending with the mark. */
    private static void rows(List<byte[]> reply, byte[] p, int mark)
    {
        byte[] even = Arrays.copyOf(Arrays.copyOf(p, 16), 20);
        even[19] = (byte) mark;
        byte[] odd = Arrays.copyOfRange(p, 16, 36);
        odd[19] = (byte) mark;
        reply.add(even);
        reply.add(odd);
    }

    private void readNotice(byte[] packet)
    {
        if (notice == null)
            notice = new ByteArrayOutputStream();
        for (byte b : packet)
        {
            if (b == 0 && notice.size() > 0)
            {
                byte[] all = notice.toByteArray();
                String text = new String(all, 1, all.length - 1, charset);
                String type = all[0] == BLECommand.END_CALL ? "END_CALL" : NotificationType.values()[all[0] - 1].name();
                notices.add(text.isEmpty() ? type : type + " " + text);
                notice = null;
                return;
            }
            notice.write(b);
        }
    }

    private static byte[] tail(int kind)
    {
        return packet("", 18, kind, 0xb0);
    }

    /**
     * Degrees (a hundreds byte first for a longitude), minutes as three packed-decimal bytes
     * (whole, then two pairs of decimals), then the hemisphere's letter.
     */
    private static void coordinate(byte[] p, int at, double value, boolean longitude)
    {
        int degrees = (int) Math.abs(value);
        int minutes = (int) Math.round((Math.abs(value) - degrees) * 600000);
        if (longitude)
            p[at++] = bcd(degrees / 100);
        p[at] = bcd(degrees % 100);
        p[at + 1] = bcd(minutes / 10000);
        p[at + 2] = bcd(minutes / 100 % 100);
        p[at + 3] = bcd(minutes % 100);
        p[at + 4] = (byte) (longitude ? (value < 0 ? 'W' : 'E') : (value < 0 ? 'S' : 'N'));
    }

    private static byte bcd(int value)
    {
        return (byte) (value / 10 << 4 | value % 10);
    }

    private static void big(byte[] p, int at, int value, int bytes)
    {
        for (int i = 0; i < bytes; i++)
        {
            p[at + i] = (byte) (value >> (8 * (bytes - 1 - i)));
        }
    }

    private static void time(byte[] p, int at, int seconds)
    {
        p[at] = (byte) (seconds / 3600);
        p[at + 1] = (byte) (seconds / 60 % 60);
        p[at + 2] = (byte) (seconds % 60);
    }

    private static Date date(byte[] p, int at)
    {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2000 + p[at + 5], p[at + 4] - 1, p[at + 3], p[at + 2], p[at + 1], p[at]);
        return c.getTime();
    }
}
