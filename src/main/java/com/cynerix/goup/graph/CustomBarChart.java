/*
 * Extends achartengine's bar chart so that each bar can be coloured on its own, by overriding
 * drawBar.
 */
package com.cynerix.goup.graph;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * A bar chart whose bars take their colours from a list, bar i colour i; bars past the list's
 * end keep their series' colour.
 */
public class CustomBarChart extends BarChart {
	private List<Integer> colors;

	public CustomBarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		super(dataset, renderer, type);
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	@Override
	protected void drawBar(Canvas c, float left, float top, float right, float bottom, int seriesIndex, int barIndex, Paint paint) {
		// With a null list, no bar is recoloured.
		if (colors != null && barIndex < colors.size()) {
			// The shader is cleared because a set shader would paint over the plain colour.
			paint.setShader(null);
			paint.setColor(colors.get(barIndex));
		}
		super.drawBar(c, left, top, right, bottom, seriesIndex, barIndex, paint);
	}
}
