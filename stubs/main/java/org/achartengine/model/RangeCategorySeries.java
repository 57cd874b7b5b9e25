// Stands in for achartengine (not served from Maven Central): a list of (min, max) category
// ranges, one range bar each.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Not a CategorySeries in this stub, unlike achartengine's, which extends it.
 */
public class RangeCategorySeries {
	private final String title;
	private final List<double[]> ranges = new ArrayList<double[]>();

	public RangeCategorySeries(String title) {
		this.title = title;
	}

	public void add(double min, double max) {
		ranges.add(new double[] { min, max });
	}

	/** Two points per range, (i, min) then (i, max), at x = 1..n; RangeBarChart reads them in pairs. */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(title);
		for (int i = 0; i < ranges.size(); i++) {
			series.add(i + 1, ranges.get(i)[0]);
			series.add(i + 1, ranges.get(i)[1]);
		}
		return series;
	}
}
