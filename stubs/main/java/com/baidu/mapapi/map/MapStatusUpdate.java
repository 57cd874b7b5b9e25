// Stand-in for the Baidu map SDK's MapStatusUpdate (com.baidu.mapapi), which is not served from
// any registry. A change of the map's centre, applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng target;

	MapStatusUpdate(LatLng target) {
		this.target = target;
	}
}
