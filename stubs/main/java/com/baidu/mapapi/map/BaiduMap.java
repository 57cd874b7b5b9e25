// Stand-in for the Baidu map SDK's BaiduMap (com.baidu.mapapi), which is not served from any
// registry. Keeps the overlays added to it and its status, so both can be read back
// (getOverlays, getMapStatus), and passes touches on its view to the touch listener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.view.MotionEvent;

public class BaiduMap {
	public interface OnMapTouchListener {
		void onTouch(MotionEvent event);
	}

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private MapStatus mapStatus;
	private OnMapTouchListener touchListener;

	BaiduMap(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
	}

	public void clear() {
		overlays.clear();
	}

	/**
	 * addOverlay returns nothing in this stub, unlike the Baidu SDK, where it returns the Overlay
	 * it added.
	 */
	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void setMapStatus(MapStatusUpdate update) {
		mapStatus = new MapStatus(update.target, mapStatus == null ? 0 : mapStatus.zoom);
	}

	public void setOnMapTouchListener(OnMapTouchListener listener) {
		touchListener = listener;
	}

	/** Null when the map was opened without a status and has not been moved. */
	public MapStatus getMapStatus() {
		return mapStatus;
	}

	/** The overlays on the map, oldest first; clear() removes them all. */
	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	void touch(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
	}
}
