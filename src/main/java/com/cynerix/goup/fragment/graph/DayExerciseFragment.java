/*
 * Builds a bar chart view of one run, or of the whole day, each time the view is created. The
 * arguments are read first, then the record comes from RunManager, and DailyExerciseFragment's
 * helpers convert its values and style the chart. The chart's two ends are labelled with the start
 * and end clock times. The listener has to be set before onCreateView runs, or the index report is
 * skipped.
 */
package com.cynerix.goup.fragment.graph;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynerix.goup.fragment.BaseV4Fragment;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The "index"th run of the day "date" minute by minute, as pace or speed ("isPace") bars; past
 * the day's last run, the whole day. Without arguments: today's first run, in pace. Tells its
 * listener which run it shows and how many the day has.
 */
public class DayExerciseFragment extends BaseV4Fragment {
	/**
	 * Optional; when it is null the index report after building is skipped.
	 */
	private DayExerciseFragmentListener listener;

	public void setListener(DayExerciseFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		// These defaults apply only when no arguments are given; context and timeZone are
		// inherited fields, and context is refreshed here on every creation.
		Date date = AndUtils.getNormalizedDate(new Date(), timeZone);
		boolean isPace = true;
		int index = 0;
		Bundle args = getArguments();
		// With arguments present, all three keys are read from them; an absent key gives null,
		// false or 0.
		if (args != null) {
			date = (Date) args.getSerializable("date");
			isPace = args.getBoolean("isPace");
			index = args.getInt("index");
		}

		RunManager runManager = RunManager.getInstance();
		int noOfRecords = runManager.getNoOfRunRecords(date);
		// Index 0 always asks for the first run, even on a day with no runs. Example: a day with 3
		// runs gives the whole day for index 3 and the third run for index 2.
		RunRecord record = index >= noOfRecords && index != 0 ? runManager.getCurrentDayRunRecord(date)
				: runManager.getCurrentDayRunRecord(date, index);
		// The result is not used, so the conversion acts on the record's list itself before the
		// chart is built.
		DailyExerciseFragment.inUnits(record.values, isPace);

		XYMultipleSeriesRenderer renderer = DailyExerciseFragment.barRenderer(context);
		// Labels and axis bounds are set only when the record has a start time; otherwise the
		// renderer keeps its defaults.
		if (record.startTime != null) {
			Settings settings = Session.getInstance().settings;
			// Without settings the 12-hour format is used.
			boolean is24 = settings != null && settings.timeFormat == Settings.TimeFormat.FORMAT_24;
			SimpleDateFormat format = new SimpleDateFormat(is24 ? "H:mm" : "h:mma", Locale.US);
			format.setTimeZone(timeZone);
			renderer.addXTextLabel(0.5, format.format(record.startTime));
			// The end label is the start plus one minute per value: 30 values from 7:00 put "7:30"
			// at 30.5, bracketing the bars with the start label at 0.5.
			renderer.addXTextLabel(record.values.size() + 0.5,
					format.format(AndUtils.getDateOffsetMinute(record.startTime, record.values.size(), timeZone)));
			renderer.setXAxisMin(0);
			renderer.setXAxisMax(record.values.size() + 1);
			renderer.setYAxisMin(0);
		}
		view = new GraphicalView(context, DailyExerciseFragment.chart(record.values, renderer));

		// Reports the requested index, which can be past the last run when the whole day is shown.
		if (listener != null) {
			listener.onIndexChanged(index, noOfRecords);
		}
		return view;
	}
}
