/*
 * Wraps the map view in a frame that reports each touch event to one listener, and draws a single
 * replaceable polyline track. drawTrack keeps the last polyline and the record it last centred on
 * between calls. Repeated calls with a growing list therefore redraw the line without moving the
 * camera.
 */
package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynerix.goup.model.LocationRecord;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

/**
 * A Google map that tells its listener when it is touched, so a scrolling screen can leave the
 * drag to the map.
 */
public class CustomMapFragment extends MapFragment {

	public interface OnTouchListener {
		void onTouch();
	}

	private OnTouchListener listener;
	private Polyline polyline;
	private LocationRecord centredOn;

	public void setListener(OnTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout wrapper = new FrameLayout(inflater.getContext()) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				// Runs for every event of a gesture (down, moves and up) before the map sees it.
				// Returning super's result leaves the map's own handling intact.
				if (listener != null) {
					listener.onTouch();
				}
				return super.dispatchTouchEvent(event);
			}
		};
		wrapper.addView(super.onCreateView(inflater, wrapper, savedInstanceState));
		return wrapper;
	}

	/**
	 * Replaces the line drawn last with records as one red line, drawn for 2 to 10000 points as on
	 * the Baidu map, and centres on the first record at zoom 15: always when it is there, or else
	 * only on a drawn line whose first record is not the one centred on last.
	 */
	protected void drawTrack(List<LocationRecord> records, boolean alwaysCentre) {
		GoogleMap map = getMap();
		// The old line goes first, so a call with null records, empty records or an unready map
		// still clears it.
		if (polyline != null) {
			polyline.remove();
			polyline = null;
		}
		if (map == null || records == null || records.isEmpty()) {
			return;
		}
		PolylineOptions options = new PolylineOptions().width(10).color(0xAAFF0000).geodesic(true);
		for (LocationRecord record : records) {
			options.add(new LatLng(record.getLatitude(), record.getLongitude()));
		}
		// Points are always built, but a single point, or more than 10000, gives no line. One
		// record draws nothing, yet alwaysCentre still centres on it.
		boolean drawn = records.size() >= 2 && records.size() <= 10000;
		if (drawn) {
			polyline = map.addPolyline(options);
		}
		// centredOn is compared by reference. A list growing behind the same first object centres
		// once; a new list starting with another object centres again.
		if (alwaysCentre || drawn && centredOn != records.get(0)) {
			centredOn = records.get(0);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(options.getPoints().get(0), 15));
		}
	}
}
