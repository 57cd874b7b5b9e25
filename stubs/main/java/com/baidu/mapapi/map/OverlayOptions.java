// Stand-in for the Baidu map SDK's OverlayOptions (com.baidu.mapapi), which is not served from
// any registry. What BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
