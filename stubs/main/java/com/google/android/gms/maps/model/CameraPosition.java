// Stand-in for the Google Maps CameraPosition (com.google.android.gms.maps): the real maps need
// the Google Play services app. Where the camera of a GoogleMap looks and how near.
package com.google.android.gms.maps.model;

public class CameraPosition {
	public final LatLng target;
	/**
	 * No bearing or tilt is kept, unlike the Google Maps CameraPosition.
	 */
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
