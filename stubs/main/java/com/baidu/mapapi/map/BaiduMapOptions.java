// Stand-in for the Baidu map SDK's BaiduMapOptions (com.baidu.mapapi), which is not served from
// any registry. Holds the status a new map opens with; the stand-in map shows no controls or
// gestures, so the switches for those are accepted and have nothing to act on.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus mapStatus;

	public BaiduMapOptions mapStatus(MapStatus mapStatus) {
		this.mapStatus = mapStatus;
		return this;
	}

	/**
	 * Ignored in this stub; the Baidu SDK turns that control or gesture on or off.
	 */
	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions scaleControlEnabled(boolean enabled) {
		return this;
	}
}
