/*
 * A position whose latitude and longitude are fixed at construction and read only through getters.
 * date is a public field that the first constructor leaves null.
 */
package com.cynerix.goup.model;

import android.location.Location;

import java.util.Date;

/**
 * One position of a track and when it was taken (null when not known).
 */
public class LocationRecord {
    private double latitude;
    private double longitude;
    public Date date;

    public LocationRecord(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Only the two coordinates are taken from the Location, so data such as altitude is not kept.
     */
    public LocationRecord(Location location, Date date) {
        this(location.getLatitude(), location.getLongitude());
        this.date = date;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
