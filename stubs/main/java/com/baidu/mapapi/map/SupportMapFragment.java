// Stand-in for the Baidu map SDK's SupportMapFragment (com.baidu.mapapi), which is not served from
// any registry. A support-library fragment showing a plain view; its BaiduMap exists from
// newInstance on, opened with the options' status.
package com.baidu.mapapi.map;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private BaiduMap baiduMap = new BaiduMap(null);

	public static SupportMapFragment newInstance(BaiduMapOptions options) {
		SupportMapFragment fragment = new SupportMapFragment();
		fragment.baiduMap = new BaiduMap(options.mapStatus);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only a plain coloured view is shown, with no map drawn, unlike the Baidu SDK's fragment,
		// which renders the map itself.
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD4));
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				baiduMap.touch(event);
				return true;
			}
		});
		return view;
	}

	public BaiduMap getBaiduMap() {
		return baiduMap;
	}
}
