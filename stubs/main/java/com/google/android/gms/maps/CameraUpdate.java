// Stand-in for the Google Maps CameraUpdate (com.google.android.gms.maps): the real maps need the
// Google Play services app. A camera move, applied by GoogleMap.moveCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
