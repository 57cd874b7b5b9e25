// Stands in for achartengine (not served from Maven Central): the mark drawn at each point of a
// line (POINT: none beyond the line itself).
package org.achartengine.chart;

/**
 * Only two marks in this stub, unlike achartengine's PointStyle, which also has X, TRIANGLE,
 * SQUARE and DIAMOND.
 */
public enum PointStyle {
	POINT, CIRCLE
}
