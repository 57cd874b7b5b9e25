/*
 * Holds one exercise session's summary, set either field by field or decoded from two device
 * packets: the first and the last basic lap. The byte constructor takes the start and end times,
 * file number, speeds, average heart rate and file name from the first lap. It takes distance,
 * zone time, exercise time, calories and maximum heart rate from the last lap. Both dates use the
 * app time zone from Session, and DeviceInfoManager decides whether distance and speeds are kept.
 */
package com.cynerix.goup.model;

import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public class BasicLapRecord {

    public static final String TAG = "BasicLapRecord";
    public boolean downloaded = false;
    /**
     * Stays -1 unless the full constructor supplies a user, because the packet constructor never
     * sets it; recordID likewise stays 0 there.
     */
    private int userID = -1;
    private int recordID;
    private int fileNo;
    private Date startDateTime;
    private Date endDateTime;
    private long exerciseTime;
    private long inZoneTime;
    private int calBurned;
    private int distanceInM; // in M
    public double avgSpeed;
    public double maxSpeed;
    public int avgHr;
    public int maxHr;
    private String deviceID;
    private String fileName;

    public BasicLapRecord() {

    }

    /**
     * Copies every argument as given with no checks; recordID and userID are set only in this
     * form.
     */
    public BasicLapRecord(int recordID, int fileNo,
            Date startDate, Date endTime,
            long exerciseTime,
            long inZoneTime,
            int calBurned,
            int distanceInM,
            double avgSpeed, double maxSpeed,
            int avgHr, int maxHr,
            String deviceID,
            int userID,
            boolean downloaded,
            String fileName) {
        this.recordID = recordID;
        this.fileNo = fileNo;
        this.startDateTime = startDate;
        this.endDateTime = endTime;
        this.exerciseTime = exerciseTime;
        this.inZoneTime = inZoneTime;
        this.calBurned = calBurned;
        this.distanceInM = distanceInM;
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.avgHr = avgHr;
        this.maxHr = maxHr;
        this.deviceID = deviceID;
        this.userID = userID;
        this.downloaded = downloaded;
        this.fileName = fileName;
    }

    /**
     * Needs at least 35 bytes in basicLapList and 27 in lastLapList, or an index throws
     * ArrayIndexOutOfBoundsException; a null element makes ArrayUtils.toPrimitive throw
     * NullPointerException.
     */
    public BasicLapRecord(List<Byte> basicLapList, List<Byte> lastLapList,
            String deviceID) {
        this.deviceID = deviceID;
        Byte[] basicLapAry = basicLapList
                .toArray(new Byte[basicLapList.size()]);
        Byte[] lastLapAry = lastLapList.toArray(new Byte[lastLapList.size()]);
        byte[] basicLap = ArrayUtils.toPrimitive(basicLapAry);
        byte[] lastLap = ArrayUtils.toPrimitive(lastLapAry);
        // first basic lap
        int sec = (basicLap[0] & 0xff);
        int min = (basicLap[1] & 0xff);
        int hour = (basicLap[2] & 0xff);
        int day = (basicLap[3] & 0xff);
        int month = (basicLap[4] & 0xff);
        // The year is one unsigned byte added to 2000, so it can only fall between 2000 and 2255.
        int year = 2000 + (basicLap[5] & 0xff);
        this.startDateTime = AndUtils.getDateByInt(year, month, day, hour, min,
                sec, Session.getInstance().appTimeZone);
        DLog.e(TAG, "year" + year);
        DLog.e(TAG, "startDate" + this.startDateTime);
        // last basic lap
        int distInCm = ((lastLap[4] & 0xff) << 24)
                | ((lastLap[5] & 0xff) << 16)
                | ((lastLap[6] & 0xff) << 8) | (lastLap[7] & 0xff);
        // Bytes 4 to 7 of the last lap form a big-endian 32-bit count in centimetres, and integer
        // division drops the remainder, so 12345 cm gives 123 m.
        this.distanceInM = distInCm / 100;
        int hrHour = (lastLap[24] & 0xff);
        int hrMin = (lastLap[25] & 0xff);
        int hrSec = (lastLap[26] & 0xff);
        // Hour, minute and second from bytes 24 to 26 become seconds: 1, 2, 3 gives 3600 + 120 + 3
        // = 3723.
        this.inZoneTime = hrMin * 60 + hrSec + hrHour*60*60;
        // first basic lap again
        this.fileNo = basicLap[34] & 0x3f;
        int maxSpeedInt = ((basicLap[8] & 0xff) << 8) | (basicLap[9] & 0xff);
        int avgSpeedInt = ((basicLap[10] & 0xff) << 8) | (basicLap[11] & 0xff);
        // Each speed is a big-endian 16-bit value in tenths: bytes 0x01 0x2C read 300 and give
        // 30.0.
        this.maxSpeed = maxSpeedInt / 10.0;
        this.avgSpeed = avgSpeedInt / 10.0;
        // The maximum heart rate comes from the last lap but the average from the first.
        this.maxHr = lastLap[22] & 0xff;
        this.avgHr = basicLap[25] & 0xff;
        int endMin = (basicLap[26] & 0xff);
        int endHour = (basicLap[27] & 0xff);
        // The end time reuses the start's year, month and day, or the next day when it comes
        // before the start (a session past midnight). Only hour and minute come from the packet,
        // and seconds are zero.
        this.endDateTime = AndUtils.getDateByInt(year, month, day, endHour,
                endMin, 0, Session.getInstance().appTimeZone);
        // For a start of 23:50 and an end of 00:10, 10 < 1430, so a day is added; equal times stay
        // on the same day.
        if (endHour * 60 + endMin < hour * 60 + min)
            this.endDateTime = AndUtils.getDateOffsetDay(this.endDateTime, 1, Session.getInstance().appTimeZone);
        // last basic lap again
        int exeHr = (lastLap[0] & 0xff);
        int exeMin = (lastLap[1] & 0xff);
        int exeSec = (lastLap[2] & 0xff);
        this.exerciseTime = exeHr * 60 * 60 + exeMin * 60 + exeSec;
        int calBurnedInt = ((lastLap[8] & 0xff) << 24)
                | ((lastLap[9] & 0xff) << 16)
                | ((lastLap[10] & 0xff) << 8) | (lastLap[11] & 0xff);
        // Bytes 8 to 11 form a big-endian 32-bit value that is divided by 10000 and truncated, so
        // 123456 gives 12.
        this.calBurned = (int) (calBurnedInt / 10.0 / 1000.0);

        // The name is bytes 18 to 24 of the first lap; trim strips spaces and NUL padding at both
        // ends, and if the charset lookup fails the name stays empty.
        byte[] fileNameData = new byte[7];
        for (int i = 18; i < 25; i++) {
            fileNameData[i - 18] = basicLap[i];
        }
        String fileName = "";
        try {
            fileName = new String(fileNameData, "ASCII");
            fileName = fileName.trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.fileName = fileName;
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(deviceID);
        // An unknown device (null) keeps the decoded values; these assignments write the fields,
        // so the log lines below already show the zeros.
        if(deviceInfo != null && !deviceInfo.hasSpeed){
            distanceInM = 0;
            avgSpeed = 0;
            maxSpeed = 0;
        }
        DLog.e(TAG, "file name:" + this.fileName);
        DLog.e(TAG, "file no:" + this.fileNo);
        DLog.e(TAG, "start time:" + this.startDateTime);
        DLog.e(TAG, "end time:" + this.endDateTime);
        DLog.e(TAG, "dist:" + this.distanceInM);
        DLog.e(TAG, "zone time:" + AndUtils.stringFromTimeIntervalWithSec(this.inZoneTime)+" "+this.inZoneTime);
        DLog.e(TAG, "exe time:" + AndUtils.stringFromTimeIntervalWithSec(this.exerciseTime)+" "+this.exerciseTime);
        DLog.e(TAG, "avg speed:" + this.avgSpeed + ", max speed:"
                + this.maxSpeed);
        DLog.e(TAG, "avg hr:" + this.avgHr + ", max hr:" + this.maxHr);
        DLog.e(TAG, "cal burned:" + this.calBurned);
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public String getDeviceID() {
        return this.deviceID;
    }

    public int getFileID() {
        return this.fileNo;
    }

    public int getCaloriesBurned() {
        return this.calBurned;
    }

    public long getInZoneTime() {
        return inZoneTime;
    }

    public long getExerciseTime() {
        return exerciseTime;
    }

    public int getDistance() {
        return distanceInM;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public int getUserID() {
        return this.userID;
    }

    public String getFileName() {
        return this.fileName;
    }
}
