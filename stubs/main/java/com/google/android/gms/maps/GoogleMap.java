// Stand-in for the Google Maps GoogleMap (com.google.android.gms.maps): the real maps need the
// Google Play services app. Keeps the lines drawn on it and the camera it was moved to, so both
// can be read back (getPolylines, getCameraPosition).
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public class GoogleMap {
	/**
	 * The lines are kept so getPolylines can read them back, a method the Google Maps GoogleMap
	 * does not have.
	 */
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition cameraPosition;

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.position;
	}

	/** Null until the camera is first moved. */
	public CameraPosition getCameraPosition() {
		// This stub gives null before any move, while the Google Maps GoogleMap always gives the
		// camera's current position.
		return cameraPosition;
	}

	/** The lines on the map, oldest first; Polyline.remove() takes one off. */
	public List<Polyline> getPolylines() {
		return polylines;
	}
}
