/*
 * Filled by SleepManager.getDailySleepInfo; startTime and endTime stay null when no minute has
 * data.
 */
package com.cynerix.goup.model;

import java.util.Date;

/**
 * Sleep totals of one or more nights, in seconds; zero when there is no data.
 */
public class SleepInfo {
    public Date startTime;
    public Date endTime;
    public long sleepTime;
    public long deepSleepTime;
    public long lightSleepTime;
    public long wakeUpTime;
}
