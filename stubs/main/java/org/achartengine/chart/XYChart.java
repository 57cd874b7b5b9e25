// Stands in for achartengine (not served from Maven Central): what every chart shares: it maps
// values onto the plot (the view less the renderer's margins) and draws the background, grid,
// labels, axes, titles and legend around the series its subclass draws.
package org.achartengine.chart;

import java.text.DecimalFormat;
import java.util.Map;

import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;

public abstract class XYChart {
	protected final XYMultipleSeriesDataset dataset;
	protected final XYMultipleSeriesRenderer renderer;
	private final Paint paint = new Paint();

	protected XYChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		this.dataset = dataset;
		this.renderer = renderer;
	}

	/** Draws series i with series renderer i; a series without a renderer is not drawn. */
	protected abstract void drawSeries(Canvas canvas, Paint paint, RectF plot, double[] range,
			XYSeries series, SimpleSeriesRenderer seriesRenderer, int seriesIndex, int seriesCount);

	/**
	 * Distance in pixels from a touch to a point drawn at (x, y), or -1 when the touch is not on it:
	 * here within radius of the point.
	 */
	protected float hitDistance(Point touch, float x, float y, RectF plot, double[] range, float radius) {
		float distance = (float) Math.hypot(touch.getX() - x, touch.getY() - y);
		return distance <= radius ? distance : -1;
	}

	protected String xLabel(double value) {
		return new DecimalFormat("0.##").format(value);
	}

	protected RectF plot(int width, int height) {
		int[] m = renderer.getMargins();
		return new RectF(m[1], m[0], width - m[3], height - m[2]);
	}

	private int drawnSeriesCount() {
		return Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
	}

	/**
	 * {xMin, xMax, yMin, yMax} of a scale: the renderer's bounds; one never set is taken from the
	 * data of the scale's series (0..1 without data). The x axis is shared, so an unset x bound of
	 * another scale is first taken from scale 0.
	 */
	protected double[] range(int scale) {
		double[] range = { renderer.getXAxisMin(scale), renderer.getXAxisMax(scale),
				renderer.getYAxisMin(scale), renderer.getYAxisMax(scale) };
		if (scale > 0) {
			if (Double.isNaN(range[0])) range[0] = renderer.getXAxisMin(0);
			if (Double.isNaN(range[1])) range[1] = renderer.getXAxisMax(0);
		}
		double[] data = { Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; series.getScaleNumber() == scale && i < series.getItemCount(); i++) {
				data[0] = Math.min(data[0], series.getX(i));
				data[1] = Math.max(data[1], series.getX(i));
				data[2] = Math.min(data[2], series.getY(i));
				data[3] = Math.max(data[3], series.getY(i));
			}
		}
		for (int i = 0; i < 4; i++) {
			if (Double.isNaN(range[i])) range[i] = data[0] <= data[1] ? data[i] : i % 2;
		}
		return range;
	}

	protected static float toX(double x, double[] range, RectF plot) {
		return (float) (plot.left + (x - range[0]) * plot.width() / span(range[0], range[1]));
	}

	protected static float toY(double y, double[] range, RectF plot) {
		return (float) (plot.bottom - (y - range[2]) * plot.height() / span(range[2], range[3]));
	}

	protected static double span(double min, double max) {
		return max == min ? 1 : max - min;
	}

	private boolean usesScale(int scale) {
		for (int s = 0; s < drawnSeriesCount(); s++) {
			if (dataset.getSeriesAt(s).getScaleNumber() == scale) return true;
		}
		return scale == 0;
	}

	public void draw(Canvas canvas, int width, int height) {
		RectF plot = plot(width, height);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(renderer.getMarginsColor());
		canvas.drawRect(0, 0, width, height, paint);
		if (renderer.isApplyBackgroundColor()) {
			paint.setColor(renderer.getBackgroundColor());
			canvas.drawRect(plot, paint);
		}
		paint.setTextSize(renderer.getLabelsTextSize());
		double[] range0 = range(0);
		int count = renderer.getXLabels();
		for (int i = 0; i < count; i++) {
			// Labels here split min..max evenly with both ends included, while achartengine rounds
			// its label values to tidy steps and takes the count only as a guide.
			double x = range0[0] + (count == 1 ? 0 : (range0[1] - range0[0]) * i / (count - 1));
			drawXLabel(canvas, plot, toX(x, range0, plot), xLabel(x), renderer.isShowGridX());
		}
		for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
			if (inRange(label.getKey(), range0[0], range0[1])) {
				drawXLabel(canvas, plot, toX(label.getKey(), range0, plot), label.getValue(),
						renderer.isShowGridX() || renderer.isShowCustomTextGrid());
			}
		}
		for (int scale = 0; scale < renderer.getScalesCount(); scale++) {
			if (!usesScale(scale)) continue;
			double[] range = range(scale);
			count = renderer.getYLabels();
			for (int i = 0; i < count; i++) {
				double y = range[2] + (count == 1 ? 0 : (range[3] - range[2]) * i / (count - 1));
				drawYLabel(canvas, plot, scale, toY(y, range, plot), new DecimalFormat("0.##").format(y),
						renderer.isShowGridY());
			}
			for (Map.Entry<Double, String> label : renderer.getYTextLabels().entrySet()) {
				// Text y labels show against scale 0 only in this stub, while achartengine keeps
				// them per scale.
				if (scale == 0 && inRange(label.getKey(), range[2], range[3])) {
					drawYLabel(canvas, plot, scale, toY(label.getKey(), range, plot), label.getValue(),
							renderer.isShowGridY() || renderer.isShowCustomTextGrid());
				}
			}
		}

		canvas.save();
		canvas.clipRect(plot);
		for (int s = 0; s < drawnSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			paint.reset();
			paint.setAntiAlias(true);
			drawSeries(canvas, paint, plot, range(series.getScaleNumber()), series,
					renderer.getSeriesRendererAt(s), s, drawnSeriesCount());
		}
		canvas.restore();

		paint.reset();
		paint.setAntiAlias(true);
		if (renderer.isShowAxes()) {
			paint.setColor(renderer.getXAxisColor());
			canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
			paint.setColor(renderer.getYAxisColor());
			for (int scale = 0; scale < renderer.getScalesCount(); scale++) {
				if (!usesScale(scale)) continue;
				float x = renderer.getYAxisAlign(scale) == Align.RIGHT ? plot.right : plot.left;
				canvas.drawLine(x, plot.top, x, plot.bottom, paint);
			}
		}
		drawTitlesAndLegend(canvas, plot, width, height);
	}

	private static boolean inRange(double value, double min, double max) {
		double slack = Math.abs(max - min) * 1e-6;
		return value >= Math.min(min, max) - slack && value <= Math.max(min, max) + slack;
	}

	/** The label's lines (split at '\n') go below the plot, one under the other. */
	private void drawXLabel(Canvas canvas, RectF plot, float x, String text, boolean grid) {
		if (grid) {
			paint.setColor(renderer.getGridColor(0));
			canvas.drawLine(x, plot.top, x, plot.bottom, paint);
		}
		paint.setColor(renderer.getXLabelsColor());
		paint.setTextAlign(renderer.getXLabelsAlign());
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x, plot.bottom + (i + 1) * paint.getTextSize() + 2, paint);
		}
	}

	private void drawYLabel(Canvas canvas, RectF plot, int scale, float y, String text, boolean grid) {
		if (grid) {
			paint.setColor(renderer.getGridColor(scale));
			canvas.drawLine(plot.left, y, plot.right, y, paint);
		}
		Align align = renderer.getYLabelsAlign(scale);
		float padding = renderer.getYLabelsPadding();
		float x = (renderer.getYAxisAlign(scale) == Align.RIGHT ? plot.right : plot.left)
				+ (align == Align.RIGHT ? -padding : align == Align.LEFT ? padding : 0);
		paint.setColor(renderer.getYLabelsColor(scale));
		paint.setTextAlign(align);
		canvas.drawText(text, x, y + paint.getTextSize() / 3, paint);
	}

	/** Chart title centred at the top, x title centred at the bottom, y title up the left edge; the legend (series titles in their colours) along the top. */
	private void drawTitlesAndLegend(Canvas canvas, RectF plot, int width, int height) {
		paint.setColor(renderer.getLabelsColor());
		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(renderer.getChartTitleTextSize());
		canvas.drawText(renderer.getChartTitle(), width / 2f, paint.getTextSize(), paint);
		paint.setTextSize(renderer.getAxisTitleTextSize());
		canvas.drawText(renderer.getXTitle(), plot.centerX(), height - 2, paint);
		canvas.save();
		canvas.rotate(-90, paint.getTextSize(), plot.centerY());
		canvas.drawText(renderer.getYTitle(), paint.getTextSize(), plot.centerY(), paint);
		canvas.restore();
		if (!renderer.isShowLegend()) return;
		paint.setTextAlign(Align.LEFT);
		paint.setTextSize(renderer.getLegendTextSize());
		float x = plot.left;
		// The legend runs along the top in this stub, while achartengine draws it below the chart
		// with a mark beside each title.
		for (int s = 0; s < drawnSeriesCount(); s++) {
			String title = dataset.getSeriesAt(s).getTitle();
			paint.setColor(renderer.getSeriesRendererAt(s).getColor());
			canvas.drawText(title, x, paint.getTextSize(), paint);
			x += paint.measureText(title + "   ");
		}
	}

	/**
	 * The series point under a screen point of a chart drawn into width x height: of the points
	 * hitDistance accepts, the nearest; null when there is none.
	 */
	public SeriesSelection getSeriesAndPoint(Point touch, int width, int height, float radius) {
		RectF plot = plot(width, height);
		SeriesSelection selection = null;
		float best = Float.MAX_VALUE;
		for (int s = 0; s < drawnSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			double[] range = range(series.getScaleNumber());
			for (int i = 0; i < series.getItemCount(); i++) {
				float distance = hitDistance(touch, toX(series.getX(i), range, plot),
						toY(series.getY(i), range, plot), plot, range, radius);
				// The nearest accepted point wins here, while achartengine tests the clickable
				// areas recorded by its last draw and returns the first one that contains the
				// touch.
				if (distance >= 0 && distance < best) {
					best = distance;
					selection = new SeriesSelection(i);
				}
			}
		}
		return selection;
	}
}
