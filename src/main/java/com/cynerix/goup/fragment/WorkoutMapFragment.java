/*
 * Polls WorkoutManager's location list on a Handler loop that runs only between onResume and
 * onPause, redrawing the track each time.
 */
package com.cynerix.goup.fragment;

import android.os.Handler;

import com.cynerix.goup.manager.WorkoutManager;

/**
 * The live workout's route: while shown, every 500 ms it redraws WorkoutManager's track as one
 * red line and centres on the track's first point once per track.
 */
public class WorkoutMapFragment extends CustomMapFragment {
	/**
	 * Bound to the looper of the thread that constructs the fragment, which is where the runnable
	 * runs.
	 */
	private final Handler handler = new Handler();

	private final Runnable updateRunnable = new Runnable() {
		@Override
		public void run() {
			// Not forcing the centre leaves the camera where the user moved it until the list's
			// first record changes.
			drawTrack(WorkoutManager.getInstance().locationRecords, false);
			// The runnable reschedules itself; removeCallbacks in onPause is the only thing that
			// stops the loop.
			handler.postDelayed(this, 500);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		handler.post(updateRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(updateRunnable);
	}
}
