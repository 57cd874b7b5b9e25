// Stand-in for the Google Maps Polyline (com.google.android.gms.maps): the real maps need the
// Google Play services app. A line drawn on a GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;

public class Polyline {
	private final GoogleMap map;
	private final List<LatLng> points;
	private final int color;

	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.color = options.getColor();
	}

	public void remove() {
		map.getPolylines().remove(this);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}
}
