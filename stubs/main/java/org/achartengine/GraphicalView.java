// Stands in for achartengine (not served from Maven Central): the view that shows a chart, drawn
// to the view's size, and finds the series point under a screen point.
package org.achartengine;

import org.achartengine.chart.XYChart;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class GraphicalView extends View {
	/** How far from a line point a touch may be and still select it, in dp. */
	private static final float TOUCH_RADIUS_DP = 20;
	private final XYChart chart;

	public GraphicalView(Context context, XYChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		chart.draw(canvas, getWidth(), getHeight());
	}

	/** Redraws the chart from its dataset and renderer as they are now; callable from any thread. */
	public void repaint() {
		postInvalidate();
	}

	/**
	 * The series point under a point in this view's coordinates (a touch's getX/getY): for line
	 * charts the nearest point within 20 dp, for bar charts the bar whose column holds the x;
	 * null when none.
	 */
	public SeriesSelection getCurrentSeriesAndPoint(Point point) {
		// This stub takes the point as an argument, while achartengine's version takes none and
		// uses the view's last touch.
		return chart.getSeriesAndPoint(point, getWidth(), getHeight(),
				TOUCH_RADIUS_DP * getResources().getDisplayMetrics().density);
	}
}
