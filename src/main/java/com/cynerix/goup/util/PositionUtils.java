/*
 * Converts a GPS point to BD-09 with the Baidu map SDK's CoordinateConverter and returns it as a
 * Gps.
 */
package com.cynerix.goup.util;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

/**
 * Conversions between coordinate systems.
 */
public class PositionUtils {

	/** A GPS (WGS-84) point in Baidu's BD-09 coordinates, as the Baidu map's converter gives it. */
	public static Gps gps84_To_Bd09(double lat, double lon) {
		// from(GPS) names the input system; convert() returns a new LatLng.
		LatLng point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
		return new Gps(point.latitude, point.longitude);
	}
}
