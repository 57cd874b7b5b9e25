package com.cynerix.goup.fragment;

import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.model.LocationRecord;
import com.cynerix.goup.model.TrackData;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Date;

/**
 * The route of one stored run, drawn as the Baidu map draws it on the Exercise history screen.
 */
public class RunMapFragment extends CustomMapFragment {
	private Polyline polyline;

	/**
	 * Draws the track of run #index of day as one red line (2 to 10000 points) and centres on its
	 * first point; a run without a track clears the line.
	 */
	public void setRunRecord(Date day, int index) {
		GoogleMap map = getMap();
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		TrackData trackData = RunManager.getInstance().getTrackData(day, index);
		if (map == null || trackData == null || trackData.locations == null) {
			return;
		}
		PolylineOptions options = new PolylineOptions().width(10).color(0xAAFF0000).geodesic(true);
		for (LocationRecord location : trackData.locations) {
			options.add(new LatLng(location.getLatitude(), location.getLongitude()));
		}
		if (options.getPoints().size() >= 2 && options.getPoints().size() <= 10000) {
			polyline = map.addPolyline(options);
		}
		if (options.getPoints().size() > 0) {
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(options.getPoints().get(0), 15));
		}
	}
}
