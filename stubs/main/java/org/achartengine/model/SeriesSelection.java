// Stands in for achartengine (not served from Maven Central): the series point a screen point
// selects (GraphicalView.getCurrentSeriesAndPoint).
package org.achartengine.model;

public class SeriesSelection {
	/**
	 * Only the point index here, while achartengine's also carries the series index and the x and
	 * y values.
	 */
	private final int pointIndex;

	public SeriesSelection(int pointIndex) {
		this.pointIndex = pointIndex;
	}

	public int getPointIndex() {
		return pointIndex;
	}
}
