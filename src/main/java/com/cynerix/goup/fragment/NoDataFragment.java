/*
 * Builds a centred "no data" text view in code, with no layout file and coloured from the app's
 * resources, to stand where a graph or map would be.
 */
package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynerix.smarttemperature.R;

/**
 * Says there is no data, in place of a map or graph that has nothing to show.
 */
public class NoDataFragment extends BaseV4Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView textView = new TextView(getActivity());
		textView.setText(R.string.no_data);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(getResources().getColor(R.color.dash_caption));
		textView.setBackgroundColor(getResources().getColor(R.color.dash_card));
		// Stored in view so the inherited findViewById works on it.
		view = textView;
		return view;
	}
}
