/*
 * Holds recorded temperature and humidity series with their sample count, interval, and start and
 * end times with time zones.
 */
package com.cynerix.goup.model;

import java.util.ArrayList;
import java.util.Date;

public class TempHumRecord {
    public ArrayList<Integer> temp;
    public ArrayList<Integer> hum;
    public int sampleSize;
    public int interval;
    public Date start;
    public Date end;
    public int startTimeZone;
    public int endTimeZone;

    /**
     * The lists are kept by reference and sampleSize is taken as given; nothing here checks it
     * against the list sizes.
     */
    public TempHumRecord(ArrayList<Integer> temp, ArrayList<Integer> hum, int sampleSize,
                         int interval, Date start, Date end, int startTimeZone, int endTimeZone) {
        this.temp = temp;
        this.hum = hum;
        this.sampleSize = sampleSize;
        this.interval = interval;
        this.start = start;
        this.end = end;
        this.startTimeZone = startTimeZone;
        this.endTimeZone = endTimeZone;
    }
}
