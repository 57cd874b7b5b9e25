// Stand-in for the Baidu map SDK's LatLng (com.baidu.mapapi), which is not served from any
// registry. A plain latitude/longitude pair.
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
