// Stands in for achartengine (not served from Maven Central): how one series of a line chart is
// drawn: line width and stroke, point marks and the areas filled below the line.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints;
	private float lineWidth = 1;
	private BasicStroke stroke;
	private final List<FillOutsideLine> fillOutsideLines = new ArrayList<FillOutsideLine>();
	// Held only: the charts draw no value texts.
	private boolean displayChartValues;
	private float chartValuesTextSize;
	private float chartValuesSpacing;

	/** Fills the area between the series line and the bottom of the plot. */
	public static class FillOutsideLine {
		public enum Type {
			/**
			 * Only BOUNDS_ALL in this stub, while achartengine's also has NONE, BOUNDS_BELOW,
			 * BOUNDS_ABOVE, BELOW and ABOVE.
			 */
			BOUNDS_ALL
		}

		private final Type type;
		private int color;

		public FillOutsideLine(Type type) {
			this.type = type;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public PointStyle getPointStyle() {
		return pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public boolean isFillPoints() {
		return fillPoints;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}

	public BasicStroke getStroke() {
		return stroke;
	}

	public void addFillOutsideLine(FillOutsideLine fill) {
		fillOutsideLines.add(fill);
	}

	public List<FillOutsideLine> getFillOutsideLines() {
		return fillOutsideLines;
	}

	public void setDisplayChartValues(boolean display) {
		displayChartValues = display;
	}

	public void setChartValuesTextSize(float size) {
		chartValuesTextSize = size;
	}

	public void setChartValuesSpacing(float spacing) {
		chartValuesSpacing = spacing;
	}
}
