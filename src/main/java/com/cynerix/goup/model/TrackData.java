/*
 * Groups speed, location and heart-rate series with an interval; the lists start null.
 */
package com.cynerix.goup.model;

import java.util.List;

public class TrackData {
    public List<Double> speeds;
    public List<LocationRecord> locations;
    public List<Integer> heartRates;
    public int interval;
}
