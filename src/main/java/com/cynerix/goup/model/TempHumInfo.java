/*
 * Describes a temperature/humidity sampling span: start and end times, their time zones, the
 * interval and how many samples it holds.
 */
package com.cynerix.goup.model;

import java.util.Date;

public class TempHumInfo {
    /**
     * An instance field taken from the runtime class, so a subclass would report its own simple
     * name.
     */
    public final String TAG = this.getClass().getSimpleName();
    public  Date startTime;
    public  Date endTime;
    public  long interval;
    public  int timezone_start;
    public  int timezone_end;
    public  int sampleSize;

    public TempHumInfo(Date startTime, Date endTime, long interval, int timezone_start, int timezone_end, int sampleSize) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.interval = interval;
        this.timezone_start = timezone_start;
        this.timezone_end = timezone_end;
        this.sampleSize = sampleSize;
    }
}
