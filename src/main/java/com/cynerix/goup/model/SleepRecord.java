/*
 * SleepManager builds this from stored pieces and fills the gaps between them with NONE, so index
 * i is minute i after startTime.
 */
package com.cynerix.goup.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One night's sleep state minute by minute from startTime. Each value is a State's ordinal.
 */
public class SleepRecord {
    public enum State { NONE, WAKE_UP, LIGHT_SLEEP, DEEP_SLEEP }

    public Date startTime;
    public List<Integer> values = new ArrayList<Integer>();
}
