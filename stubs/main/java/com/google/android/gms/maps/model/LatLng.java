// Stand-in for the Google Maps LatLng (com.google.android.gms.maps): the real maps need the
// Google Play services app, which these hosts lack. A plain latitude/longitude pair.
package com.google.android.gms.maps.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Stored as given, while the Google Maps LatLng clamps latitude and wraps longitude.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
