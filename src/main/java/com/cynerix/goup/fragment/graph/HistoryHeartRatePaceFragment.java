/*
 * Draws one stored track's heart rate and its speed or pace as a two-axis achartengine line chart,
 * for the date and index passed in the fragment arguments. onCreateView reads the arguments,
 * builds the chart, loads the samples and draws once. From onResume to onPause a Handler loop
 * reloads the track from RunManager and redraws it. updateData fills the sample lists and sets the
 * interval that spaces the x values and times the next refresh. updateDataset and updateRenderer
 * read those lists, and the axis ceilings kept in fields never shrink.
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
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.Settings.DistanceUnit;
import com.cynerix.goup.model.TrackData;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.smarttemperature.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class HistoryHeartRatePaceFragment extends BaseV4Fragment {

	/**
	 * Defaults to SPEED and is overwritten by the "mode" argument. Every value other than SPEED,
	 * including NONE, takes the pace branches below.
	 */
	private Mode mode;
	private boolean heartRateOn;
	private boolean isMiles;
	private Date date;
	private int index;

	/**
	 * Starting ceiling of the left speed or pace axis (scale 0). MIN_MAX_Y_2 is the starting
	 * ceiling of the right heart-rate axis (scale 1).
	 */
	private final double MIN_MAX_Y = 10d;
	private final double MIN_MAX_Y_2 = 120d;
	private XYMultipleSeriesDataset dataset;
	private XYMultipleSeriesRenderer multiRenderer;
	/**
	 * maxX is the x span in seconds. maxY1 and maxY2 are the current axis ceilings, which
	 * updateRenderer only raises.
	 */
	private Integer maxX = 480, maxY2 = 120, maxY1 = 10;
	/**
	 * xTimeInterval is the number of seconds per axis label step, so 60 gives one-minute steps.
	 * intervalToAdd is both the minimum data span and the padding added past the data.
	 */
	private Integer xTimeInterval = 60;
	private Integer intervalToAdd = 480;
	/**
	 * Holds the seconds between samples and also the refresh delay. updateData resets it to 5 and
	 * then takes the track's interval when one is found.
	 */
	private Integer secondsToUpdateGPS = 5;

	/**
	 * updateData replaces these lists with new ones on each refresh rather than appending to them.
	 */
	private List<Integer> hrAry = new ArrayList<Integer>();
	private List<Double> paceAry = new ArrayList<Double>();
	private List<Double> speedAry = new ArrayList<Double>();

	private GraphicalView lineChart;
	private Handler handler = new Handler();
	/**
	 * Reschedules itself after each redraw using the interval just loaded. onResume starts the
	 * loop and onPause removes the pending post.
	 */
	private Runnable updateRunnable = new Runnable() {
		public void run() {
			updateData();
			updateGraphView();
			handler.postDelayed(updateRunnable, secondsToUpdateGPS * 1000);
		}
	};

	private RelativeLayout graphContentLayout;

	private void setUpVariables() {
		mode = Mode.SPEED;
		Settings settings = Session.getInstance().settings;
		DistanceUnit distanceUnit = DistanceUnit.KM;
		if (settings != null) {
			distanceUnit = settings.distanceUnit;
		}
		// Every unit other than KM counts as miles.
		isMiles = distanceUnit == DistanceUnit.KM ? false : true;
		heartRateOn = true;

		index = 0;
		date = new Date(); // today

		// Without arguments the chart shows index 0 for the current date in SPEED mode.
		Bundle args = getArguments();
		DLog.e(TAG, "setUpVariables(A)");
		if (args != null) {
			DLog.e(TAG, "setUpVariables(B)");
			date = (Date) args
					.getSerializable("date");
			index = args.getInt("index");
			mode = (Mode) args
					.getSerializable("mode");
		}
		DLog.e(TAG, date + "date");
		DLog.e(TAG, index + "index");
		DLog.e(TAG, mode + "mode");
	}

	/**
	 * The pace series goes on scale 0 (left axis) and heart rate on scale 1 (right axis). The two
	 * addSeries calls and the two addSeriesRenderer calls must keep the same order so each
	 * renderer styles its matching series. Each series starts with a (0,0) point so the chart has
	 * data before anything is loaded.
	 */
	private void setUpGraphView() {
		// colors[2] is 0, which is a fully transparent ARGB value, so the grid lines are not
		// visible.
		int[] colors = new int[] { Color.BLACK, Color.RED, 0 };
		String speedTitle = mode == Mode.SPEED ? getResources().getString(
				R.string.e1_speed) : getResources().getString(R.string.e1_pace);
		XYSeries seriesHeartRate = new XYSeries(getResources().getString(
				R.string.e1_heart_rate), 1);
		XYSeries seriesPace = new XYSeries(speedTitle, 0);

		seriesHeartRate.add(0, 0);
		seriesPace.add(0, 0);

		dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(seriesPace);
		dataset.addSeries(seriesHeartRate);

		XYSeriesRenderer paceRenderer = new XYSeriesRenderer();
		paceRenderer.setColor(colors[0]);
		paceRenderer.setPointStyle(PointStyle.POINT);
		paceRenderer.setFillPoints(true);
		paceRenderer.setLineWidth(3);
		paceRenderer.setDisplayChartValues(false);

		XYSeriesRenderer heartRateRenderer = new XYSeriesRenderer();
		heartRateRenderer.setColor(colors[1]);
		heartRateRenderer.setPointStyle(PointStyle.POINT);
		heartRateRenderer.setFillPoints(true);
		heartRateRenderer.setLineWidth(3);
		heartRateRenderer.setDisplayChartValues(false);

		multiRenderer = new XYMultipleSeriesRenderer(2);
		multiRenderer.setXLabels(0);
		multiRenderer.setChartTitle("");
		multiRenderer.setXTitle("");
		multiRenderer.setYTitle("");
		multiRenderer.setZoomButtonsVisible(false);
		multiRenderer.setZoomEnabled(false, false);
		multiRenderer.setClickEnabled(false);
		multiRenderer.setPanEnabled(false, false);
		multiRenderer.setShowLegend(false);
		multiRenderer.setXLabelsAlign(Align.CENTER);
		multiRenderer.setXLabelsColor(Color.BLACK);
		multiRenderer.setAxesColor(Color.BLACK);
		multiRenderer.setYAxisAlign(Align.LEFT, 0);
		multiRenderer.setYLabelsAlign(Align.RIGHT, 0);
		multiRenderer.setYAxisAlign(Align.RIGHT, 1);
		multiRenderer.setYLabelsAlign(Align.LEFT, 1);
		multiRenderer.setYLabelsColor(0, colors[0]);
		multiRenderer.setYLabelsColor(1, colors[1]);
		multiRenderer.setGridColor(colors[2], 0);
		multiRenderer.setGridColor(colors[2], 1);

		multiRenderer.setBackgroundColor(Color.WHITE);
		multiRenderer.setShowGrid(true);
		multiRenderer.setLabelsTextSize(AndUtils.convertDpToPixels(14, context));
		multiRenderer.setLegendTextSize(AndUtils.convertDpToPixels(12, context));
		int marginSide = (int) AndUtils.convertDpToPixels(30, context);
		int marginTop = (int) AndUtils.convertDpToPixels(35, context);
		int marginBottom = (int) AndUtils.convertDpToPixels(15, context);

		multiRenderer.setMargins(new int[] { marginTop, marginSide, marginBottom, marginSide });
		multiRenderer.setMarginsColor(Color.WHITE);
		multiRenderer.setFitLegend(true);
		multiRenderer.setRange(new double[]{0, maxX, 0, MIN_MAX_Y});

		// With maxX 480 and steps of 60, minutes 0 to 8 are visited, and because 480 is even only
		// the even minutes get a label: "00:00", "00:02" up to "00:08". The first updateRenderer
		// call replaces these labels.
		for (int i = 0; i <= maxX; i += xTimeInterval) {
			int minute = i / xTimeInterval;
			if ((maxX - minute) % 2 == 0)
				multiRenderer.addXTextLabel(i, "00:0" + minute);
		}
		multiRenderer.setYAxisMin(0, 1);
		multiRenderer.setYAxisMax(MIN_MAX_Y_2, 1);

		multiRenderer.addSeriesRenderer(paceRenderer);
		multiRenderer.addSeriesRenderer(heartRateRenderer);

		// setXLabels(0) turns off the automatic x labels, so only the text labels added here and
		// in updateRenderer are drawn.
		lineChart = ChartFactory.getTimeChartView(context, dataset,
				multiRenderer, "");
		lineChart.setBackgroundColor(Color.WHITE);

		graphContentLayout = (RelativeLayout) findViewById(R.id.graphContentLayout);

		graphContentLayout.addView(
				lineChart,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, getResources()
								.getDimensionPixelSize(R.dimen.DP_200)));

		lineChart.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}

	/**
	 * Pace values are computed from the km speeds as stored. When there is no user or no track,
	 * the lists stay empty and the interval stays at 5.
	 */
	private void updateData() {
		User user = Session.getInstance().user;
		TrackData trackData = RunManager.getInstance().getTrackData(date, index);
		hrAry = new ArrayList<Integer>();
		speedAry = new ArrayList<Double>();
		paceAry = new ArrayList<Double>();
		secondsToUpdateGPS = 5;
		if (user == null || trackData == null) {
			return;
		}
		secondsToUpdateGPS = trackData.interval;

		List<Integer> trackHeartRates = trackData.heartRates;
		if (trackHeartRates != null) {

			DLog.e(TAG, "trackHeartRates:" + trackHeartRates.size());
			for (Integer heartRate : trackHeartRates) {
				hrAry.add(heartRate);
			}
		}
		List<Double> trackSpeeds = trackData.speeds;
		if (trackSpeeds != null) {

			DLog.e(TAG, "trackSpeeds:" + trackSpeeds.size());

			for (Double trackSpeed : trackSpeeds) {
				speedAry.add(trackSpeed);

				paceAry.add(AndUtils.paceFromSpeedInDouble(trackSpeed.doubleValue()));
			}
		}

	}

	/**
	 * X is the sample index times the sample interval in seconds. For example, at 5 s the twelfth
	 * sample (index 12) sits at x = 60, the one-minute mark. Y is in miles when isMiles is set.
	 */
	private void updateDataset() {

		String speedTitle = mode == Mode.SPEED ? "Speed(km/hr)"
				: "Pace(min/hr)";

		// Speed is added first at position 0, using the default scale 0. Heart rate is then
		// inserted at position 1 on scale 1, which keeps the order that the renderers from
		// setUpGraphView expect.
		this.dataset.clear();

		XYSeries hrSeries = new XYSeries("Heart Rate(bps)", 1);
		XYSeries speedSeries = new XYSeries(speedTitle);

		// With heart rate off, hrSeries takes no points from hrAry. The (0,0) placeholder further
		// down depends on hrAry being empty, not on the series being empty.
		if (heartRateOn) {
			for (int i = 0; i < hrAry.size(); i++) {
				hrSeries.add(i * this.secondsToUpdateGPS, hrAry.get(i));
			}
		}

		if (mode == Mode.SPEED) {
			for (int i = 0; i < speedAry.size(); i++) {
				speedSeries.add(i * this.secondsToUpdateGPS, isMiles ? AndUtils.kmConvertToMile(speedAry.get(i).floatValue()) : speedAry.get(i));
			}
		} else {

			// In miles, the speed is converted to miles before the pace is derived from it.
			for (int i = 0; i < speedAry.size(); i++) {
				speedSeries.add(i * this.secondsToUpdateGPS,
						AndUtils.paceFromSpeedInDouble(isMiles ? AndUtils.kmConvertToMile(speedAry.get(i).floatValue()) : speedAry.get(i)));
			}
		}

		if (speedAry.size() == 0) {
			speedSeries.add(0, 0);
		}

		if (hrAry.size() == 0) {
			hrSeries.add(0, 0);
		}

		dataset.addSeries(speedSeries);
		dataset.addSeries(1, hrSeries);
	}

	private void updateGraphView() {
		this.updateDataset();
		this.updateRenderer();
		this.lineChart.repaint();
	}

	/**
	 * Example for heart rate: a peak of 135 is above 120, so maxY2 becomes 135 and then rounds up
	 * to 160. A later peak of 170 is above 160 and gives 210.
	 */
	private void updateRenderer() {

		int newMaxY2 = 0;
		if (hrAry.size() > 0)
			newMaxY2 = Collections.max(hrAry);

		if (newMaxY2 > maxY2) {
			maxY2 = newMaxY2;
			maxY2 = maxY2 > 150 ? 210 : maxY2 > 100 ? 160 : 110;
			multiRenderer.setYAxisMax(maxY2, 1);

		}

		// Speed or pace
		double newMaxY1 = 0;

		if (mode == Mode.SPEED) {
			if (speedAry.size() > 0)
				newMaxY1 = Collections.max(speedAry);
		} else {
			if (paceAry.size() > 0)
				newMaxY1 = Collections.max(paceAry);
		}

		// In miles, the speed peak goes through kmConvertToMile and the pace peak goes through
		// mileConvertToKm.
		if (isMiles)
		newMaxY1 = mode == Mode.SPEED ? AndUtils.kmConvertToMile((float) newMaxY1) : AndUtils.mileConvertToKm((float) newMaxY1);

		// The ifs are applied in sequence, so the last threshold reached wins. A peak of 12 gives
		// 20, a peak of 45 gives 80, and anything of 80 or more gives 160. Both branches reapply
		// the ceiling on each call.
		if (newMaxY1 > maxY1) {
			if (newMaxY1 >= 10)
				maxY1 = 20;
			if (newMaxY1 >= 20)
				maxY1 = 40;
			if (newMaxY1 >= 40)
				maxY1 = 80;
			if (newMaxY1 >= 80)
				maxY1 = 160;

			multiRenderer.setYAxisMax(maxY1, 0);

		} else {
			multiRenderer.setYAxisMax(maxY1, 0);

		}

		// The span comes from the heart-rate count only. For example, 200 samples at 5 s give 1000
		// s; this is at least 480, then 480 is added for padding, giving 1480. With no samples the
		// span is 960.
		int newMaxX = hrAry.size() * secondsToUpdateGPS;

		newMaxX = newMaxX > intervalToAdd ? newMaxX : intervalToAdd;
		this.maxX = newMaxX;

		// oldMaxX holds the unpadded span set just above and is only written to the log.
		int oldMaxX = maxX;
		newMaxX = newMaxX + intervalToAdd;
		this.maxX = newMaxX;
		// Integer division gives whole minutes. For 1480 s the results are 6, 12, 18 and 24, so
		// labels appear at 00:00, 00:06, 00:12, 00:18 and 00:24. The last label sits at 1440 s,
		// not at the axis end.
		int oneQuarter = newMaxX / 4 / xTimeInterval;
		int twoQuarter = newMaxX / 2 / xTimeInterval;
		int threeQuarter = newMaxX * 3 / 4 / xTimeInterval;
		int whole = newMaxX / xTimeInterval; // last minute on the axis

		DLog.e(TAG, "update max x, old:" + oldMaxX + " new:" + newMaxX);

		this.multiRenderer.setXAxisMax(newMaxX);

		multiRenderer.clearXTextLabels();

		for (int i = 0; i <= newMaxX; i += xTimeInterval) {
			int minute = i / xTimeInterval;
			if (minute == 0 || minute == oneQuarter || minute == twoQuarter
					|| minute == threeQuarter
					|| minute == whole)
					{
			// Splits the minute count into hours and minutes, so minute 75 is shown as "01:15".
			int hour = minute / 60;
			minute = minute - (hour * 60);
			multiRenderer.addXTextLabel(i, String.format("%02d:%02d", hour,
					minute));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context must be set before setUpGraphView, which uses it to convert dp sizes.
		// setUpVariables must run first because it fixes the mode used for the series title.
		// setUpGraphView must come before updateGraphView because it creates the dataset and
		// renderer that the update writes into.
		this.context = getActivity();

		this.view = inflater.inflate(R.layout.sc_heart_rate_graph, container,
				false);

		this.setUpVariables();
		this.setUpGraphView();
		this.updateData();
		this.updateGraphView();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Posts with no delay, so one reload and redraw runs right away, in addition to the one
		// drawn in onCreateView.
		handler.post(updateRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		DLog.e(TAG, "onPause");
		handler.removeCallbacks(updateRunnable);
	}

	public enum Mode {
		NONE, SPEED, PACE
	}

	/**
	 * The new mode takes effect at the next refresh, when updateDataset and updateRenderer run.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * Read by updateDataset at the next refresh.
	 */
	public void setHeartRateOn(boolean heartRateOn) {
		this.heartRateOn = heartRateOn;
	}

	public boolean getHeartRateOn() {
		return heartRateOn;
	}

}
