// Stand-in for the Google Maps Polyline (com.google.android.gms.maps): the real maps need the
// Google Play services app. A line drawn on a GoogleMap; remove() takes it off that map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;

public class Polyline {
	private final GoogleMap map;
	private final List<LatLng> points;
	private final float width;
	private final int color;
	private final boolean geodesic;

	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<LatLng>(options.getPoints());
		this.width = options.getWidth();
		this.color = options.getColor();
		this.geodesic = options.isGeodesic();
	}

	public void remove() {
		map.getPolylines().remove(this);
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}

	public boolean isGeodesic() {
		return geodesic;
	}
}
