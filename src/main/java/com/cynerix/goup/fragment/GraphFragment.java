/*
 * Holds the state shared by period-graph screens: the range shown, the last day of that range, the
 * selected record within the current day, and the main and pop-up achartengine charts. Range and
 * arrow clicks change that state and call update(), which recomputes beginSelectedDate before
 * running the update hooks. Subclasses fill the hooks and must call setUp() after inflating view
 * and before the first update(), since update reads the buttons setUp collects.
 */
package com.cynerix.goup.fragment;

import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.smarttemperature.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The base of the screens that show a day, or seven days, weeks or months, with a bar chart of the
 * periods and a pop-up chart of the selected day. setUp() and update() call the hooks below in
 * the order the subclasses rely on; the charts and their data exist before the hooks run.
 */
public abstract class GraphFragment extends BaseFragment {

	/**
	 * The order is used as an index: the range buttons' tags 0-3 are ordinals, and updateButtons
	 * selects buttons.get(state.ordinal()).
	 */
	protected enum State {
		CURRENT_DAY,
		DAILY,
		WEEKLY,
		MONTHLY
	}

	protected State state = State.CURRENT_DAY;
	protected List<Button> buttons = new ArrayList<Button>();
	/**
	 * Position within the current day's records. The arrows keep it between 0 and
	 * noOfCurrentDayRecords - 1; setUpDate and the first range button reset it to 0.
	 */
	protected int currentDayIndex = 0;
	/**
	 * Set by subclasses; with 0 or 1 records the forward arrow never moves.
	 */
	protected int noOfCurrentDayRecords = 0;
	/**
	 * Only the range-button listener keeps this equal to state == DAILY; setting state elsewhere
	 * leaves it unchanged.
	 */
	protected Boolean isOnDaily = false;
	/**
	 * Filled by checkCracker during setUp.
	 */
	protected Boolean isCracker = false;

	/** The day CURRENT_DAY shows. */
	protected Date oneDayDate;
	/** The last of the seven periods; beginSelectedDate is the first (updateDate). */
	protected Date lastSelectedDate;
	protected Date beginSelectedDate;
	/** The selected one of the seven periods, 0-6. */
	protected int dateIndex = 6;

	protected List<Float> values = new ArrayList<Float>();
	protected XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
	protected XYMultipleSeriesRenderer renderer = barRenderer();
	/**
	 * Created with the fragment, so the setUp hooks can configure chart, dataset and renderer
	 * before any view exists; setUp wraps it in graphView.
	 */
	protected CustomBarChart customBarChart = new CustomBarChart(dataset, renderer, BarChart.Type.DEFAULT);
	protected GraphicalView graphView;
	protected View graphLayout;

	protected XYMultipleSeriesDataset popUpDataset = new XYMultipleSeriesDataset();
	protected XYMultipleSeriesRenderer popUpRenderer = barRenderer();
	/**
	 * Not created in this class; popUpDataset and popUpRenderer are ready for whatever builds it.
	 */
	protected CustomBarChart customPopUpBarChart;
	protected GraphicalView popUpGraphView;
	protected View popUpGraphLayout;

	protected TextView graphRightTextView;

	/**
	 * Each call makes a separate renderer, so the main and pop-up charts can be styled apart. Each
	 * has one cyan series, no legend and no panning or zooming.
	 */
	private static XYMultipleSeriesRenderer barRenderer() {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
		seriesRenderer.setColor(Color.parseColor("#02c4dd"));
		renderer.addSeriesRenderer(seriesRenderer);
		renderer.setShowLegend(false);
		renderer.setPanEnabled(false, false);
		renderer.setZoomEnabled(false, false);
		return renderer;
	}

	/**
	 * Tags 0-3 are State ordinals. Tag 0 returns to today's first record.
	 */
	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tags set in setUpButtons are 0-3, matching positions in State.values().
			int tag = (Integer) v.getTag();
			if (tag == 0) {
				// Tag 0 also jumps to today and its first record. Tags 1-3 keep lastSelectedDate,
				// so switching range stays on the same period.
				setLastDateToOneDayDate();
				currentDayIndex = 0;
			}
			state = State.values()[tag];
			isOnDaily = state == State.DAILY;
			update();
		}
	};

	/**
	 * The arrows beside the chart: tag -1 steps back and tag 1 steps on through the day's records,
	 * within 0 to noOfCurrentDayRecords - 1.
	 */
	private OnClickListener graphButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With 3 records the index moves within 0-2. update() runs on every press, even when
			// the index is already at an end.
			if ((Integer) v.getTag() == -1) {
				if (currentDayIndex > 0) {
					currentDayIndex -= 1;
				}
			} else if (currentDayIndex < noOfCurrentDayRecords - 1) {
				currentDayIndex += 1;
			}
			update();
		}
	};

	/**
	 * Needs the inflated view. It does not update: subclasses find more views after it.
	 */
	protected void setUp() {
		if (context == null) {
			// Covers a call made before onAttach has stored the activity.
			context = getActivity();
		}
		// Needs context, which is why it is built here and not with the fields.
		graphView = new GraphicalView(context, customBarChart);
		graphRightTextView = (TextView) findViewById(R.id.graphRightTextView);

		// The date comes first so later hooks can read oneDayDate. Renderer, dataset and view are
		// then set in that order, first for the main chart and then for the pop-up.
		setUpDate();
		setUpTitle();
		setUpButtons();
		setUpTextViews();
		setUpCrackerElements();
		checkCracker();
		setUpRenderer();
		setUpDataset();
		setUpGraphView();
		setUpPopUpRenderer();
		setUpPopUpDataset();
		setUpPopUpGraphView();
		setUpForMile();
	}

	/** Sets the day shown with setUpDate(Date). */
	protected abstract void setUpDate();

	/**
	 * Starts on that (normalized) day, as the last of the seven periods, on its first record.
	 */
	protected void setUpDate(Date date) {
		oneDayDate = date;
		lastSelectedDate = date;
		dateIndex = 6;
		currentDayIndex = 0;
	}

	/**
	 * The range buttons groupButton0-3, the arrows where the layout has them, and the menu button;
	 * ends with setupRadioButton().
	 */
	protected void setUpButtons() {
		int[] ids = { R.id.groupButton0, R.id.groupButton1, R.id.groupButton2, R.id.groupButton3 };
		for (int i = 0; i < ids.length; i++) {
			Button button = (Button) findViewById(ids[i]);
			// Tag i equals State ordinal i, as the range listener expects. The layout must contain
			// all four buttons and selectButton; a missing one throws NullPointerException.
			button.setTag(i);
			button.setOnClickListener(buttonClickListener);
			buttons.add(button);
		}
		int[] graphIds = { R.id.graphLeftButton, R.id.graphRightButton };
		for (int i = 0; i < graphIds.length; i++) {
			Button button = (Button) findViewById(graphIds[i]);
			if (button != null) {
				// i * 2 - 1 gives -1 for the left arrow and 1 for the right.
				button.setTag(i * 2 - 1);
				button.setOnClickListener(graphButtonClickListener);
			}
		}
		((Button) findViewById(R.id.selectButton)).setOnClickListener(selectButtonClickListener);
		setupRadioButton();
	}

	protected void setupRadioButton() {
	}

	protected abstract void setUpTextViews();

	protected void setUpCrackerElements() {
	}

	/** Whether the user's device is a Cracker; touches no view. */
	protected void checkCracker() {
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		// A null session deviceInfo counts as not a Cracker.
		isCracker = deviceInfo != null && deviceInfo.getDeviceType() == DeviceInfo.DeviceType.CRACKER;
	}

	protected void showCrackerElements(Boolean show) {
	}

	protected void setUpRenderer() {
	}

	protected void setUpDataset() {
	}

	protected void setUpGraphView() {
	}

	protected void setUpPopUpRenderer() {
	}

	protected void setUpPopUpDataset() {
	}

	/** Finds the pop-up chart's layout. */
	protected void setUpPopUpGraphView() {
		popUpGraphLayout = findViewById(R.id.popUpGraphLayout);
	}

	protected abstract void setUpForMile();

	/**
	 * The dates first: the texts, buttons and charts after it read beginSelectedDate; the texts
	 * before the graph texts, the pop-up data before its renderer and view.
	 */
	protected void update() {
		updateDate();
		updateButtons();
		updateTextViews();
		updateDataset();
		updateRenderer();
		updateGraphView();
		updateGraphTextViews();
		updatePopUpDataset();
		updatePopUpRenderer();
		updatePopUpGraphView();
		updateTitle();
	}

	/**
	 * beginSelectedDate: oneDayDate for the current day, else the first of the seven days, weeks
	 * or months ending with the one holding lastSelectedDate (null when that is null).
	 */
	protected void updateDate() {
		// Only the other three states shift back; CURRENT_DAY applies no normalization or offset.
		if (state == State.CURRENT_DAY) {
			beginSelectedDate = oneDayDate;
		} else if (lastSelectedDate == null) {
			beginSelectedDate = null;
		} else if (state == State.DAILY) {
			// Seven days ending on the normalized day of lastSelectedDate: day 10 of a month gives
			// day 4 as the first.
			beginSelectedDate = AndUtils.getDateOffsetDay(AndUtils.getNormalizedDate(lastSelectedDate, timeZone), -6, timeZone);
		} else if (state == State.WEEKLY) {
			// Six weeks of 7 days before the normalized week, so the range spans seven weeks.
			beginSelectedDate = AndUtils.getDateOffsetDay(AndUtils.getNormalizedWeek(lastSelectedDate, timeZone), -42, timeZone);
		} else {
			// Six months back from the normalized month: a date in month 7 starts the range in
			// month 1.
			beginSelectedDate = AndUtils.getDateOffsetMonth(AndUtils.getNormalizedMonth(lastSelectedDate, timeZone), -6, timeZone);
		}
	}

	/**
	 * Selects the state's range button and labels the first with oneDayDate.
	 */
	protected void updateButtons() {
		for (Button button : buttons) {
			button.setSelected(false);
		}
		// Depends on setUpButtons having filled buttons in State order; before setUp this throws.
		buttons.get(state.ordinal()).setSelected(true);
		if (oneDayDate != null) {
			Settings settings = Session.getInstance().settings;
			// Without settings, the label is month first.
			boolean dayFirst = settings != null && settings.dateFormat == Settings.DateFormat.FORMAT_DDMM;
			SimpleDateFormat format = new SimpleDateFormat(dayFirst ? "dd-MMM" : "MMM-dd");
			// Formatting in timeZone keeps the label on the same day the dates were normalized in.
			format.setTimeZone(timeZone);
			buttons.get(0).setText(format.format(oneDayDate));
		}
		updateHeartRateButton();
		updateMapButton();
	}

	protected void updateHeartRateButton() {
	}

	protected void updateMapButton() {
	}

	protected abstract void updateTextViews();

	protected void updateDataset() {
	}

	protected void updateRenderer() {
	}

	protected void updateGraphView() {
	}

	/** Clears the text beside the graph; subclasses write the selected period's figure. */
	protected void updateGraphTextViews() {
		if (graphRightTextView != null) {
			graphRightTextView.setText("");
		}
	}

	protected void updatePopUpDataset() {
	}

	protected void updatePopUpRenderer() {
	}

	protected void updatePopUpGraphView() {
	}

	/** Sets oneDayDate to today. */
	protected abstract void setLastDateToOneDayDate();

	/**
	 * Grows the chart up from 80% of its height over a second; only for a signed-in user.
	 */
	protected void graphStartAnimation(GraphicalView graphView) {
		// Without a signed-in user, the chart is left visible with no animation.
		if (Session.getInstance().user != null) {
			graphView.setVisibility(View.INVISIBLE);
			AnimationSet set = new AnimationSet(true);
			// Y scales from 0 to full size about a pivot 80% down the view, while X stays at 1.
			ScaleAnimation scale = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.8f);
			scale.setFillAfter(true);
			set.addAnimation(scale);
			set.setDuration(1000);
			graphView.setAnimation(set);
			// The view is hidden while the animation is attached and then shown, so the animation
			// starts from the shrunken state; fillAfter keeps the final frame.
			graphView.setVisibility(View.VISIBLE);
		}
	}
}
