/*
 * Shows a two-axis line chart of a workout: speed or pace on the left axis and heart rate on the
 * right, both plotted against elapsed seconds. onCreateView reads the chart type from the
 * arguments, builds the dataset, renderers and chart view, then does a first refresh. While the
 * fragment is resumed, a Handler loop repeats the refresh every secondsToUpdateGPS seconds. Each
 * refresh pulls the heart-rate and speed lists from WorkoutManager into fields, rebuilds both
 * series from them and rescales the axes. The public setters change the mode or heart-rate
 * visibility and redraw at once, so they need the chart built by onCreateView.
 */
package com.cynerix.goup.fragment.graph;

import android.graphics.Color;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cynerix.goup.fragment.BaseV4Fragment;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.smarttemperature.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HeartRatePaceFragment extends BaseV4Fragment {

	/**
	 * REAL_TIME lets the X axis grow with the data; any other value, including a null type, keeps
	 * a fixed X span.
	 */
	public enum Type {
		REAL_TIME,
		HISTORY
	}
	
	/**
	 * Only SPEED plots raw speeds; NONE and PACE both take the pace branches wherever mode is
	 * tested.
	 */
	public enum Mode {
		NONE,
		SPEED,
		PACE
	}
	
	private Type type;
	private GraphicalView lineChart;
	private XYMultipleSeriesRenderer multiRenderer;
	private XYMultipleSeriesDataset dataset;
	private RelativeLayout graphContentLayout;
	
	/**
	 * Starting maximum of the speed/pace axis (scale 0), and the threshold used when that axis is
	 * widened.
	 */
	private final double MIN_MAX_Y = 10;
	/**
	 * Starting maximum of the heart-rate axis (scale 1).
	 */
	private final double MIN_MAX_Y_2 = 120;
	/**
	 * Used only for the initial range and labels; updateRenderer computes its own local maxX.
	 */
	private Integer maxX = 8 * 60; //seconds
	private Integer maxY2 = 120;
	private Integer maxY1 = 10;
	private Integer xTimeInterval = 60; //seconds
	/**
	 * Minimum X span in real-time mode and the fixed span otherwise: 480 seconds.
	 */
	private Integer intervalToAdd = 8 * 60;
	/**
	 * Seconds between samples, so sample i sits at x = i * secondsToUpdateGPS; it is also the
	 * refresh delay and is replaced by the manager's interval on each updateData.
	 */
	private Integer secondsToUpdateGPS = 5;
	
	private List<Integer> hrAry = new ArrayList<Integer>();
	/**
	 * Filled only by updateData and read only to find the maximum pace; updateDataset recomputes
	 * pace itself.
	 */
	private List<Double> paceAry = new ArrayList<Double>();
	private List<Double> speedAry = new ArrayList<Double>();
	private List<Double> distAry = new ArrayList<Double>();
	
	private Handler handler = new Handler();
    /**
     * Each run refreshes and then re-posts itself with the current secondsToUpdateGPS, so the
     * delay follows the latest interval read from WorkoutManager.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
        	updateData();
        	updateGraphView();
        	
                handler.postDelayed(updateRunnable, secondsToUpdateGPS * 1000);
        }
    };
	
	/*variables*/
    private Mode mode = Mode.SPEED;
	private boolean isMiles = false;
	private boolean heartRateOn = true;
	
	public HeartRatePaceFragment() {
		
	}
	
	/**
	 * Defaults to REAL_TIME; if arguments exist, their "type" entry replaces it, and a bundle
	 * without that key leaves type null.
	 */
	private void setUpVariables() {
		/*e1: chart data type*/
		this.type = Type.REAL_TIME;
		
		/*init variables & establish data*/
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.type = (Type)bundle.getSerializable("type");
		}
	}
	
	/**
	 * Builds the series, renderers and chart view and adds it to graphContentLayout; it reads
	 * context and the inflated view, so it must run after onCreateView has set both.
	 */
	private void setUpGraphView() {
		/*multi axis chart*/
		int[] colors = new int[]{
				Color.BLACK, //pace
				Color.RED, //heart rate
				0 //grid
		};
		
		/* pace */
		String paceStr = "";
		if(mode == Mode.SPEED) 
			paceStr = getResources().getString(R.string.e1_speed);
		else
			paceStr = getResources().getString(R.string.e1_pace);
		// Scale 0 ties this series to the left Y axis, and scale 1 below ties heart rate to the
		// right one.
		XYSeries paceSeries = new XYSeries(paceStr, 0);
		/* heart rate */
		XYSeries heartRateSeries = new XYSeries(getResources().getString(R.string.e1_heart_rate), 1);
		// Each series starts with a (0,0) point so the chart has data to draw before the first
		// refresh.
		heartRateSeries.add(0, 0);
		paceSeries.add(0, 0);
		
        dataset = new XYMultipleSeriesDataset();
        dataset.addSeries(paceSeries);
        dataset.addSeries(heartRateSeries);
		
        /* render pace */
        XYSeriesRenderer paceRenderer = new XYSeriesRenderer();
        paceRenderer.setColor(colors[0]);
        paceRenderer.setPointStyle(PointStyle.POINT); //style icon of points
        paceRenderer.setFillPoints(true);
        paceRenderer.setLineWidth(3.0f); //line thickness
        paceRenderer.setDisplayChartValues(false);
		
		/* render heart rate */
		XYSeriesRenderer heartRateRenderer = new XYSeriesRenderer();
		heartRateRenderer.setColor(colors[1]);
		heartRateRenderer.setPointStyle(PointStyle.POINT); //style icon of points
		heartRateRenderer.setFillPoints(true);
        heartRateRenderer.setLineWidth(3.0f); //line thickness
        heartRateRenderer.setDisplayChartValues(false);
		
		// Two scales give the chart two independent Y axes; renderers are paired with series by
		// index, so pace must stay first and heart rate second.
		multiRenderer = new XYMultipleSeriesRenderer(2);
		
		// Zero numeric X labels leaves only the text labels added below and in updateRenderer.
		multiRenderer.setXLabels(0); //amount lines X
		multiRenderer.setChartTitle("");
		multiRenderer.setXTitle("");
		multiRenderer.setYTitle("");
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setClickEnabled(false);
		multiRenderer.setPanEnabled(false, false); //movable
		multiRenderer.setXLabelsAlign(Align.CENTER);
		multiRenderer.setXLabelsColor(Color.BLACK); //text color
		multiRenderer.setAxesColor(Color.BLACK); //frame border
		multiRenderer.setYAxisAlign(Align.LEFT, 0); //pace
        multiRenderer.setYLabelsAlign(Align.RIGHT, 0); //pace
        multiRenderer.setYAxisAlign(Align.RIGHT, 1); //heart rate
        multiRenderer.setYLabelsAlign(Align.LEFT, 1); //heart rate
        multiRenderer.setYLabelsColor(0, colors[0]);
        multiRenderer.setYLabelsColor(1, colors[1]);
        // Colour 0 is fully transparent, so the grid lines are not visible.
        multiRenderer.setGridColor(colors[2], 0); //grid color
        multiRenderer.setGridColor(colors[2], 1); //grid color
        
        multiRenderer.setBackgroundColor(Color.WHITE);
        multiRenderer.setShowGrid(true); //display line
        multiRenderer.setLabelsTextSize(AndUtils.convertDpToPixels(14, this.context)); //size text number
        multiRenderer.setLegendTextSize(AndUtils.convertDpToPixels(12, this.context));
        
        final int marginLeftRight = (int)AndUtils.convertDpToPixels(30, this.context);
        final int marginTop = (int)AndUtils.convertDpToPixels(13, this.context);
        final int marginBottom = (int)AndUtils.convertDpToPixels(33, this.context);
        multiRenderer.setMargins(new int[] {marginTop, marginLeftRight, marginBottom, marginLeftRight}); //in this order: top, left, bottom, right 
        
        
        multiRenderer.setMarginsColor(Color.WHITE);
        multiRenderer.setFitLegend(true);
        // Sets X from 0 to 480 seconds and the left Y axis from 0 to 10; the right axis range is
        // set just after.
        multiRenderer.setRange(new double[]{0, maxX, 0, MIN_MAX_Y});
        // With maxX 480 and steps of 60, mins runs 0 to 8 and only even values pass the test,
        // giving labels at 0, 2, 4, 6 and 8 minutes; updateRenderer clears and replaces them.
        for (int i = 0; i <= maxX; i += xTimeInterval)
        {
        	int mins = i / xTimeInterval;
        	if ((maxX-mins) % 2 == 0)
        		multiRenderer.addXTextLabel(i, "00:0"+mins);
        }
        multiRenderer.setYAxisMin(0, 1);
        multiRenderer.setYAxisMax(MIN_MAX_Y_2, 1);
        
        multiRenderer.addSeriesRenderer(paceRenderer);
        multiRenderer.addSeriesRenderer(heartRateRenderer);
        
        // Must be created after the renderers are added, since the view draws from dataset and
        // multiRenderer as they stand at repaint.
        lineChart = ChartFactory.getTimeChartView(context, dataset, multiRenderer, "");
        lineChart.setBackgroundColor(Color.WHITE);
        
		/*get main layout*/
		graphContentLayout = (RelativeLayout)findViewById(R.id.graphContentLayout);
		
        /*add the view to main layout*/
		graphContentLayout.addView(lineChart, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		lineChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	/**
	 * Assigns the manager's own lists to the fields rather than copies; with no session user,
	 * heart rates become empty while speeds and the interval keep their previous values.
	 */
	private void updateData() {
		
		/*get variables from workout session*/
		User user = Session.getInstance().user;
		paceAry = new ArrayList<Double>();
		
		if (user != null) {
			hrAry = WorkoutManager.getInstance().heartRates;
			speedAry = WorkoutManager.getInstance().speeds;
			secondsToUpdateGPS = WorkoutManager.getInstance().interval;
			
			// Null lists from the manager become empty ones so later size checks and loops still
			// work.
			if (hrAry == null) hrAry = new ArrayList<Integer>();
			if (speedAry == null) speedAry = new ArrayList<Double>();
			
			for (Double speed : speedAry) {
				paceAry.add(Double.valueOf(AndUtils.paceFromSpeedInDouble(speed)));
			}
		} else {
			hrAry = new ArrayList<Integer>();
		}
		
		for (Integer heartRate : hrAry) {
		}
	}
	
	/**
	 * Clears and rebuilds both series from the current lists; with interval 5, the third sample
	 * (index 2) is plotted at x = 10 seconds.
	 */
	private void updateDataset() {
		String speedStr = "";
		if(mode == Mode.SPEED)
			speedStr = getResources().getString(R.string.e1_speed);
		else
			speedStr = getResources().getString(R.string.e1_pace);
		dataset.clear();
		// Heart-rate points go on scale 1 so they use the right axis with its own maximum.
		XYSeries hrSeries = new XYSeries(getResources().getString(R.string.e1_heart_rate), 1);
		XYSeries paceAndSpeedSeries = new XYSeries(speedStr);
		
		if(heartRateOn){
	        // heart rate
	        for (int i = 0; i < hrAry.size(); i++) {
	            hrSeries.add((double)i*secondsToUpdateGPS, hrAry.get(i).intValue());
	        }
		}
        if(mode == Mode.SPEED) {
        	// speed
        	for (int i = 0; i < speedAry.size(); i++) {
        		paceAndSpeedSeries.add((double) i*secondsToUpdateGPS, speedAry.get(i).doubleValue());
        	}
        } else {
        	// pace
        	for (int i = 0; i < speedAry.size(); i++) {
        		paceAndSpeedSeries.add((double) i*secondsToUpdateGPS, AndUtils.paceFromSpeedInDouble(speedAry.get(i).doubleValue()));
        	}
        }
        
        // An empty list still gets a (0,0) point so the series is not empty.
        if (speedAry.size() == 0)
        	paceAndSpeedSeries.add(0, 0);
        
        if (hrAry.size() == 0)
        	hrSeries.add(0, 0);
        
        dataset.addSeries(paceAndSpeedSeries);
        // Inserting at index 1 keeps heart rate second, matching the order of the renderers added
        // in setUpGraphView.
        dataset.addSeries(1, hrSeries);
	}
	
	/**
	 * Order matters: the dataset is rebuilt before the renderer is rescaled against the same
	 * lists, then the view repaints.
	 */
	private void updateGraphView() {

		updateDataset();
		updateRenderer();
		
		lineChart.repaint();
		
	}
	
	/**
	 * Widens both Y axes to fit the data and sets the X span and time labels; maxY1 and maxY2 are
	 * fields, so a widened axis stays wide on later calls.
	 */
	private void updateRenderer() {
		
		/*check max heart rate*/
		int maxHeartRate = 0;
		if (hrAry.size() > 0)
			maxHeartRate = Collections.max(hrAry);
		// From the starting 120, a peak of 135 gives 160 and a later peak of 165 gives 210.
		if (maxHeartRate > maxY2) {
			maxY2 = maxHeartRate;
			if (maxY2 > 150) {
				maxY2 = 200 + 10;
			} else if (maxY2 > 100) {
				maxY2 = 140 + 20;
			} else {
				maxY2 = 100 + 10;
			}
			multiRenderer.setYAxisMax(maxY2, 1);
		}
		
		/*check max pace*/
		double maxPace = 0.0;
		if (speedAry.size() > 0)
			maxPace = Collections.max(speedAry);
		if (mode != Mode.SPEED) {
			if (paceAry.size() > 0)
				maxPace = Collections.max(paceAry);
			else
				maxPace = 0.0;
		}
		if (isMiles)
			maxPace = AndUtils.kmConvertToMile((float)maxPace);
		
		// From 10, a maximum of 35 sets 20, then doubles to 40 and stops; at most three doublings,
		// so the ceiling is 160.
		if (maxPace > maxY1) {
			if (maxPace > MIN_MAX_Y) 
				maxY1 = (int)(MIN_MAX_Y * 2);
			if (maxPace > maxY1) 
				maxY1 = maxY1 * 2;
			if (maxPace > maxY1)
				maxY1 = maxY1 * 2;
			if (maxPace > maxY1)
				maxY1 = maxY1 * 2;
			multiRenderer.setYAxisMax(maxY1, 0);
		} else {
			multiRenderer.setYAxisMax(maxY1, 0);
		}
		
		/*check max X range*/
		int maxX = 0;
		// Local maxX hides the field of the same name; it is the time covered by the speed
		// samples.
		maxX = speedAry.size() * secondsToUpdateGPS;
		// In real time, below 360 seconds the span stays 480; otherwise it is stretched by 4/3, so
		// 100 samples at 5 seconds (500) give 666 and the newest point sits three quarters across.
		if (type == Type.REAL_TIME) {
			if (maxX < intervalToAdd * 3 / 4)
				maxX = intervalToAdd;
			else
				maxX = maxX*4/3;
		} else {
			maxX = intervalToAdd;
		}
		multiRenderer.setXAxisMax(maxX);
		// Whole-minute positions of the quarter marks; for 666 seconds they are 2, 5, 8 and 11
		// minutes.
		int xQuarterLabel = maxX/4/xTimeInterval;
		int xHalfLabel = maxX/2/xTimeInterval;
		int xThreeQuarterLabel = maxX*3/4/xTimeInterval;
		int xTotalLabel = maxX/xTimeInterval;
		multiRenderer.setXAxisMax(maxX);
		multiRenderer.clearXTextLabels();
		// Steps once per minute and labels only minute 0 and the quarter marks; with 666 that is x
		// = 0, 120, 300, 480 and 660 seconds.
		for (int i = 0; i <= maxX; i += xTimeInterval){
			int mins = i / xTimeInterval;
			if (mins == 0 || mins == xQuarterLabel || mins == xHalfLabel || mins == xThreeQuarterLabel || mins == xTotalLabel) {
				final int hour = mins/60;
				final int min = mins-hour*60;
				multiRenderer.addXTextLabel(i, AndUtils.stringFromTimeInterval(i));
			}
		}
	}

	// OVERRIDE METHODS
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		/* get context */
		this.context = getActivity();
		
		/*inflate the layout*/
		view = inflater.inflate(R.layout.sc_heart_rate_graph, container, false);
		
		/*setup graph*/
		setUpVariables();
		// Builds the chart, loads the current workout data and draws it once before the update
		// loop starts.
		setUpGraphView();
		updateData();
		updateGraphView();
		
		return view;
	}

	@Override
	public void onResume() {
		// Starts the refresh loop at once; it keeps going until onPause removes it.
		super.onResume();
		
		/*update realtime data*/
		handler.post(updateRunnable);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DLog.e(TAG, "onPause");
		// Removes the pending run so no refreshes happen while the fragment is paused.
		handler.removeCallbacks(updateRunnable);
	}
	
	/**
	 * Redraws at once, so it needs the chart built by onCreateView.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		updateGraphView();
	}
	
	public Mode getMode() {
		return mode;
	}
	
	/**
	 * With heart rate off, the heart-rate series gets no samples and is left empty unless the
	 * heart-rate list is empty too, in which case only the (0,0) point is added.
	 */
	public void setHeartRateOn(boolean heartRateOn) {
		this.heartRateOn = heartRateOn;
		updateGraphView();
	}
	
	public boolean getHeartRateOn() {
		return heartRateOn;
	}
}
