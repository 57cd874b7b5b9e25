/*
 * Plain data holder. maxSpeed is an integer in tenths of km/h, so 12.5 km/h is stored as 125.
 */
package com.cynerix.goup.model;

import java.util.Date;

/**
 * One run, or the totals of the runs of a period.
 */
public class RunInfo {
    public Date startTime;
    public Date endTime;
    public long exerciseTime; // s
    public float pace; // min per km
    public int distance; // m
    public int calories;
    public int steps;
    public int goalDistancePercentage;
    public int goalExercisePercentage;
    public int maxSpeed; // km/h x 10
    public int maxHr;
    public int avgHr;
    public long inZoneTime; // s
}
