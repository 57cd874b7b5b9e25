/*
 * Builds a self-contained bar-chart page of seven period values from RunManager, entirely in
 * onCreateView. The arguments choose the range, end date, highlighted bar and pace or speed; the
 * values are converted to the user's distance unit, and the chart sits between two arrow buttons.
 * The arrows only report -1 or 1 to the listener; moving the range means building a new page with
 * new arguments. The static helpers are package-visible.
 */
package com.cynerix.goup.fragment.graph;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cynerix.goup.fragment.BaseV4Fragment;
import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.smarttemperature.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The pace (or speed) of seven days, weeks or months ending with the one holding "date", the
 * "dateIndex"th in red, between arrows that ask the listener to move them. Without arguments:
 * the seven days to today, in pace, today selected.
 */
public class DailyExerciseFragment extends BaseV4Fragment {

	/**
	 * Arguments store one of these under "state"; anything other than WEEKLY or MONTHLY is treated
	 * as daily.
	 */
	public enum State {
		DAILY,
		WEEKLY,
		MONTHLY
	}

	private DailyExerciseFragmentListener listener;

	public void setListener(DailyExerciseFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		Date date = AndUtils.getNormalizedDate(new Date(), timeZone);
		State state = State.DAILY;
		int dateIndex = 6;
		boolean isPace = true;
		Bundle args = getArguments();
		// With arguments, all four keys are read and replace the defaults; a missing int or
		// boolean reads as 0 or false.
		if (args != null) {
			date = (Date) args.getSerializable("date");
			state = (State) args.getSerializable("state");
			dateIndex = args.getInt("dateIndex");
			isPace = args.getBoolean("isPace");
		}

		// The first of the seven periods, as the screen's date buttons count them.
		RunManager runManager = RunManager.getInstance();
		Date first;
		List<Float> values;
		// The same ranges as GraphFragment.updateDate: six weeks back from the normalized week,
		// six months back from the normalized month, or six days back from the normalized day.
		// Seven values are then read from that start.
		if (state == State.WEEKLY) {
			first = AndUtils.getDateOffsetDay(AndUtils.getNormalizedWeek(date, timeZone), -42, timeZone);
			values = runManager.getWeeklyRunValues(first, 7);
		} else if (state == State.MONTHLY) {
			first = AndUtils.getDateOffsetMonth(AndUtils.getNormalizedMonth(date, timeZone), -6, timeZone);
			values = runManager.getMonthlyRunValues(first, 7);
		} else {
			first = AndUtils.getDateOffsetDay(AndUtils.getNormalizedDate(date, timeZone), -6, timeZone);
			values = runManager.getDailyRunValues(first, 7);
		}
		// Converts in place, so values now hold the numbers that are displayed.
		inUnits(values, isPace);

		XYMultipleSeriesRenderer renderer = barRenderer(context);
		// Locale.US keeps month names fixed whatever the device language.
		SimpleDateFormat format = new SimpleDateFormat(state == State.MONTHLY ? "MMM" : "d/M", Locale.US);
		format.setTimeZone(timeZone);
		List<Integer> colors = new ArrayList<Integer>();
		for (int i = 0; i < values.size(); i++) {
			// Bar i is labelled with the start of period i: first plus i months, i weeks (i * 7
			// days) or i days.
			Date period = state == State.MONTHLY ? AndUtils.getDateOffsetMonth(first, i, timeZone)
					: AndUtils.getDateOffsetDay(first, state == State.WEEKLY ? i * 7 : i, timeZone);
			renderer.addXTextLabel(i + 1, format.format(period));
			// Only bar dateIndex is red; an index outside 0-6 leaves every bar cyan.
			colors.add(Color.parseColor(i == dateIndex ? "#ff0033" : "#02c4dd"));
		}
		// X from 0.5 to 7.5 frames the seven bars at 1..7 with half a unit on each side. Y starts
		// at 0 and tops out one unit above the largest value, e.g. 6.2 for a highest bar of 5.2.
		renderer.setRange(new double[] { 0.5, 7.5, 0, Collections.max(values) + 1 });
		CustomBarChart chart = chart(values, renderer);
		chart.setColors(colors);

		LinearLayout layout = new LinearLayout(context);
		// Each arrow is 40 dp wide and full height; the chart takes all remaining width with
		// weight 1.
		int arrowWidth = (int) AndUtils.convertDpToPixels(40, context);
		layout.addView(arrow(R.string.left, -1), arrowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		layout.addView(new GraphicalView(context, chart), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		layout.addView(arrow(R.string.right, 1), arrowWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		view = layout;
		return view;
	}

	private Button arrow(int text, final int offset) {
		Button button = new Button(context);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Only reports the direction; this page never changes its own range.
					listener.onShift(offset);
				}
			}
		});
		return button;
	}

	/** Paces (min per km) turned, in place, into the pace or speed in the user's distance unit. */
	static List<Float> inUnits(List<Float> values, boolean isPace) {
		Settings settings = Session.getInstance().settings;
		// With no settings, the values stay in kilometre terms.
		boolean miles = settings != null && settings.distanceUnit == Settings.DistanceUnit.MILE;
		for (int i = 0; i < values.size(); i++) {
			// Speed is derived from the pace first, so the mile conversion then applies to the
			// speed. A pace is converted with mileConvertToKm, a speed with kmConvertToMile.
			float value = isPace ? values.get(i) : AndUtils.speedFromPace(values.get(i));
			if (miles) {
				value = isPace ? AndUtils.mileConvertToKm(value) : AndUtils.kmConvertToMile(value);
			}
			values.set(i, value);
		}
		return values;
	}

	/** The bars of values at x = 1..n. */
	static CustomBarChart chart(List<Float> values, XYMultipleSeriesRenderer renderer) {
		CategorySeries series = new CategorySeries("");
		for (Float value : values) {
			series.add(value);
		}
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series.toXYSeries());
		return new CustomBarChart(dataset, renderer, BarChart.Type.DEFAULT);
	}

	/** Plain bars on white, labelled only where the caller adds x labels. */
	static XYMultipleSeriesRenderer barRenderer(Context context) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer bars = new XYSeriesRenderer();
		bars.setColor(Color.parseColor("#02c4dd"));
		renderer.addSeriesRenderer(bars);
		int margin = (int) AndUtils.convertDpToPixels(24, context);
		// achartengine margins run top, left, bottom, right: with 24 dp that is 12, 36, 24 and 24
		// dp.
		renderer.setMargins(new int[] { margin / 2, margin + margin / 2, margin, margin });
		renderer.setLabelsTextSize(AndUtils.convertDpToPixels(12, context));
		// With zero automatic x labels, only the text labels added with addXTextLabel appear.
		renderer.setXLabels(0);
		renderer.setBarSpacing(0.3);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setXLabelsColor(Color.DKGRAY);
		renderer.setYLabelsColor(0, Color.DKGRAY);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		return renderer;
	}
}
