// Stands in for achartengine (not served from Maven Central): the settings of an XY chart: axis
// ranges per scale, labels, margins, colours and the renderer of each series. An axis bound
// never set is NaN; the chart then takes it from the data (see XYChart.range).
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import android.graphics.Color;
import android.graphics.Paint.Align;

public class XYMultipleSeriesRenderer {
	private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private final int scales;
	private final double[] xMin;
	private final double[] xMax;
	private final double[] yMin;
	private final double[] yMax;
	private final Align[] yAxisAlign;
	private final Align[] yLabelsAlign;
	private final int[] yLabelsColor;
	private final int[] gridColor;
	private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
	private final Map<Double, String> yTextLabels = new TreeMap<Double, String>();
	private int[] margins = { 20, 30, 30, 20 };
	private int xLabels = 5;
	private int yLabels = 5;
	private Align xLabelsAlign = Align.CENTER;
	private float yLabelsPadding = 4;
	private String chartTitle = "";
	private String xTitle = "";
	private String yTitle = "";
	private float labelsTextSize = 10;
	private float axisTitleTextSize = 12;
	private float chartTitleTextSize = 15;
	private float legendTextSize = 12;
	private int labelsColor = Color.LTGRAY;
	private int xLabelsColor = Color.LTGRAY;
	private int xAxisColor = Color.LTGRAY;
	private int yAxisColor = Color.LTGRAY;
	private int backgroundColor = Color.BLACK;
	private boolean applyBackgroundColor;
	private int marginsColor = Color.TRANSPARENT;
	private boolean showAxes = true;
	private boolean showLegend = true;
	private boolean showGridX;
	private boolean showGridY;
	private boolean showCustomTextGrid;
	private double barSpacing;
	private float barWidth;
	private float pointSize = 3;
	// Held only: the view draws a still chart and takes no gestures of its own.
	private boolean fitLegend;
	private boolean zoomXEnabled;
	private boolean zoomYEnabled;
	private float zoomRate;
	private boolean zoomButtonsVisible;
	private boolean panXEnabled;
	private boolean panYEnabled;
	private boolean clickEnabled;
	private boolean inScroll;

	public XYMultipleSeriesRenderer() {
		this(1);
	}

	public XYMultipleSeriesRenderer(int scales) {
		this.scales = scales;
		xMin = nan(scales);
		xMax = nan(scales);
		yMin = nan(scales);
		yMax = nan(scales);
		yAxisAlign = new Align[scales];
		yLabelsAlign = new Align[scales];
		Arrays.fill(yAxisAlign, Align.LEFT);
		Arrays.fill(yLabelsAlign, Align.RIGHT);
		yLabelsColor = new int[scales];
		gridColor = new int[scales];
		Arrays.fill(yLabelsColor, Color.LTGRAY);
		Arrays.fill(gridColor, Color.GRAY);
	}

	/**
	 * An unset bound is NaN in this stub, while achartengine stores MathHelper.NULL_VALUE and
	 * reports it through isMinXSet and the like.
	 */
	private static double[] nan(int n) {
		double[] values = new double[n];
		Arrays.fill(values, Double.NaN);
		return values;
	}

	public int getScalesCount() { return scales; }

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) { seriesRenderers.add(renderer); }
	public void addSeriesRenderer(int index, SimpleSeriesRenderer renderer) { seriesRenderers.add(index, renderer); }
	public int getSeriesRendererCount() { return seriesRenderers.size(); }
	public SimpleSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }

	/** {xMin, xMax, yMin, yMax} of scale 0. */
	public void setRange(double[] range) {
		setXAxisMin(range[0]);
		setXAxisMax(range[1]);
		setYAxisMin(range[2]);
		setYAxisMax(range[3]);
	}

	public void setXAxisMin(double min) { setXAxisMin(min, 0); }
	public void setXAxisMin(double min, int scale) { xMin[scale] = min; }
	public double getXAxisMin(int scale) { return xMin[scale]; }
	public void setXAxisMax(double max) { setXAxisMax(max, 0); }
	public void setXAxisMax(double max, int scale) { xMax[scale] = max; }
	public double getXAxisMax() { return getXAxisMax(0); }
	public double getXAxisMax(int scale) { return xMax[scale]; }
	public void setYAxisMin(double min) { setYAxisMin(min, 0); }
	public void setYAxisMin(double min, int scale) { yMin[scale] = min; }
	public double getYAxisMin(int scale) { return yMin[scale]; }
	public void setYAxisMax(double max) { setYAxisMax(max, 0); }
	public void setYAxisMax(double max, int scale) { yMax[scale] = max; }
	public double getYAxisMax(int scale) { return yMax[scale]; }

	/** {top, left, bottom, right}, in pixels. */
	public void setMargins(int[] margins) { this.margins = margins; }
	public int[] getMargins() { return margins; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public int getMarginsColor() { return marginsColor; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public int getBackgroundColor() { return backgroundColor; }
	/** The background colour fills the plot only when this is set. */
	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public boolean isApplyBackgroundColor() { return applyBackgroundColor; }

	/** Number of evenly spaced numeric labels (0: none; text labels show either way). */
	public void setXLabels(int count) { xLabels = count; }
	public int getXLabels() { return xLabels; }
	public void setYLabels(int count) { yLabels = count; }
	public int getYLabels() { return yLabels; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void clearXTextLabels() { xTextLabels.clear(); }
	public Map<Double, String> getXTextLabels() { return xTextLabels; }
	/** A text label on the y axis of scale 0. */
	public void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
	public Map<Double, String> getYTextLabels() { return yTextLabels; }
	public void setXLabelsAlign(Align align) { xLabelsAlign = align; }
	public Align getXLabelsAlign() { return xLabelsAlign; }
	public void setYLabelsAlign(Align align) { setYLabelsAlign(align, 0); }
	/** How the labels of a scale sit against its axis: RIGHT ends them at it, LEFT starts them at it. */
	public void setYLabelsAlign(Align align, int scale) { yLabelsAlign[scale] = align; }
	public Align getYLabelsAlign(int scale) { return yLabelsAlign[scale]; }
	/** LEFT puts the y axis of the scale on the plot's left edge, RIGHT on its right edge. */
	public void setYAxisAlign(Align align, int scale) { yAxisAlign[scale] = align; }
	public Align getYAxisAlign(int scale) { return yAxisAlign[scale]; }
	public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
	public float getYLabelsPadding() { return yLabelsPadding; }

	public void setChartTitle(String title) { chartTitle = title; }
	public String getChartTitle() { return chartTitle; }
	public void setXTitle(String title) { xTitle = title; }
	public String getXTitle() { return xTitle; }
	public void setYTitle(String title) { yTitle = title; }
	public String getYTitle() { return yTitle; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public float getLabelsTextSize() { return labelsTextSize; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public float getAxisTitleTextSize() { return axisTitleTextSize; }
	public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
	public float getChartTitleTextSize() { return chartTitleTextSize; }
	public void setLegendTextSize(float size) { legendTextSize = size; }
	public float getLegendTextSize() { return legendTextSize; }

	/** The colour of the titles and of every label. */
	public void setLabelsColor(int color) {
		labelsColor = color;
		xLabelsColor = color;
		Arrays.fill(yLabelsColor, color);
	}
	public int getLabelsColor() { return labelsColor; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	public int getXLabelsColor() { return xLabelsColor; }
	public void setYLabelsColor(int scale, int color) { yLabelsColor[scale] = color; }
	public int getYLabelsColor(int scale) { return yLabelsColor[scale]; }
	public void setAxesColor(int color) {
		xAxisColor = color;
		yAxisColor = color;
	}
	public void setXAxisColor(int color) { xAxisColor = color; }
	public int getXAxisColor() { return xAxisColor; }
	public void setYAxisColor(int color) { yAxisColor = color; }
	public int getYAxisColor() { return yAxisColor; }
	public void setShowAxes(boolean show) { showAxes = show; }
	public boolean isShowAxes() { return showAxes; }

	public void setShowGrid(boolean show) {
		showGridX = show;
		showGridY = show;
	}
	/** Vertical grid lines at the x labels. */
	public void setShowGridX(boolean show) { showGridX = show; }
	public boolean isShowGridX() { return showGridX; }
	/** Horizontal grid lines at the y labels. */
	public void setShowGridY(boolean show) { showGridY = show; }
	public boolean isShowGridY() { return showGridY; }
	/** Grid lines at the text labels too. */
	public void setShowCustomTextGrid(boolean show) { showCustomTextGrid = show; }
	public boolean isShowCustomTextGrid() { return showCustomTextGrid; }
	public void setGridColor(int color) { Arrays.fill(gridColor, color); }
	public void setGridColor(int color, int scale) { gridColor[scale] = color; }
	public int getGridColor(int scale) { return gridColor[scale]; }

	public void setShowLegend(boolean show) { showLegend = show; }
	public boolean isShowLegend() { return showLegend; }
	public void setFitLegend(boolean fit) { fitLegend = fit; }

	/** Gap between neighbouring bars, as a share of the bar width. */
	public void setBarSpacing(double spacing) { barSpacing = spacing; }
	public double getBarSpacing() { return barSpacing; }
	/** Bar width in pixels; 0 fits the bars to the x range. */
	public void setBarWidth(float width) { barWidth = width; }
	public float getBarWidth() { return barWidth; }
	/** Radius of the CIRCLE point marks. */
	public void setPointSize(float size) { pointSize = size; }
	public float getPointSize() { return pointSize; }

	public void setZoomEnabled(boolean x, boolean y) {
		zoomXEnabled = x;
		zoomYEnabled = y;
	}
	public void setZoomRate(float rate) { zoomRate = rate; }
	public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }
	public void setPanEnabled(boolean x, boolean y) {
		panXEnabled = x;
		panYEnabled = y;
	}
	public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }
	public void setInScroll(boolean inScroll) { this.inScroll = inScroll; }
}
