// Stands in for achartengine (not served from Maven Central): each point as a bar centred on its
// x, from 0 up (or down) to its y. DEFAULT puts the series' bars side by side within a slot;
// STACKED draws them all full width at the same x, each later series over the earlier ones.
package org.achartengine.chart;

import org.achartengine.model.Point;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

public class BarChart extends XYChart {
	/**
	 * There is no HEAP type here, unlike achartengine's BarChart.Type.
	 */
	public enum Type {
		DEFAULT, STACKED
	}

	private final Type type;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		super(dataset, renderer);
		this.type = type;
	}

	/** Points per bar: 1, the bar of (x, y) rising from 0; RangeBarChart reads (x, low), (x, high) pairs. */
	protected int pointsPerBar() {
		return 1;
	}

	/**
	 * Draws one bar. The paint is set up afresh for each bar in the series colour (or its gradient),
	 * so a subclass may recolour a single bar here (clear the shader, set the colour) before calling
	 * super. barIndex counts the series' bars from 0 (the category index of a CategorySeries).
	 */
	protected void drawBar(Canvas canvas, float left, float top, float right, float bottom,
			int seriesIndex, int barIndex, Paint paint) {
		canvas.drawRect(left, top, right, bottom, paint);
	}

	/** Width in pixels of the bars at one x: the renderer's bar width, or one x unit less the spacing. */
	private float slotWidth(RectF plot, double[] range) {
		double unit = plot.width() / span(range[0], range[1]);
		return renderer.getBarWidth() > 0 ? renderer.getBarWidth()
				: (float) (unit / (1 + renderer.getBarSpacing()));
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, RectF plot, double[] range, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, int seriesIndex, int seriesCount) {
		float slot = slotWidth(plot, range);
		float width = type == Type.STACKED ? slot : slot / seriesCount;
		int per = pointsPerBar();
		for (int i = 0; i + per <= series.getItemCount(); i += per) {
			float left = toX(series.getX(i), range, plot) - slot / 2
					+ (type == Type.STACKED ? 0 : seriesIndex * width);
			float base = toY(per == 2 ? series.getY(i) : 0, range, plot);
			float end = toY(series.getY(i + per - 1), range, plot);
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(null);
			paint.setColor(seriesRenderer.getColor());
			float gradientStart = toY(seriesRenderer.getGradientStartValue(), range, plot);
			float gradientStop = toY(seriesRenderer.getGradientStopValue(), range, plot);
			if (seriesRenderer.isGradientEnabled() && gradientStart != gradientStop) {
				paint.setShader(new LinearGradient(0, gradientStart, 0, gradientStop,
						seriesRenderer.getGradientStartColor(), seriesRenderer.getGradientStopColor(),
						Shader.TileMode.CLAMP));
			}
			drawBar(canvas, left, Math.min(base, end), left + Math.max(width, 1), Math.max(base, end),
					seriesIndex, i / per, paint);
		}
	}

	/** A bar is hit anywhere in its slot's column over the plot (or within radius of it); the nearest centre wins. */
	@Override
	protected float hitDistance(Point touch, float x, float y, RectF plot, double[] range, float radius) {
		float half = Math.max(slotWidth(plot, range), (float) (plot.width() / span(range[0], range[1]))) / 2;
		float distance = Math.abs(touch.getX() - x);
		boolean over = touch.getY() >= plot.top - radius && touch.getY() <= plot.bottom + radius;
		return over && distance <= half ? distance : -1;
	}
}
