// Stand-in for the Baidu map SDK's PolylineOptions (com.baidu.mapapi), which is not served from
// any registry. A line overlay: its points (no drawing here reads its width or colour).
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	/**
	 * Width and colour are dropped here; the Baidu SDK keeps them for drawing.
	 */
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
