// Stands in for achartengine (not served from Maven Central): each series as a line through its
// points in the order added, with its fills below the line and its point marks.
package org.achartengine.chart;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public class LineChart extends XYChart {

	public LineChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		super(dataset, renderer);
	}

	@Override
	protected void drawSeries(Canvas canvas, Paint paint, RectF plot, double[] range, XYSeries series,
			SimpleSeriesRenderer seriesRenderer, int seriesIndex, int seriesCount) {
		int n = series.getItemCount();
		if (n == 0) return;
		XYSeriesRenderer r = seriesRenderer instanceof XYSeriesRenderer
				? (XYSeriesRenderer) seriesRenderer : new XYSeriesRenderer();
		Path line = new Path();
		for (int i = 0; i < n; i++) {
			float x = toX(series.getX(i), range, plot);
			float y = toY(series.getY(i), range, plot);
			if (i == 0) line.moveTo(x, y);
			else line.lineTo(x, y);
		}
		// Every fill here runs from the line down to the plot's bottom whatever its type, while
		// achartengine picks the area to fill (above, below or within bounds) from the fill's
		// type.
		for (XYSeriesRenderer.FillOutsideLine fill : r.getFillOutsideLines()) {
			Path area = new Path(line);
			area.lineTo(toX(series.getX(n - 1), range, plot), plot.bottom);
			area.lineTo(toX(series.getX(0), range, plot), plot.bottom);
			area.close();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fill.getColor());
			canvas.drawPath(area, paint);
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(r.getColor());
		paint.setStrokeWidth(r.getLineWidth());
		BasicStroke stroke = r.getStroke();
		if (stroke != null) {
			paint.setStrokeCap(stroke.getCap());
			paint.setStrokeJoin(stroke.getJoin());
			paint.setStrokeMiter(stroke.getMiter());
			if (stroke.getIntervals() != null) {
				paint.setPathEffect(new DashPathEffect(stroke.getIntervals(), stroke.getPhase()));
			}
		}
		canvas.drawPath(line, paint);
		paint.setPathEffect(null);
		// Only CIRCLE marks are drawn here, while achartengine also draws its other point styles,
		// such as SQUARE, TRIANGLE and X.
		if (r.getPointStyle() == PointStyle.CIRCLE) {
			paint.setStyle(r.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < n; i++) {
				canvas.drawCircle(toX(series.getX(i), range, plot), toY(series.getY(i), range, plot),
						renderer.getPointSize(), paint);
			}
		}
	}
}
