/*
 * Shows one page of a user's stored heart-rate readings as a line chart, with five text views
 * above showing rates and five below showing dates. onCreateView reads the pageIndex and noOfItems
 * arguments and then runs setUpTextViews, setUpGraphView, updateData, updateGraphView,
 * updateRenderer and updateTextViews in that order. Each later step uses fields set by an earlier
 * one: the view lists, the dataset, multiRenderer, lineChart, and the dates and heartRates lists.
 * The dataset holds three series in a fixed order (gray, white, heart rate), matched by position
 * with three renderers. Only the heart-rate series receives readings.
 */
package com.cynerix.goup.fragment.graph;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.goup.fragment.BaseV4Fragment;
import com.cynerix.goup.manager.HeartRateManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.smarttemperature.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HeartRateGraphFragment extends BaseV4Fragment {
	/**
	 * Five views each, filled from the right by updateTextViews.
	 */
	private List<TextView> topTextViews;
	private List<TextView> bottomTextViews;
	
	/**
	 * Parallel lists from updateData, where index i of dates belongs to index i of heartRates.
	 */
	private List<Date> dates;
	private List<Integer> heartRates;
	private int pageIndex;
	private int noOfItems;
	
	private int maxRate = 0;
	private int minRate = 0;
	/**
	 * Default Y range for the setup chart, from 30 to 120.
	 */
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
		pageIndex = getArguments().getInt("pageIndex");
		noOfItems = getArguments().getInt("noOfItems");
		DLog.e(TAG, "pageIndex" + pageIndex);
		DLog.e(TAG, "noOfItems" + noOfItems);

		view = inflater.inflate(R.layout.sc_heart_rate_graph, container, false);

		setUpTextViews();
		setUpGraphView();

		updateData();
		updateGraphView();
		
		updateRenderer();
		
		updateTextViews();

		return view;
	}

	private void setUpTextViews() {
		topTextViews = new ArrayList<TextView>();
		bottomTextViews = new ArrayList<TextView>();
		topTextViews.add((TextView) findViewById(R.id.topTextView0));
		topTextViews.add((TextView) findViewById(R.id.topTextView1));
		topTextViews.add((TextView) findViewById(R.id.topTextView2));
		topTextViews.add((TextView) findViewById(R.id.topTextView3));
		topTextViews.add((TextView) findViewById(R.id.topTextView4));
		bottomTextViews.add((TextView) findViewById(R.id.bottomTextView0));
		bottomTextViews.add((TextView) findViewById(R.id.bottomTextView1));
		bottomTextViews.add((TextView) findViewById(R.id.bottomTextView2));
		bottomTextViews.add((TextView) findViewById(R.id.bottomTextView3));
		bottomTextViews.add((TextView) findViewById(R.id.bottomTextView4));
	}

	protected void setUpGraphView() {
		graphContentLayout = (RelativeLayout) findViewById(R.id.graphContentLayout);
		
		int[] colors = {
				getResources().getColor(R.color.blue),
				Color.YELLOW, Color.GRAY };
		Date endDate = AndUtils.getNormalizedDate(new Date(), timeZone);
		Date startDate = AndUtils.getDateOffsetDay(endDate, -6, timeZone);
		DLog.e(TAG, "startDate:" + startDate);
		DLog.e(TAG, "endDate:" + endDate);

		// Seven times, one per day starting at startDate, which is six days before today.
		Date[] times = new Date[7];
		for (int i = 0; i < 7; i++) {
			GregorianCalendar gc = new GregorianCalendar(timeZone);
			gc.setTime(startDate);
			gc.add(Calendar.DAY_OF_YEAR, i);
			times[i] = gc.getTime();
		}
		
		
		final TimeSeries hrSeries = new TimeSeries("");
		final TimeSeries graySeries = new TimeSeries("");
		final TimeSeries whiteSeries = new TimeSeries("");
		// random sample values, replaced once updateGraphView runs
		for (int i = 0; i < 7; i++) {
			Random rand = new Random();  
		 // nextInt(110) yields 0 to 109, so each sample rate is between 20 and 129.
		 int rate = rand.nextInt(110)+20;  
			hrSeries.add(times[i], rate);
			// The gray and white series run flat at maxRate and minRate, both 0 unless changed
			// elsewhere.
			graySeries.add(times[i], maxRate);
			whiteSeries.add(times[i], minRate);
		}
		
		if (maxRate > maxY) {
			maxY = maxRate + 40;
		}

		dataset = new XYMultipleSeriesDataset();
		// This order must match the renderer order below, because series and renderers pair by
		// index.
		dataset.addSeries(graySeries);
		dataset.addSeries(whiteSeries);
		dataset.addSeries(hrSeries);

		final XYSeriesRenderer grayRenderer = new XYSeriesRenderer();
		// The gray and white lines are drawn transparent, so only their fills can show.
		grayRenderer.setColor(Color.TRANSPARENT);
		grayRenderer.setPointStyle(PointStyle.POINT);
		grayRenderer.setFillPoints(true);
		grayRenderer.setLineWidth(3);
		grayRenderer.setDisplayChartValues(false);

		final XYSeriesRenderer whiteRenderer = new XYSeriesRenderer();
		whiteRenderer.setColor(Color.TRANSPARENT);
		whiteRenderer.setPointStyle(PointStyle.POINT);
		whiteRenderer.setFillPoints(true);
		whiteRenderer.setLineWidth(5);
		whiteRenderer.setDisplayChartValues(false);

		final XYSeriesRenderer heartRateRenderer = new XYSeriesRenderer();
		heartRateRenderer.setColor(colors[0]);
		heartRateRenderer.setPointStyle(PointStyle.CIRCLE);
		heartRateRenderer.setFillPoints(true);
		heartRateRenderer.setLineWidth(5);
		heartRateRenderer.setDisplayChartValues(false);
		
		XYSeriesRenderer.FillOutsideLine fill0 = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
		fill0.setColor(Color.GRAY);
		grayRenderer.addFillOutsideLine(fill0);

		XYSeriesRenderer.FillOutsideLine fill1 = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
		fill1.setColor(getResources().getColor(R.color.white));
		whiteRenderer.addFillOutsideLine(fill1);

		// Two Y scales, 0 and 1, each placed and labelled separately below.
		multiRenderer = new XYMultipleSeriesRenderer(2);
		// maxX + 1 gives 8 X labels.
		multiRenderer.setXLabels(maxX + 1);

		multiRenderer.setChartTitle("");
		multiRenderer.setXTitle("");
		multiRenderer.setYTitle("");
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setClickEnabled(false);
		multiRenderer.setPanEnabled(false, false);
		multiRenderer.setInScroll(true);

		multiRenderer.setXLabelsAlign(Paint.Align.CENTER);
		multiRenderer.setYAxisAlign(Paint.Align.LEFT, 0);
		multiRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
		multiRenderer.setYAxisAlign(Paint.Align.RIGHT, 1);
		multiRenderer.setYLabelsAlign(Paint.Align.LEFT, 1);
		// Labels on both Y scales are transparent, and so are both axes; only the horizontal grid
		// lines stay visible.
		multiRenderer.setYLabelsColor(0, Color.TRANSPARENT);
		multiRenderer.setYLabelsColor(1, Color.TRANSPARENT);
		multiRenderer.setYAxisColor(Color.TRANSPARENT);
		multiRenderer.setXAxisColor(Color.TRANSPARENT);
		multiRenderer.setGridColor(colors[2], 0);
		multiRenderer.setGridColor(colors[2], 1);
		multiRenderer.setShowGridX(false);
		multiRenderer.setShowGridY(true);
		multiRenderer.setLabelsTextSize(24);
		multiRenderer.setLegendTextSize(22);

		multiRenderer.setMargins(new int[] { 40, 0, 40, 0 });
		multiRenderer.setFitLegend(true);

		// The setup X range runs from startDate to two hours past the end of today, in
		// milliseconds. updateRenderer replaces it whenever there are readings.
		endDate = AndUtils.getDateOffsetMinute(endDate, 60*2, timeZone);
		multiRenderer.setRange(new double[] { startDate.getTime(),
				endDate.getTime(),
				minY, maxY });

		multiRenderer.setShowLegend(false);
		multiRenderer.addSeriesRenderer(grayRenderer);
		multiRenderer.addSeriesRenderer(whiteRenderer);
		multiRenderer.addSeriesRenderer(heartRateRenderer);

		multiRenderer.setApplyBackgroundColor(true);
		multiRenderer.setMarginsColor(getResources().getColor(
				R.color.smart_life_light_blue));
		multiRenderer.setBackgroundColor(getResources().getColor(
				R.color.smart_life_light_blue));

		multiRenderer.setPointSize(8);

		// A time chart formats X values as dates. After updateGraphView, X holds slot numbers
		// instead.
		lineChart = ChartFactory.getTimeChartView(context, dataset,
				multiRenderer, "");
		graphContentLayout.addView(lineChart, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	private void updateData() {
		User user = Session.getInstance().user;
		if (user != null) {
			dates = HeartRateManager.getInstance().getDateList(
					pageIndex * noOfItems, noOfItems, user.userID);
			heartRates = HeartRateManager.getInstance().getHrList(
					pageIndex * noOfItems, noOfItems, user.userID);
			Collections.reverse(dates);
			Collections.reverse(heartRates);
		} else {
			dates = new ArrayList<Date>();
			heartRates = new ArrayList<Integer>();
		}
	}
	
	private void updateGraphView() {
		dataset.clear();
		
	final TimeSeries hrSeries = new TimeSeries("");
	final TimeSeries graySeries = new TimeSeries("");
	final TimeSeries whiteSeries = new TimeSeries("");

		for (int i = 0; i < heartRates.size(); i++) {
			 // Readings are aligned to the right end of the page. With noOfItems 5 and 3 readings,
			 // they take slots 2, 3 and 4.
			 int slot = noOfItems - heartRates.size() + i;
			 hrSeries.add(slot, heartRates.get(i));
		}
		
		// Gray and white stay empty but are still added so the heart-rate series keeps position 2
		// and its renderer.
		dataset.addSeries(graySeries);
		dataset.addSeries(whiteSeries);
		dataset.addSeries(hrSeries);
		
		lineChart.repaint();
	}

	private void updateRenderer() {
		if (heartRates.size() > 0) {
			Integer maxValue = Collections.max(heartRates);
			Integer minValue = Collections.min(heartRates);

			float max = maxValue + 10;
			float min = minValue - 10;
			// Adds half a slot on each side, e.g. noOfItems 5 gives X from -0.5 to 4.5; Y gets 10
			// of headroom above and below the readings.
			multiRenderer.setRange(new double[] { -0.5, noOfItems -1 + 0.5f,
					min, max });
		}
		}

	private void updateTextViews() {
		// Every view is blanked first so text from a longer list does not linger.
		for (int i = 0; i < bottomTextViews.size(); i++) {
			bottomTextViews.get(i).setText("");
		}
		for (int i = 0; i < bottomTextViews.size(); i++) {
			if (i < dates.size()) {
				// Right-aligns dates under the views: 5 views and 3 dates map dates 0, 1 and 2 to
				// views 2, 3 and 4. The index stays in range only while there are no more dates
				// than views.
				int index = bottomTextViews.size() - dates.size() + i;
				// "M.d" gives month and day without leading zeros, e.g. 3.7 for the seventh of
				// March.
				SimpleDateFormat dateFormat = new SimpleDateFormat("M.d");
				bottomTextViews.get(index).setText(dateFormat.format(dates.get(i)));
			}
		}
		for (int i = 0; i < topTextViews.size(); i++) {
			topTextViews.get(i).setText("");
		}
		for (int i = 0; i < topTextViews.size(); i++) {
			if (i < heartRates.size()) {
				// The same right alignment for rates: 5 views and 2 rates fill views 3 and 4.
				int index = topTextViews.size() - heartRates.size() + i;
				topTextViews.get(index).setText(
						heartRates.get(i) + "");
			}
		}
	}
}
