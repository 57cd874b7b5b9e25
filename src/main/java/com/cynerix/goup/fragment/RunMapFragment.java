/*
 * Looks up one stored run's track in RunManager and hands its locations to the shared track
 * drawing.
 */
package com.cynerix.goup.fragment;

import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.model.TrackData;

import java.util.Date;

/**
 * The route of one stored run, drawn as the Baidu map draws it on the Exercise history screen.
 */
public class RunMapFragment extends CustomMapFragment {

	/**
	 * Draws the track of run #index of day as one red line (2 to 10000 points) and centres on its
	 * first point; a run without a track clears the line.
	 */
	public void setRunRecord(Date day, int index) {
		TrackData trackData = RunManager.getInstance().getTrackData(day, index);
		// alwaysCentre is true, so every selection recentres. A missing track passes null, which
		// removes the previous line.
		drawTrack(trackData == null ? null : trackData.locations, true);
	}
}
