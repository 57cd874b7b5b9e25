/*
 * Callback base class whose onTrackDataSync does nothing unless it is overridden.
 */
package com.cynerix.goup.gps;

public class TrackRecordManagerListener {
	public void onTrackDataSync(boolean result) {
	}
}
