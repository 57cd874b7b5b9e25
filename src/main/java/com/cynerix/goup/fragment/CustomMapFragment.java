package com.cynerix.goup.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.MapFragment;

/**
 * A Google map that tells its listener when it is touched, so a scrolling screen can leave the
 * drag to the map.
 */
public class CustomMapFragment extends MapFragment {

	public interface OnTouchListener {
		void onTouch();
	}

	private OnTouchListener listener;

	public void setListener(OnTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout wrapper = new FrameLayout(inflater.getContext()) {
			@Override
			public boolean dispatchTouchEvent(MotionEvent event) {
				if (listener != null) {
					listener.onTouch();
				}
				return super.dispatchTouchEvent(event);
			}
		};
		wrapper.addView(super.onCreateView(inflater, wrapper, savedInstanceState));
		return wrapper;
	}
}
