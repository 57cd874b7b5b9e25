// Stands in for achartengine (not served from Maven Central): a bar chart whose bars run from a
// low to a high value (RangeCategorySeries.toXYSeries gives them as point pairs).
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class RangeBarChart extends BarChart {

	public RangeBarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer, type);
	}

	@Override
	protected int pointsPerBar() {
		return 2;
	}
}
