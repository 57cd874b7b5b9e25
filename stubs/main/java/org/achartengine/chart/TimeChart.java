// Stands in for achartengine (not served from Maven Central): a line chart whose x values are
// epoch milliseconds, its numeric x labels written as dates in the given pattern (short date
// when empty).
package org.achartengine.chart;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class TimeChart extends LineChart {
	private final DateFormat format;

	public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		super(dataset, renderer);
		// Without a pattern this always writes short dates, while achartengine picks a date, time
		// or date-time format by the x span.
		this.format = format == null || format.isEmpty()
				? DateFormat.getDateInstance(DateFormat.SHORT) : new SimpleDateFormat(format);
	}

	@Override
	protected String xLabel(double value) {
		return format.format(new Date((long) value));
	}
}
