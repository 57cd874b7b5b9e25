/*
 * Inflates the static manual layout and keeps it as view; it sets up no title, menu button or
 * updates of its own.
 */
package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynerix.smarttemperature.R;

/**
 * The user manual's text.
 */
public class UseManualFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.use_manual, container, false);
		return view;
	}
}
