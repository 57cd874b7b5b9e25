package com.cynerix.goup.fragment;

import android.os.Handler;

import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.LocationRecord;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * The live workout's route: while shown, every 500 ms it redraws WorkoutManager's track as one
 * red line and centres on the track's first point once per track.
 */
public class WorkoutMapFragment extends CustomMapFragment {
	private final Handler handler = new Handler();
	private Polyline polyline;
	private LocationRecord centredOn;

	private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			updateTrack();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		handler.post(updateRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(updateRunnable);
	}

	private void updateTrack() {
		GoogleMap map = getMap();
		List<LocationRecord> records = WorkoutManager.getInstance().locationRecords;
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		// A line needs two points; above 10000 nothing is drawn, as on the Baidu map.
		if (map == null || records == null || records.size() < 2 || records.size() > 10000) {
			return;
		}
		PolylineOptions options = new PolylineOptions().width(10).color(0xAAFF0000).geodesic(true);
		for (LocationRecord record : records) {
			options.add(new LatLng(record.getLatitude(), record.getLongitude()));
		}
		polyline = map.addPolyline(options);
		if (centredOn != records.get(0)) {
			centredOn = records.get(0);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(options.getPoints().get(0), 15));
		}
	}
}
