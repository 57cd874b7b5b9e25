// Stand-in for the Baidu map SDK's MapStatusUpdateFactory (com.baidu.mapapi), which is not served
// from any registry. Makes the map status changes the app asks for.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {
	/** Centres the map on latLng, keeping the zoom. */
	public static MapStatusUpdate newLatLng(LatLng latLng) {
		return new MapStatusUpdate(latLng);
	}
}
