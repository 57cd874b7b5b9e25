/*
 * An immutable latitude and longitude pair, set once in the constructor and read through getters;
 * PositionUtils returns its converted points in it.
 */
package com.cynerix.goup.util;

/**
 * A point's latitude and longitude.
 */
public class Gps {
	private double wgLat;
	private double wgLon;

	public Gps(double wgLat, double wgLon) {
		this.wgLat = wgLat;
		this.wgLon = wgLon;
	}

	public double getWgLat() {
		return wgLat;
	}

	public double getWgLon() {
		return wgLon;
	}
}
