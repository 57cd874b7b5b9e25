/*
 * Shows a static screen whose only behaviour is a select button that asks the listener to open the
 * menu.
 */
package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynerix.smarttemperature.R;

public class RedFragment extends BaseFragment {
	
	private OnClickListener selectButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// A click does nothing when no listener is attached.
			if (listener != null)
				listener.onShowMenu();
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without attaching it to the container; the fragment manager adds
		// the returned view.
		view = inflater.inflate(R.layout.sc_red, container, false);
		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		return view;
	}
}
