/*
 * Draws a page of one user's stored heart-rate readings as a range-bar chart. onCreateView reads
 * the pageIndex and noOfItems arguments and inflates the layout. setUpGraphView then builds the
 * renderer, a dataset holding one empty series, and the chart view. After that, updateData fetches
 * the page from HeartRateManager and updateGraphView refills the dataset and repaints. The
 * dataset, multiRenderer and lineChart fields are created in setUpGraphView, so it has to run
 * before updateGraphView.
 */
package com.cynerix.goup.fragment.graph;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynerix.goup.fragment.BaseV4Fragment;
import com.cynerix.goup.manager.HeartRateManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.smarttemperature.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.RangeCategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.BasicStroke;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HeartRateBarGraphFragment extends BaseV4Fragment {
	/**
	 * dates and heartRates are parallel lists filled by updateData: entry i of one belongs with
	 * entry i of the other.
	 */
	private List<Date> dates;
	private List<Integer> heartRates;
	/**
	 * Together with noOfItems this selects the page: the fetch starts at pageIndex * noOfItems, so
	 * page 2 of 10 items asks for records 20 to 29.
	 */
	private int pageIndex;
	private int noOfItems;
	
	private int maxRate = 0;
	private int minRate = 0;
	private int maxY = 120;
	private int minY = 30;
	private int maxX = 7;

	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer multiRenderer;
	private RelativeLayout graphContentLayout;
	private GraphicalView lineChart;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// getArguments() must return a Bundle here; a missing key yields 0 for either value.
		pageIndex = getArguments().getInt("pageIndex");
		noOfItems = getArguments().getInt("noOfItems");
		DLog.e(TAG, "pageIndex" + pageIndex);
		DLog.e(TAG, "noOfItems" + noOfItems);

		view = inflater.inflate(R.layout.sc_heart_rate_bar_graph, container, false);

		setUpTextViews();
		setUpGraphView();

		updateData();
		updateGraphView();

		return view;
	}

	private void setUpTextViews() {
		
	}

	protected void setUpGraphView() {
		graphContentLayout = (RelativeLayout) findViewById(R.id.graphContentLayout);
		
		int[] colors = {
				getResources().getColor(R.color.blue),
				Color.YELLOW, Color.GRAY };
		// endDate is today's normalized date in the fragment's time zone; going back six days
		// gives a seven-day span, both ends included.
		Date endDate = AndUtils.getNormalizedDate(new Date(), timeZone);
		Date startDate = AndUtils.getDateOffsetDay(endDate, -6, timeZone);
		DLog.e(TAG, "startDate:" + startDate);
		DLog.e(TAG, "endDate:" + endDate);

		Date[] times = new Date[6];
		for (int i = 0; i < 6; i++) {
			GregorianCalendar gc = new GregorianCalendar(timeZone);
			gc.setTime(startDate);
			gc.add(Calendar.MINUTE, i);
			times[i] = gc.getTime();
		}
		
		multiRenderer = new XYMultipleSeriesRenderer();
		double[] values1 = new double[] { 0.0, 0.0, 0.0, 0.0,0.0, 0.0, 0.0, 0.0, 0.0,0.0, 0.0, 0.0};
		double[] values2 = new double[] { 44.0, 80.0, 65.0, 75.0,80.0, 65.0,77.0, 86.0, 98.0,79.0,51.0, 64.0};
		
		final RangeCategorySeries hrSeries = new RangeCategorySeries("");
		
		// Leaves 40 above the highest rate, e.g. maxRate 130 turns maxY into 170.
		if (maxRate > maxY) {
			maxY = maxRate + 40;
		}

		dataset = new XYMultipleSeriesDataset();
		// The chart gets one empty series at creation; updateGraphView clears it and adds the real
		// one.
		dataset.addSeries(hrSeries.toXYSeries());
		
		XYSeriesRenderer unusedRenderer = new XYSeriesRenderer();
		unusedRenderer.setColor(Color.TRANSPARENT);
		unusedRenderer.setPointStyle(PointStyle.POINT);
		unusedRenderer.setFillPoints(true);
		unusedRenderer.setLineWidth(3);
		unusedRenderer.setDisplayChartValues(false);
		
		multiRenderer.setAxisTitleTextSize(16);
		multiRenderer.setChartTitleTextSize(20);
		multiRenderer.setLabelsTextSize(20);
		multiRenderer.setLegendTextSize(15);
		// Fixed axes: X from 0 to 60 holds bars up to reading index 57 (x = 57 + 3 = 60), and Y
		// from 0 to 110 leaves 10 above the top label.
		multiRenderer.setXAxisMin(0.0);
		multiRenderer.setXAxisMax(6.0*10);
		multiRenderer.setYAxisMin(0.0);
		multiRenderer.setYAxisMax(100.0+10);
		multiRenderer.setAxesColor(Color.GRAY);
		multiRenderer.setLabelsColor(Color.LTGRAY);
		multiRenderer.setBarSpacing(1);
		// Zero automatic labels means only the custom text labels appear: 40, 70 and 100 on Y, and
		// the time labels added in updateGraphView on X.
		multiRenderer.setXLabels(0);
		multiRenderer.setYLabels(0);
		multiRenderer.addYTextLabel(40, "40");
		multiRenderer.addYTextLabel(70, "70");
		multiRenderer.addYTextLabel(100, "100");
		multiRenderer.setMarginsColor(Color.WHITE);
		multiRenderer.setBackgroundColor(Color.TRANSPARENT);
		multiRenderer.setShowCustomTextGrid(true);
		multiRenderer.setPanEnabled(false, false);
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setShowLegend(false);
		multiRenderer.setShowLegend(false);
		
		multiRenderer.setClickEnabled(false);
		
		multiRenderer.setGridColor(Color.GRAY);
		// Margins in top, left, bottom, right order.
		multiRenderer.setMargins(new int[] { 50, 50, 50, 50 });
		multiRenderer.setYLabelsAlign(Paint.Align.LEFT);
		multiRenderer.setYAxisAlign(Paint.Align.RIGHT, 0);
		
		XYSeriesRenderer barRenderer = null;
		int[] barColors = new int[] {Color.CYAN};
		// barColors has one entry, so exactly one renderer is built. That matches the single series
		// placed in the dataset.
		for (int i = 0; i < barColors.length; i++) {
	        barRenderer = new XYSeriesRenderer();
	        barRenderer.setColor(barColors[i]);
	        barRenderer.setGradientEnabled(true);
	        barRenderer.setDisplayChartValues(false);
	        barRenderer.setChartValuesTextSize(12);
	        barRenderer.setChartValuesSpacing(3);
	        
	        // The bar fill blends from the first colour at value 0 to the second at value 70.
	        barRenderer.setGradientStart(0, Color.parseColor("#1b6eff"));
	        barRenderer.setGradientStop(70, Color.parseColor("#40cbff"));
	        float dash = 10;
	        float gap = 10;
	        // Dashed outline: 10 pixels drawn, then 10 skipped.
	        barRenderer.setStroke(new BasicStroke(Paint.Cap.ROUND, Paint.Join.ROUND, dash, new float[] { dash, gap}, dash));
	      }

		// This is the renderer from the last loop pass, and it pairs by position with the
		// dataset's only series.
		multiRenderer.addSeriesRenderer(barRenderer);

		// A range bar is drawn from each category's minimum to its maximum, so with a minimum of 0
		// every bar rises from the axis.
		lineChart = ChartFactory.getRangeBarChartView(context, dataset,
				multiRenderer, BarChart.Type.DEFAULT);
		graphContentLayout.addView(lineChart, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private void updateData() {
		User user = Session.getInstance().user;
		if (user != null) {
			// Both calls take the same offset and count so the two lists line up entry by entry.
			dates = HeartRateManager.getInstance().getDateList(
					pageIndex * noOfItems, noOfItems, user.userID);
			heartRates = HeartRateManager.getInstance().getHrList(
					pageIndex * noOfItems, noOfItems, user.userID);
			// Both lists are reversed together, which keeps dates and rates paired.
			Collections.reverse(dates);
			Collections.reverse(heartRates);
		} else {
			// With no signed-in user, the lists are empty, so updateGraphView adds an empty series
			// and no labels.
			dates = new ArrayList<Date>();
			heartRates = new ArrayList<Integer>();
		}
	}
	
	private void updateGraphView() {
		
		// Removes the placeholder series added during setup.
		dataset.clear();
		
		final RangeCategorySeries hrSeries = new RangeCategorySeries("");

		for (int i = 0; i < heartRates.size(); i++) {
			 int minutes = noOfItems - heartRates.size() + i;
			 int hr = heartRates.get(i);
			// every third reading gets a bar and, under it, a time label; the bar is the third
			// category added, at x = i + 3
			if (i%3==0) {
				// The two zero-height categories act as gaps. Reading 0 fills x = 1 and 2 with
				// nothing and puts its bar at 3; reading 3 puts its bar at 6.
				hrSeries.add(0,0);
				hrSeries.add(0,0);
				hrSeries.add(0, hr);
				// Date.toString() has the form "EEE MMM dd HH:mm:ss zzz yyyy", so characters 11 to
				// 15 are the hour and minute, e.g. "14:05".
				multiRenderer.addXTextLabel(i + 3,dates.get(i).toString().substring(11, 16));
			}
			Log.e("time11111", ""+String.valueOf(dates.get(i)));
		}
		dataset.addSeries(hrSeries.toXYSeries());
		
		// The chart keeps the dataset object, so a repaint is enough to show the new series.
		lineChart.repaint();
	
	}

	/**
	 * Fits the axes to the data. Rates 60 to 90 with noOfItems 7 give X from -0.5 to 6.5 and Y
	 * from 50 to 100. An empty list leaves the range unchanged.
	 */
	private void updateRenderer() {
		if (heartRates.size() > 0) {
			Integer maxValue = Collections.max(heartRates);
			Integer minValue = Collections.min(heartRates);

			float max = maxValue + 10;
			float min = minValue - 10;
			multiRenderer.setRange(new double[] { -0.5, noOfItems -1 + 0.5f,
					min, max });
		}
	}

	private void updateTextViews() {
		
	}
}
