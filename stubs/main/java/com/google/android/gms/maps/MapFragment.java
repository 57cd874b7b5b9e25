// Stand-in for the Google Maps MapFragment (com.google.android.gms.maps): the real one needs the
// Google Play services app. A framework fragment showing a plain view; its GoogleMap exists from
// the start and keeps what is drawn on it.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain coloured view, where the Google Maps fragment draws the map.
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD4));
		return view;
	}

	public GoogleMap getMap() {
		return map;
	}
}
