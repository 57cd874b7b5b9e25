/*
 * Plain holder in which values has one pace per minute, index 0 being the minute starting at
 * startTime.
 */
package com.cynerix.goup.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A run's minute by minute pace (min per km), from its start.
 */
public class RunRecord {
    public int runId;
    public Date startTime;
    public int steps;
    public List<Float> values = new ArrayList<Float>();
}
