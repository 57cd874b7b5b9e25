/*
 * Shows a history of recorded runs: a block of statistics, a map or chart for one day, and a bar
 * chart pop-up that covers a 31-day window. Two enums drive the screen. State chooses the date
 * range and which child chart fragment fills the graph container, and Mode chooses between the
 * map, the speed or pace chart and the heart-rate chart for a single day. Each listener changes
 * the shared fields (state, mode, dateIndex, currentDayIndex and the selected dates) and then
 * calls update(), which recomputes dates, text, buttons and the pop-up chart, and then
 * updateGraph(), which swaps the child fragment. Run figures come from the RunManager singleton
 * and user settings come from Session. The share button draws the page into a JPEG and offers it
 * through a send chooser.
 */
package com.cynerix.goup.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.cynerix.goup.fragment.graph.DailyExerciseFragment;
import com.cynerix.goup.fragment.graph.DailyExerciseFragmentListener;
import com.cynerix.goup.fragment.graph.DayExerciseFragment;
import com.cynerix.goup.fragment.graph.DayExerciseFragmentListener;
import com.cynerix.goup.fragment.graph.HistoryHeartRatePaceFragment;
import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.LocationRecord;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.TrackData;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.Gps;
import com.cynerix.goup.util.PositionUtils;
import com.cynerix.goup.util.TimeUtil;
import com.cynerix.smarttemperature.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Every view field and child fragment is set during onCreateView, and the listeners below read
 * those fields, so no listener can run safely until onCreateView has finished.
 */
public class ExerciseHistoryFragment extends BaseFragment {

	/**
	 * Chooses what the single-day graph area shows. updateGraph reads it only when state is
	 * CURRENT_DAY, but updateButtons uses it in every state to decide which filter button is
	 * highlighted.
	 */
	private enum Mode {
		GPS,
		GRAPH,
		HEART_RATE
	}
	
	/**
	 * The ordinals 0 to 3 double as the tags of groupButton0 to groupButton3 and as indexes into
	 * the buttons list. buttonClickListener uses State.values()[tag] and updateButtons uses
	 * buttons.get(state.ordinal()), so reordering the constants would break the mapping between
	 * buttons and states.
	 */
	public enum State {
		CURRENT_DAY,
		DAILY,
		WEEKLY,
		MONTHLY
	}
	
	private static final int SERIES_NR = 1;	
	/**
	 * The pop-up chart uses two stacked series. Series 0 holds every day's value, and series 1 is
	 * zero except at highlightIndex, which is how one bar gets the highlight renderer.
	 */
	private static final int POP_UP_SERIES_NR = 2;
	
	// State
	protected State state = State.CURRENT_DAY;
	/**
	 * setUpVariables sets this to GRAPH. Only the filter buttons and the more and date buttons
	 * change it afterwards.
	 */
	private Mode mode;
	/**
	 * The selected date button, from 0 to 6, used to index dateButtons and dates. updateTextViews
	 * offsets beginSelectedDate by dateIndex days times the day count, or by dateIndex months.
	 * Button 6 is the newest slot, and the more button (tag 7) resets the value to 6.
	 */
	protected int dateIndex = 6;
	/**
	 * The end of the selected range. updateDate derives beginSelectedDate from it, and updateGraph
	 * hands it to DailyExerciseFragment under the key "date".
	 */
	protected Date lastSelectedDate;
	/**
	 * The start of the range. In DAILY it is the anchor passed to RunManager together with the
	 * count 31, and the stats for that single day are read from it.
	 */
	protected Date beginSelectedDate;
	/**
	 * true selects pace and false selects speed. The flag is passed to the child charts and
	 * chooses the y-axis label.
	 */
	private boolean isPace;
	
	/**
	 * The day whose records back the CURRENT_DAY statistics, the track data (map, GPS and
	 * heart-rate flags) and the day chart.
	 */
	protected Date oneDayDate;
	
	protected List<Button> buttons = new ArrayList<Button>();
	protected List<Button> dateButtons = new ArrayList<Button>();
	protected View dateButtonLayout;
	
	/**
	 * Which record of oneDayDate is shown. The arrow buttons keep it between 0 and
	 * noOfCurrentDayRecords, and DayExerciseFragment can also set it through dateFragmentListener.
	 */
	protected int currentDayIndex = 0;
	/**
	 * The number of records on oneDayDate. setLastDateToOneDayDate fills it from RunManager, and
	 * DayExerciseFragment reports it back through its listener.
	 */
	protected int noOfCurrentDayRecords = 0;
	
	/**
	 * After a group button click this mirrors whether state is DAILY.
	 */
	protected Boolean isOnDaily = false;
	
	// View
	private ScrollView scrollView;
	private TextView startTimeTextView;
	private TextView endTimeTextView;
	private TextView averagePaceTextView;
	private TextView distanceTextView;
	private TextView exerciseBurnTextView;
	private TextView exerciseTimeTextView;
	private TextView speedTextView;
	private TextView stepsTextView;
	private TextView exerciseTimeGoalTextView;
	private TextView distanceGoalTextView;
	private TextView lapTextView;
	private TextView averageHeartRateTextView;
	private TextView maxSpeedTextView;
	private TextView maxPaceTextView;
	private TextView inZoneTextView;
	private TextView yLabelTextView;
	private TextView yLabelTextViewRight;
	private Button selectButton;
	private Button shareButton;
	private Button gpsButton;
	private Button speedButton;
	private Button paceButton;
	private Button paceHrButton;
	private Button speedHrButton;
	private Button moreButton;
	private View mapLayout;
	protected View graphLayout;
	protected View graphLayoutBottom;
	
	protected Button graphLeftButton;
	protected Button graphRightButton;
	
	private DayExerciseFragment dayExerciseFragment;
	private DailyExerciseFragment dailyExerciseFragment;
	private NoDataFragment noDataFragment;
	private RunMapFragment mapFragment;
	private SupportMapFragment baiduSupportMapFragment;
	private HistoryHeartRatePaceFragment historyHeartRatePaceFragment;
	
	private TextView paceUnitTextView;
	private TextView distanceUnitTextView;
	private TextView speedUnitTextView;
	
	
	// for NORMAL_AREA
	
	protected XYMultipleSeriesDataset popUpDataset;
	protected XYMultipleSeriesRenderer popUpRenderer;
	protected GraphicalView popUpGraphView;
	protected CustomBarChart customPopUpBarChart;
	private XYSeriesRenderer barRenderer;
	private XYSeriesRenderer highlightRenderer;
	
	/**
	 * Filled only while updateDateButtons runs in DAILY, with one date per date button.
	 * dateButtonClickListener reads dates.get(tag) only when state is DAILY, so it relies on that
	 * refresh having happened first.
	 */
	protected List<Date> dates;
	
	// Special
	boolean hasGps = false;
	/**
	 * updateButtons sets both flags from the track data of oneDayDate and currentDayIndex, and
	 * they keep their old values when no track data is found. hasGps starts false, and
	 * onCreateView runs setUpMap before any update, so the first map container always gets a
	 * NoDataFragment.
	 */
	boolean hasHeartRate = false;
	
	// for NORMAL_AREA
	protected List<Float> popUpValues = new ArrayList<Float>();
	/**
	 * valueDate runs parallel to popUpValues: index i of each list describes the same bar. The
	 * touch listener and the x labels both rely on that alignment.
	 */
	protected List<Date> valueDate = new ArrayList<Date>();
	
	// for DailyExerciseFragment PopUp
	private RelativeLayout layoutForPop;
	
	/**
	 * Inflated once with no parent in setUpPopUpGraphView. The touch listener attaches it to
	 * layoutForPop while a finger is down and detaches it on release or cancel.
	 */
	private View indicator;
	private TextView indicatorTextView;
	/**
	 * The index of the bar drawn in the highlight series. The default of 30 is the last slot of
	 * the 31-value daily window, so the newest day is highlighted.
	 */
	private int highlightIndex = 30;
	
	/**
	 * Touch handling for the daily pop-up chart. It floats a date indicator over the bar under the
	 * finger and commits that bar's day on release. Touches left of x=134 snap to the first day
	 * and touches right of rightEdge snap to the last, both only above bottomEdge.
	 */
	private View.OnTouchListener graphTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// The coordinates are local to the chart view, so the pixel thresholds below are
			// measured from the chart's own top-left corner.
			float x = event.getX();
			float y = event.getY();
			
			Point touchPoint = new Point(x , y);
			int pointIndex = 0;
			
			// Both edges are dimension resources turned into pixels and truncated to int. Example:
			// a dimension that resolves to 640.7 px gives 640.
			int rightEdge = (int) getResources().getDimension(R.dimen.DP_320);
			int bottomEdge = (int) getResources().getDimension(R.dimen.DP_360);
			
			// Returns null when the touch is not on a bar, and in that case pointIndex stays 0.
			SeriesSelection series = popUpGraphView.getCurrentSeriesAndPoint(touchPoint);
			
			Settings settings = Session.getInstance().settings;
			
			// Hitting a bar updates the highlight and the indicator label for every action, before
			// the action-specific handling below.
			if(series != null ) {
				pointIndex = series.getPointIndex();
				highlightIndex = pointIndex;
				
				Date date = AndUtils.getDateOffsetDay(valueDate.get(pointIndex), 0, timeZone);
				indicatorTextView.setText(AndUtils.stringFromDateMD(date) + "");
			}
			
			if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				layoutForPop.removeView(indicator);
				
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The indicator is centred on the finger by subtracting half of its measured width
				// from x.
				float itemWidth = indicator.getWidth();
				
				// The indicator is attached only when the finger lands on a bar. In the snap
				// branches below, removing before adding keeps it attached exactly once, whether
				// or not this branch already added it.
				if(series != null ) {
					layoutForPop.addView(indicator);
					indicator.setX(x - itemWidth/2);
				}
	
				// A touch left of x=134 and above bottomEdge snaps the label to the first date in
				// valueDate, even when no bar was hit.
				if(x < 134 && y < bottomEdge) {
					Date date = AndUtils.getDateOffsetDay(valueDate.get(0), 0, timeZone);
					indicatorTextView.setText(AndUtils.stringFromDateMD(date) + "");
					
					layoutForPop.removeView(indicator);
					layoutForPop.addView(indicator);
					indicator.setX(x - itemWidth/2);
				} else if(x > rightEdge && y < bottomEdge) {
					Date date = AndUtils.getDateOffsetDay(valueDate.get(valueDate.size()-1), 0, timeZone);
					indicatorTextView.setText(AndUtils.stringFromDateMD(date) + "");
					
					layoutForPop.removeView(indicator);
					layoutForPop.addView(indicator);
					indicator.setX(x - itemWidth/2);
				}
				DLog.e(getTag(), "xxxxxxxxxxx" + x);
				DLog.e(getTag(), "yyyyyyyyyyy" + y);
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				
				// During a drag the indicator follows the finger only while it is over a bar. In
				// the edge zones it snaps to the first or last date and moves highlightIndex
				// there.
				float itemWidth = indicator.getWidth();
				
				if(series != null ) {
					indicator.setX(x - itemWidth/2);
				}
				
				if(x < 134 && y < bottomEdge) {		
					Date date = AndUtils.getDateOffsetDay(valueDate.get(0), 0, timeZone);
					indicatorTextView.setText(AndUtils.stringFromDateMD(date) + "");
					
					layoutForPop.removeView(indicator);
					layoutForPop.addView(indicator);
					indicator.setX(x - itemWidth/2);
					highlightIndex = 0;
				} else if(x > rightEdge && y < bottomEdge) {
					Date date = AndUtils.getDateOffsetDay(valueDate.get(valueDate.size()-1), 0, timeZone);
					indicatorTextView.setText(AndUtils.stringFromDateMD(date) + "");
					
					layoutForPop.removeView(indicator);
					layoutForPop.addView(indicator);
					indicator.setX(x - itemWidth/2);
					// 30 is the last index of the 31-value daily window, matching the edge-snap
					// date valueDate.get(valueDate.size()-1) used for the label.
					highlightIndex = 30;
				}
				
				DLog.e(getTag(), "xxxxxxxxxxx" + x);
				DLog.e(getTag(), "yyyyyyyyyyyy" + y);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				
				// Release commits the selection: the start, single-day and end dates all take the
				// chosen bar's date, and the indicator is detached first.
				layoutForPop.removeView(indicator);
				if(x < 134 && y < bottomEdge) {
					beginSelectedDate = AndUtils.getDateOffsetDay(valueDate.get(0), 0, timeZone);
					oneDayDate = valueDate.get(0);
					lastSelectedDate = valueDate.get(0);
				} else if(x > rightEdge && y < bottomEdge) {
					// The right-edge release reads index 30 directly, so this path expects the
					// daily window of 31 entries that updatePopUpDataset fetches.
					beginSelectedDate = AndUtils.getDateOffsetDay(valueDate.get(30), 0, timeZone);
					oneDayDate = valueDate.get(30);
					lastSelectedDate = valueDate.get(30);
				} else if(y >= bottomEdge) {
					
				} else {
					// pointIndex is still 0 when the release misses every bar, so a release above
					// bottomEdge between bars selects the first day of the window.
					beginSelectedDate = AndUtils.getDateOffsetDay(valueDate.get(pointIndex), 0, timeZone);
					oneDayDate = valueDate.get(pointIndex);
					lastSelectedDate = valueDate.get(pointIndex);
				}
			
				// Order matters here. Text and graph are refreshed first, then the dataset is
				// rebuilt with the new highlightIndex so the highlight moves, and the chart is
				// repainted last. A release below bottomEdge changes no dates but still runs this
				// refresh.
				updateTextViews();
				updateGraph();
				updateDataSetByDaily();
				updatePopUpGraphView();
			}
			// Returning true consumes the DOWN event, so the view keeps receiving the MOVE and UP
			// events this handler depends on.
			return true;
		}
	};
	
	private OnClickListener dateButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tags 0 to 6 come from the date buttons and tag 7 from the more button, all set in
			// setUpDateButtons.
			int tag = (Integer) v.getTag();
			int curIndex = dateIndex;
			// The more button opens the current-day view when the screen is in DAILY, keeping the
			// existing oneDayDate and resetting to its first record. In every state it resets
			// dateIndex and tag to 6.
			if (tag == 7) { // moreButton tag
				if ((state == State.DAILY)) {
					DLog.e("" , "is equal on date button");
					currentDayIndex = 0;
					state = State.CURRENT_DAY;
					mode = Mode.GRAPH;
				}
				tag = ExerciseHistoryFragment.this.dateIndex = 6;
			}
			else {
				// In DAILY a first tap only selects a date button, and a second tap on the already
				// selected one opens that date as a single day. Example: dateIndex is 6 and button
				// 6 is tapped, so oneDayDate becomes dates.get(6) and state switches to
				// CURRENT_DAY with the GRAPH mode.
				if ((curIndex == tag) && (state == State.DAILY)) {
					DLog.e("" , "is equal on date button");
					currentDayIndex = 0;
					oneDayDate = dates.get(tag);
					state = State.CURRENT_DAY;
					mode = Mode.GRAPH;
				}
				ExerciseHistoryFragment.this.dateIndex = tag;
			}
			// update() must come before updateGraph() so the dates and flags it recomputes are the
			// ones passed to the new child fragment.
			update();
			updateGraph();
		}
	};
	
	private OnClickListener buttonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			DLog.e("" , "on buttonClickListener, tag:" + tag);
			
			// tag = 0, current
			// tag = 1. Daily
			// tag = 2. Weekly
			// tag = 3, Monthly
			if(tag == 0) {
				// Current always returns to today: oneDayDate is rebuilt from the clock and the
				// record count is reloaded before the state switches.
				setLastDateToOneDayDate();
				currentDayIndex = 0;
			}
			
			// The tag is used directly as a State ordinal, so tags outside 0 to 3 would throw.
			state = State.values()[tag];
			
			if(state == State.DAILY) {
				isOnDaily = true;
				// Entering DAILY highlights the newest bar, slot 30 of the 31-day window.
				highlightIndex = 30;
				DLog.e(TAG, "buttonClickListener, tag = " + tag + " and date : ");
			} else {
				isOnDaily = false;
			}
			
			update();
			updateGraph();
		}
	};
	
  	
	private OnClickListener shareButtonClickListener = new OnClickListener() {
		public void onClick(View v) {
			DLog.e(TAG, "share button on click");
			sendEmail();
		}
	};
	
	private OnClickListener filterButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Button button = (Button) v;
			
			// Each filter button is told apart by its view id. All five buttons share this
			// listener and end with the same update() and updateGraph() refresh.
			switch (v.getId()) {
				case R.id.gpsButton: {
					mode = Mode.GPS;
					break;
				}
				case R.id.speedButton: {
					// From GPS the mode always returns to GRAPH. From any other mode it goes to
					// GRAPH only when the child's heart-rate flag is on, and that flag itself is
					// not cleared here.
					historyHeartRatePaceFragment.setMode(HistoryHeartRatePaceFragment.Mode.SPEED);
					
					isPace = false;
					if (mode == Mode.GPS) {
						mode = Mode.GRAPH;
					} else if (historyHeartRatePaceFragment.getHeartRateOn()) {
						mode = Mode.GRAPH;
					}
					break;
				}
				case R.id.paceButton: {
					historyHeartRatePaceFragment.setMode(HistoryHeartRatePaceFragment.Mode.PACE);
					
					isPace = true;
					
					if (mode == Mode.GPS) {
						mode = Mode.GRAPH;
					}
					else if (historyHeartRatePaceFragment.getHeartRateOn()) {
						mode = Mode.GRAPH;
					}
					break;
				}
				case R.id.paceHrButton: {
					// The button's selected state stands for the current heart-rate on or off
					// value, and updateButtons keeps it in step. Pressing while it is selected
					// turns heart rate off and falls back to GRAPH.
					boolean isPaceHrOn = button.isSelected();
					historyHeartRatePaceFragment.setHeartRateOn(!isPaceHrOn);
					if (historyHeartRatePaceFragment.getHeartRateOn()) {
						mode = Mode.HEART_RATE;
					} else {
						mode = Mode.GRAPH;
					}
					
					// The child mode is set after the toggle and isPace is cleared. updateButtons
					// then reads PACE from the child and highlights paceHrButton in HEART_RATE
					// mode.
					historyHeartRatePaceFragment.setMode(HistoryHeartRatePaceFragment.Mode.PACE);
					isPace = false;
					break;
				}
				case R.id.speedHrButton: {
					boolean isSpeedHrOn = button.isSelected();
					historyHeartRatePaceFragment.setHeartRateOn(!isSpeedHrOn);
					if (historyHeartRatePaceFragment.getHeartRateOn()) {
						mode = Mode.HEART_RATE;
					} else {
						mode = Mode.GRAPH;
					}
					
					// The same as the pace branch, but with the child mode SPEED, so updateButtons
					// highlights speedHrButton instead.
					historyHeartRatePaceFragment.setMode(HistoryHeartRatePaceFragment.Mode.SPEED);
					isPace = false;
					break;
				}
			}
			
			update();
			updateGraph();
		}
	};
	
	/**
	 * DayExerciseFragment reports which record it shows and how many exist. Only the text and
	 * buttons are refreshed here; updateGraph is not called, so the child fragment is not
	 * replaced.
	 */
	private DayExerciseFragmentListener dateFragmentListener = new DayExerciseFragmentListener() {
		@Override
		public void onIndexChanged(int index, int noOfRecords) {
			currentDayIndex = index;
			noOfCurrentDayRecords = noOfRecords;
			updateTextViews();
			updateButtons();
		}
	};
	
	/**
	 * DailyExerciseFragment asks to move the selected range by offset units. Moves to the right
	 * are refused once the range already reaches today, and accepted moves are followed by the
	 * usual refresh.
	 */
	private DailyExerciseFragmentListener dailyExerciseFragmentListener = new DailyExerciseFragmentListener() {
		@Override
		public void onShift(int offset) {
			Date today = new Date();
			DLog.e(TAG, "graphButtonClickListener, offset:" + offset);
			DLog.e(TAG, "graphButtonClickListener, today:" + today);
			DLog.e(TAG, "graphButtonClickListener, lastSelectedDate:" + lastSelectedDate);
			DLog.e(TAG, "graphButtonClickListener, lastSelectedDate - today:" + (lastSelectedDate.getTime() - today.getTime()));
			
			// 年

			SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy");
			yearFormatter.setTimeZone(timeZone);
			// Year, month and day are compared as separate integers, each formatted in the
			// fragment's timeZone, for both now and lastSelectedDate.
			int yearOfNow = Integer.parseInt(yearFormatter.format(today));
			int yearOfLast = Integer.parseInt(yearFormatter.format(lastSelectedDate));
			
			// 月

			SimpleDateFormat monthFormatter = new SimpleDateFormat("MM");
			monthFormatter.setTimeZone(timeZone);
			int monthOfNow = Integer.parseInt(monthFormatter.format(today));
			int monthOfLast = Integer.parseInt(monthFormatter.format(lastSelectedDate));
			
			// 日
			
			SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
			dayFormatter.setTimeZone(timeZone);
			int dateOfNow = Integer.parseInt(dayFormatter.format(today));
			int dateOfLast = Integer.parseInt(dayFormatter.format(lastSelectedDate));
			switch (state) {
				// In DAILY a move to the right (offset 1) is dropped when year, month and day of
				// lastSelectedDate are each at least today's. Example: today is day 10 of a month
				// and lastSelectedDate is day 10 of the same month, so the move is refused.
				case DAILY:
					// 右移的時候要判斷是否有選到當前時間
					if((offset == 1 && yearOfLast >= yearOfNow && monthOfLast >= monthOfNow && dateOfLast >= dateOfNow)) {
						return;
					} else {
						break;
					}
				case WEEKLY:
					if(offset == 1) {
						DLog.e(TAG, "graphButtonClickListener, yearOfNow:" + yearOfNow + ", monthOfNow:" + monthOfNow + ", dateOfNow:" + dateOfNow);
						DLog.e(TAG, "graphButtonClickListener, yearOfLast:" + yearOfLast + ", monthOfLast:" + monthOfLast + ", dateOfLast" + dateOfLast);
						// WEEKLY uses the same three-part check as DAILY, but only for moves to
						// the right.
						if(yearOfLast >= yearOfNow && monthOfLast >= monthOfNow && dateOfLast >= dateOfNow) {
							return;
						}
					}
					break;
				case MONTHLY:
					// MONTHLY compares only year and month, so any day within the current month
					// blocks a further move to the right.
					if(offset == 1 && yearOfLast >= yearOfNow && monthOfLast >= monthOfNow) {
						return;
					}
			}
			
			// Both ends move by the same amount: 1 day per unit in DAILY, 7 days per unit in
			// WEEKLY and 1 month per unit in MONTHLY. Example: offset -1 in WEEKLY moves both
			// dates 7 days back.
			switch (state) {
				case DAILY:
					beginSelectedDate = AndUtils.getDateOffsetDay(beginSelectedDate, offset, timeZone);
					lastSelectedDate = AndUtils.getDateOffsetDay(lastSelectedDate, offset, timeZone);
					break;
				case WEEKLY:
					beginSelectedDate = AndUtils.getDateOffsetDay(beginSelectedDate, offset * 7, timeZone);
					lastSelectedDate = AndUtils.getDateOffsetDay(lastSelectedDate, offset * 7, timeZone);
					break;
				case MONTHLY:
					beginSelectedDate = AndUtils.getDateOffsetMonth(beginSelectedDate, offset, timeZone);
					lastSelectedDate = AndUtils.getDateOffsetMonth(lastSelectedDate, offset, timeZone);
					break;
				default:
					break;
			}
			// update() runs updateDate, which rebuilds beginSelectedDate from lastSelectedDate, so
			// in these states the begin shift above is replaced by the derived value.
			update();
			updateGraph();
		}
	};
	
	private OnClickListener graphButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			DLog.e(TAG, "before currentDayIndex" + currentDayIndex);
			DLog.e(TAG, "before currentDayIndex" + noOfCurrentDayRecords);
			
			// The left arrow has tag -1 and the right arrow has tag 1, as set in setUpButtons.
			if ((Integer) v.getTag() == -1) {
				if (currentDayIndex > 0) {
					currentDayIndex -= 1;
				}
			}
			else {
				// The index may reach noOfCurrentDayRecords. updateTextViews treats any nonzero
				// index at or past the count as a request for the whole-day summary.
				if (currentDayIndex < noOfCurrentDayRecords) {
					currentDayIndex += 1;
				}
			}
			update();
			updateGraph();
			DLog.e(TAG, "after currentDayIndex" + currentDayIndex);
			DLog.e(TAG, "after currentDayIndex" + noOfCurrentDayRecords);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The application context is kept because the chart, renderer and indicator are built from
		// it.
		view = inflater.inflate(R.layout.sc_exercise_history, container, false);
		context = getActivity().getApplicationContext();
		
		// The order matters. moreButton is found in setUpTextViews before setUpDateButtons tags
		// it. setUpGraph creates historyHeartRatePaceFragment, which the filter listener and
		// updatePopUpDataset call. setUpPop builds the dataset that update() changes. At the first
		// updateGraph, state is CURRENT_DAY and mode is GRAPH, so a DayExerciseFragment is placed.
		setUpTitle();		
		setUpVariables();
		setUpScrollView();
		setUpTextViews();
		setUpButtons();
		setUpDateButtons();
		setUpGraph();
		updateTitle();
		setUpMap();
		setUpPop();
		
		updateGraph();
		update();
		
		return view;
	}
	
	private void setUpVariables() {
		// The range starts 30 days before today and ends today, so it spans 31 days. Offsets use
		// Session's appTimeZone, while normalisation uses the timeZone field.
		Date date = new Date();
		dateIndex = 6;
		oneDayDate = AndUtils.getNormalizedDate(date, timeZone);
		beginSelectedDate = AndUtils.getDateOffsetDay(oneDayDate, -30, Session.getInstance().appTimeZone);
		lastSelectedDate = AndUtils.getDateOffsetDay(oneDayDate,0, Session.getInstance().appTimeZone);
		isPace = false; // true = pace, false = speed
		
		// This replaces oneDayDate with today as converted through getAppDateFromSystemDate, and
		// loads that day's record count.
		setLastDateToOneDayDate();
		
		isOnDaily = false;
		currentDayIndex = 0;
		
		mode = Mode.GRAPH;
	}
		
	/**
	 * The title labels are only upper-cased. The value labels and unit labels are kept in fields,
	 * and updateTextViews and updateGraph rewrite them on each refresh.
	 */
	protected void setUpTextViews() {
		((TextView)findViewById(R.id.startTimeTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.endTimeTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.averageSpeedTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.distanceTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.exerciseTimeTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.caloriesBurnTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.averageSpeedTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.stepsTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.exerciseTimeGoalTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.distanceGoalTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.lapTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.averageHeartRateTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.maxSpeedTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.maxPaceTitleTextView)).setAllCaps(true);
		((TextView)findViewById(R.id.inZoneTitleTextView)).setAllCaps(true);
		
		startTimeTextView = ((TextView)findViewById(R.id.startTimeTextView));
		endTimeTextView = ((TextView)findViewById(R.id.endTimeTextView));
		averagePaceTextView = ((TextView)findViewById(R.id.averagePaceTextView));
		distanceTextView = ((TextView)findViewById(R.id.distanceTextView));
		exerciseTimeTextView = ((TextView)findViewById(R.id.exerciseTimeTextView));
		exerciseBurnTextView = ((TextView)findViewById(R.id.exerciseBurnTextView));
		speedTextView = ((TextView)findViewById(R.id.speedTextView));
		stepsTextView = ((TextView)findViewById(R.id.stepsTextView));
		exerciseTimeGoalTextView = ((TextView)findViewById(R.id.exerciseTimeGoalTextView));
		distanceGoalTextView = ((TextView)findViewById(R.id.distanceGoalTextView));
		lapTextView = ((TextView)findViewById(R.id.lapTextView));
		averageHeartRateTextView = ((TextView)findViewById(R.id.averageHeartRateTextView));
		maxSpeedTextView = ((TextView)findViewById(R.id.maxSpeedTextView));
		maxPaceTextView = ((TextView)findViewById(R.id.maxPaceTextView));
		inZoneTextView = ((TextView)findViewById(R.id.inZoneTextView));
		yLabelTextView = ((TextView)findViewById(R.id.yLabelTextView));
		yLabelTextViewRight = ((TextView)findViewById(R.id.yLabelTextViewRight));
		paceUnitTextView=((TextView)findViewById(R.id.textView_averagePacemikm));
		distanceUnitTextView=((TextView)findViewById(R.id.textView_wakwupmikm));
		speedUnitTextView=((TextView)findViewById(R.id.textView_speedmikm));
		
		// moreButton is looked up here so that setUpDateButtons can tag it 7 and updateTextViews
		// can toggle its visibility.
		moreButton = (Button) findViewById(R.id.moreButton);
	}
	
	/**
	 * The four group buttons are tagged with State ordinals and added to buttons in the same
	 * order, which updateButtons relies on when it highlights buttons.get(state.ordinal()).
	 */
	protected void setUpButtons() {
		Button button0 = (Button) findViewById(R.id.groupButton0);
		Button button1 = (Button) findViewById(R.id.groupButton1);
		Button button2 = (Button) findViewById(R.id.groupButton2);
		Button button3 = (Button) findViewById(R.id.groupButton3);
		
		button0.setTag(0);
		button1.setTag(1);
		button2.setTag(2);
		button3.setTag(3);
		button0.setOnClickListener(buttonClickListener);
		button1.setOnClickListener(buttonClickListener);
		button2.setOnClickListener(buttonClickListener);
		button3.setOnClickListener(buttonClickListener);
		buttons.add(button0);
		buttons.add(button1);
		buttons.add(button2);
		buttons.add(button3);
		
		selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		shareButton = (Button) findViewById(R.id.shareButton);
		shareButton.setOnClickListener(shareButtonClickListener);
		gpsButton = (Button) findViewById(R.id.gpsButton);
		speedButton = (Button) findViewById(R.id.speedButton);
		paceButton = (Button) findViewById(R.id.paceButton);
		paceHrButton = (Button) findViewById(R.id.paceHrButton);
		speedHrButton = (Button) findViewById(R.id.speedHrButton);
		
		gpsButton.setAllCaps(true);
		speedButton.setAllCaps(true);
		paceButton.setAllCaps(true);
		paceHrButton.setAllCaps(true);
		speedHrButton.setAllCaps(true);
		
		gpsButton.setOnClickListener(filterButtonClickListener);
		speedButton.setOnClickListener(filterButtonClickListener);
		paceButton.setOnClickListener(filterButtonClickListener);
		paceHrButton.setOnClickListener(filterButtonClickListener);
		speedHrButton.setOnClickListener(filterButtonClickListener);
		
		graphLeftButton = (Button) findViewById(R.id.graphLeftButton);
		graphRightButton = (Button) findViewById(R.id.graphRightButton);
		
		// The ±1 tags are the only way graphButtonClickListener tells the left and right arrows
		// apart.
		graphLeftButton.setTag(-1);
		graphRightButton.setTag(1);
		
		graphLeftButton.setOnClickListener(graphButtonClickListener);
		graphRightButton.setOnClickListener(graphButtonClickListener);
	}
	
	/**
	 * The date buttons are tagged with their own position, so a tag is also an index into
	 * dateButtons and dates.
	 */
	protected void setUpDateButtons() {
		Button dateButton0 = (Button) findViewById(R.id.dateButton0);
		Button dateButton1 = (Button) findViewById(R.id.dateButton1);
		Button dateButton2 = (Button) findViewById(R.id.dateButton2);
		Button dateButton3 = (Button) findViewById(R.id.dateButton3);
		Button dateButton4 = (Button) findViewById(R.id.dateButton4);
		Button dateButton5 = (Button) findViewById(R.id.dateButton5);
		Button dateButton6 = (Button) findViewById(R.id.dateButton6);
		
		dateButton0.setTag(0);
		dateButton1.setTag(1);
		dateButton2.setTag(2);
		dateButton3.setTag(3);
		dateButton4.setTag(4);
		dateButton5.setTag(5);
		dateButton6.setTag(6);
		// The more button gets tag 7 but is not added to dateButtons, so updateDateButtons never
		// selects or relabels it.
		moreButton.setTag(7);
		
		dateButton0.setOnClickListener(dateButtonClickListener);
		dateButton1.setOnClickListener(dateButtonClickListener);
		dateButton2.setOnClickListener(dateButtonClickListener);
		dateButton3.setOnClickListener(dateButtonClickListener);
		dateButton4.setOnClickListener(dateButtonClickListener);
		dateButton5.setOnClickListener(dateButtonClickListener);
		dateButton6.setOnClickListener(dateButtonClickListener);
		moreButton.setOnClickListener(dateButtonClickListener);
		
		dateButtons.add(dateButton0);
		dateButtons.add(dateButton1);
		dateButtons.add(dateButton2);
		dateButtons.add(dateButton3);
		dateButtons.add(dateButton4);
		dateButtons.add(dateButton5);
		dateButtons.add(dateButton6);
		
		dateButtonLayout = findViewById(R.id.dateButtonLayout);
	}
	
	private void setUpScrollView() {
		scrollView = (ScrollView) findViewById(R.id.scrollView);
	}
	
	/**
	 * Creates the child chart fragments and adds only historyHeartRatePaceFragment to the graph
	 * container. A freshly constructed dayExerciseFragment is not yet added, so the isAdded check
	 * passes on every call.
	 */
	@SuppressLint("ResourceAsColor")
	private void setUpGraph() {
		DLog.e(TAG, "setUpGraph(A)");
		graphLayout = findViewById(R.id.graphLayout1);
		
		graphLayoutBottom = findViewById(R.id.graphLayoutButtom);

		FragmentActivity activity = (FragmentActivity) getActivity();
		historyHeartRatePaceFragment = new HistoryHeartRatePaceFragment();
		
		dailyExerciseFragment = new DailyExerciseFragment();
		
		dayExerciseFragment = new DayExerciseFragment();
		noDataFragment = new NoDataFragment();
		
		dayExerciseFragment.setListener(dateFragmentListener);
		
		DLog.e(TAG, "setUpGraph(B)");
		if (!dayExerciseFragment.isAdded()) {
			DLog.e(TAG, "setUpGraph(C)");
			graphLayoutBottom.setBackgroundResource(R.color.workout_text_color);
			activity.getSupportFragmentManager().beginTransaction().add(R.id.graphContentFragment, historyHeartRatePaceFragment).commit();
		}
	}
	
	/**
	 * Renderer and dataset are built first because the chart view takes both in its constructor.
	 */
	private void setUpPop() {	
		setUpPopUpRenderer();
		setUpPopUpDataset();
		setUpPopUpGraphView();
	}
	
	/**
	 * The dataset step runs first because it refreshes popUpValues and valueDate, which the
	 * renderer step reads for labels and range.
	 */
	private void updatePop() {
		updatePopUpDataset();
		updatePopUpRenderer();
		updatePopUpGraphView();
	}
	
	protected void setUpPopUpRenderer() {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
               
        float left = AndUtils.convertDpToPixels(58, context);
        float right = AndUtils.convertDpToPixels(31, context);
        // The bottom margin comes from a helper applied to a base of 0 dp, and is converted to
        // pixels like the other sides.
        float bottom = AndUtils.convertDpToPixels(AndUtils.dirtyAChartEngineFixBottom(context, 0), context);
        DLog.e("", "left:" + left + " bottom:" + bottom);
        float top = AndUtils.convertDpToPixels(38, context);
        // AChartEngine takes margins in the order top, left, bottom, right.
        renderer.setMargins(new int[] {(int) top, (int) left, (int) bottom, (int) right});
               
        barRenderer = new XYSeriesRenderer();
        
        barRenderer.setColor(Color.parseColor("#0396ff"));
        barRenderer.setGradientEnabled(true);
        barRenderer.setGradientStart(0, Color.parseColor("#065DFF"));
        barRenderer.setGradientStop(10, Color.parseColor("#00CBFF"));
          
        // The highlight series uses one colour at both gradient ends, so the selected bar gets a
        // flat fill instead of the gradient used for series 0.
        highlightRenderer = new XYSeriesRenderer();

        highlightRenderer.setColor(Color.parseColor("#ff0033"));
        highlightRenderer.setGradientEnabled(true);
        highlightRenderer.setGradientStart(0, Color.parseColor("#ff0033"));
        highlightRenderer.setGradientStop(10, Color.parseColor("#ff0033"));
        
        
        // Renderers are matched to series by position: the first drives series 0 (all values) and
        // the second drives series 1 (the highlight).
        renderer.addSeriesRenderer(barRenderer);
        
        renderer.addSeriesRenderer(highlightRenderer);

        renderer.setChartTitle(""); 
        renderer.setBackgroundColor(Color.TRANSPARENT);
        renderer.setYLabelsAlign(Paint.Align.RIGHT);
       
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float spFontSize = 14;
        float labelTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spFontSize, metrics);
        renderer.setLabelsTextSize(labelTextSize);
        renderer.setBarSpacing(0.2);
        renderer.setXTitle(""); 
        renderer.setYTitle(""); 
        renderer.setShowGrid(true);
        renderer.setGridColor(Color.GRAY);
        // A count of 0 hides the numeric x labels, so only the text labels added in
        // updatePopUpRenderer appear.
        renderer.setXLabels(0);

        renderer.addYTextLabel(0, "");
        renderer.setYAxisColor(Color.TRANSPARENT);        
        // A placeholder range until updatePopUpRenderer sets one from real values.
        renderer.setRange(new double[] {0,100,0,100});
        
        // Zoom and pan are disabled, so the axes stay fixed while the touch listener maps finger
        // positions to bars.
        renderer.setZoomEnabled(false, false);
        renderer.setPanEnabled(false, false);     
        renderer.setShowLegend(false);
        
        renderer.setXLabelsColor(Color.WHITE);
        renderer.setYLabelsColor(0, (Color.parseColor("#0c4977")));
        renderer.setMarginsColor(Color.argb(0, 0x01,  0x01, 0x01));
        
        float fontSize = AndUtils.convertDpToPixels(20, context);
        renderer.setYLabelsPadding(fontSize);
        
        popUpRenderer = renderer;
	}
	
	/**
	 * Builds both series with a single zero value each, so the chart has a well-formed dataset
	 * before the first update fills it.
	 */
	protected void setUpPopUpDataset() {
		 
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
         
        for (int seriesIndex = 0; seriesIndex < ExerciseHistoryFragment.POP_UP_SERIES_NR; seriesIndex++) {
        CategorySeries currentSeries = new CategorySeries("");
         
            for (int valueIndex = 0; valueIndex < 1; valueIndex++) {
                
                if (seriesIndex == 1) {
                	if (valueIndex == 0) {
                		currentSeries.add(0);	
                	}
                } else {
                	currentSeries.add(0);
            	}
                
            }
        
            dataset.addSeries(seriesIndex, currentSeries.toXYSeries());
        
        }
    
        popUpDataset = dataset;
	}
	
	protected void setUpPopUpGraphView() {
		layoutForPop = (RelativeLayout) findViewById(R.id.popUpGraphContentLayout);
		// The view created by ChartFactory is immediately replaced by a GraphicalView around
		// CustomBarChart. That chart shares popUpDataset and popUpRenderer, so later changes to
		// either appear on the next repaint.
		popUpGraphView = ChartFactory.getBarChartView(context, popUpDataset, popUpRenderer, BarChart.Type.STACKED);
		customPopUpBarChart = new CustomBarChart(popUpDataset, popUpRenderer, BarChart.Type.STACKED);
		
		popUpGraphView = new GraphicalView(context, customPopUpBarChart);
		
		// The indicator is inflated with no parent. The touch listener attaches and detaches it on
		// demand.
		indicator = View.inflate(context, R.layout.graph_indicator, null);
		indicatorTextView = indicator.findViewById(R.id.indicatorTextView);
		
		popUpGraphView.setOnTouchListener(graphTouchListener);
		
		layoutForPop.addView(popUpGraphView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}
	
	// for update
	
	protected void updatePopUpDataset() {
		// Only DAILY fetches new data. In other states popUpValues and valueDate keep their
		// previous contents and are only regrouped into a single series.
		DLog.e("", "updatePopUpDataset(A)");
		if (state == State.DAILY) {
			// The child's mode decides between speeds and other per-day values. 31 is the window
			// size that highlightIndex 30 and the touch listener's right-edge snap expect.
			if (historyHeartRatePaceFragment.getMode() == HistoryHeartRatePaceFragment.Mode.SPEED) {
				popUpValues = RunManager.getInstance().getDailyRunSpeedsUntil(beginSelectedDate, 31);
			} else {
				popUpValues = RunManager.getInstance().getDailyRunValuesUntil(beginSelectedDate, 31);
			}
            
            valueDate = RunManager.getInstance().getDailyDatesUntil(beginSelectedDate, 31);
        }
		
		if (state == State.DAILY) {
			updateDataSetByDaily();
        } else {
        	updateDataSetByNoDaily();
        }
	
		DLog.e("", "updatePopUpDataset(B) " + popUpValues.size());
		
		// Every dataset refresh replays the grow-in animation.
		popUpGraphStartAnimation();
	}
	
	/**
	 * Rebuilds the two stacked series. Example: with 31 values and highlightIndex 30, series 1 is all
	 * zeros except its last entry, which equals the last base value.
	 */
	private void updateDataSetByDaily() {
		// Clearing first keeps the series count at two. Without it, series added in earlier passes
		// would pile up.
		popUpDataset.clear();	
		for (int seriesIndex = 0; seriesIndex < ExerciseHistoryFragment.POP_UP_SERIES_NR; seriesIndex++) {
	        CategorySeries currentSeries = new CategorySeries("");
	            for (int valueIndex = 0; valueIndex < popUpValues.size(); valueIndex++) {
	            	if (seriesIndex == 1) {
	            		// Series 1 carries a value only at highlightIndex, so only that bar is
	            		// drawn with the highlight renderer.
	            		if (valueIndex == highlightIndex) {
	            			currentSeries.add(popUpValues.get(valueIndex));	
	                	} else {
	                		currentSeries.add(0);
	                	}
	                } else {
	                	currentSeries.add(popUpValues.get(valueIndex));	
	                }
	            }
	            popUpDataset.addSeries(seriesIndex, currentSeries.toXYSeries());
	        }
	}
	
	/**
	 * Weekly and monthly views use one series with no highlight, so only the first renderer
	 * applies.
	 */
	private void updateDataSetByNoDaily() {
		popUpDataset.clear();	
		CategorySeries currentSeries = new CategorySeries("");
		for (int valueIndex = 0; valueIndex < popUpValues.size(); valueIndex++) {
            currentSeries.add(popUpValues.get(valueIndex));
        }
        popUpDataset.addSeries(currentSeries.toXYSeries());   
	}
	
	protected void updatePopUpRenderer() {
        
		DLog.e("", "updatePopUpRenderer(A)" + popUpValues.size());

        for (Float value : popUpValues) {

		}
        
        // An empty list would make Collections.max throw, so the labels, gradients and range keep
        // their previous values in that case.
        if (popUpValues.size() > 0) {
        	
            int noOfHours = popUpValues.size();

	        // Bars sit at x positions 1 to n, and a label is added every sixth bar. With 31 values
	        // these are bars 1, 7, 13, 19, 25 and 31, which means indexes 0, 6, 12, 18, 24 and 30
	        // of valueDate. Example: the 5th day of the third month is labelled "5/3".
	        for (int hour = 1; hour <= noOfHours; hour++) {

	            // label every sixth bar
	            if ((hour - 1) % 6 == 0) {
	            
	                Date date = valueDate.get(hour - 1);
		            // Date.getMonth() is zero-based.
		            popUpRenderer.addXTextLabel(hour, date.getDate()+"" + "/" +(date.getMonth() + 1));
	            }
    		}
	
            // The largest value sets the top of the y axis and the end of both gradients, so the
            // tallest bar reaches the full gradient.
            float f = Collections.max(popUpValues);
            DLog.e(getTag(), "f:" + f);
            double max1 = f;
            barRenderer.setGradientStart(0, Color.parseColor("#065DFF"));
            barRenderer.setGradientStop(max1, Color.parseColor("#00CBFF"));
            
            highlightRenderer.setGradientStart(0, Color.parseColor("#ff0033"));
            highlightRenderer.setGradientStop(max1, Color.parseColor("#ff0033"));
            
            // The half-unit padding keeps the outer bars clear of the edges. With 31 values the x
            // range is -0.5 to 31.5.
            popUpRenderer.setRange(new double[] {-0.5,popUpValues.size() + 0.5,0,max1});
        }
	}
		
	protected void updatePopUpGraphView() {
		// limited to account holders
		if (Session.getInstance().user == null) {
			// Without a user only the chart view is hidden, and the container's visibility is left
			// as it was.
			popUpGraphView.setVisibility(View.INVISIBLE);

		} else {
			// The container is shown only in DAILY, so the weekly and monthly data built by
			// updateDataSetByNoDaily is never visible.
			if (state == State.DAILY) {
				popUpGraphView.repaint();
				layoutForPop.setVisibility(View.VISIBLE);
			} else {
				layoutForPop.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Puts either a no-data fragment or a Baidu map fragment in the map container, chosen by hasGps
	 * at the time of the call.
	 */
	private void setUpBaiduMap() {
		mapLayout = findViewById(R.id.mapLayout);
		
		FragmentActivity activity = (FragmentActivity) getActivity();
		FragmentManager manager = activity.getSupportFragmentManager();
		
		
		if (!hasGps) {
			NoDataFragment noDataFragment = new NoDataFragment();
			manager.beginTransaction().replace(R.id.mapContentFragment, noDataFragment, "NoDataFragment").commit();
		} else {
			// 定义地图状态
			LatLng center = new LatLng(0, 0);
			// The map starts at 0,0 with zoom 15. In GPS mode updateGraph later moves it to the
			// first track point.
			BaiduMapOptions bo = new BaiduMapOptions().mapStatus(new MapStatus.Builder().target(center).zoom(15).build());
			bo.zoomControlsEnabled(false); 
			bo.overlookingGesturesEnabled(false);
			bo.rotateGesturesEnabled(false);
			bo.scaleControlEnabled(false);
			baiduSupportMapFragment = SupportMapFragment.newInstance(bo);
			manager.beginTransaction().replace(R.id.mapContentFragment, baiduSupportMapFragment, "map_fragment").commit();
		}
	}
	
	/**
	 * Both branches target the same container id. NoDataFragment goes through the support manager,
	 * while RunMapFragment goes through the activity's framework fragment manager.
	 */
	public void setUpGoogleMap() {
		
		mapLayout = findViewById(R.id.mapLayout);
		
		FragmentActivity activity = (FragmentActivity) getActivity();
		FragmentManager manager = activity.getSupportFragmentManager();
		
		if (!hasGps) {
			NoDataFragment noDataFragment = new NoDataFragment();
			manager.beginTransaction().replace(R.id.mapContentFragment, noDataFragment, "NoDataFragment").commit();
		} 
		else {
			mapFragment = new RunMapFragment();
			activity.getFragmentManager().beginTransaction().replace(R.id.mapContentFragment, mapFragment).commit();
			// While the map is touched the scroll view is told not to intercept, so drags pan the
			// map instead of scrolling the page.
			mapFragment.setListener(new CustomMapFragment.OnTouchListener() {
				@Override
				public void onTouch() {
					scrollView.requestDisallowInterceptTouchEvent(true);		
				}
			});
		}
	}
	private void setUpMap() {
		// Without settings the map choice defaults to GOOGLE.
		Settings.Map map = Settings.Map.GOOGLE;
		Settings settings = Session.getInstance().settings;
		if (settings != null) {
			map = settings.map;
		}
		if (map == Settings.Map.GOOGLE) {
			setUpGoogleMap();
		} else {
			setUpBaiduMap();
		}
		graphLayoutBottom = findViewById(R.id.graphLayoutButtom);
	}
	
	/**
	 * Derives beginSelectedDate from lastSelectedDate for the range views. CURRENT_DAY has no case
	 * and leaves the dates unchanged. A null lastSelectedDate makes beginSelectedDate null, and
	 * updateTextViews then shows the zero defaults.
	 */
	protected void updateDate() {
		switch (state) {
			case DAILY: {
				if (lastSelectedDate != null) {
					// DAILY also resets oneDayDate to today and starts the window at
					// lastSelectedDate normalised to its day.
					oneDayDate = AndUtils.getNormalizedDate(new Date(), timeZone);
					beginSelectedDate = AndUtils.getNormalizedDate(lastSelectedDate, timeZone);
				}
				else {
					beginSelectedDate = lastSelectedDate;
				}
				break;
			}
			case WEEKLY: {
				if (lastSelectedDate != null) {
					Date lastDate = AndUtils.getNormalizedWeek(lastSelectedDate, timeZone);
					// The range goes back 42 days, which is 6 weeks, from the normalised week.
					// Date button 6 (offset 6 × 7 = 42) therefore lands on the week that contains
					// lastSelectedDate, and button 0 lands six weeks earlier.
					beginSelectedDate = AndUtils.getDateOffsetDay(lastDate, -42, timeZone);
				}
				else {
					beginSelectedDate = lastSelectedDate;
				}
				
				break;
			}
			case MONTHLY: {
				if (lastSelectedDate != null) {
					Date lastDate = AndUtils.getNormalizedMonth(lastSelectedDate, timeZone);
					// The range goes back 6 months, so month button 6 is the month of
					// lastSelectedDate and button 0 is six months before it.
					beginSelectedDate = AndUtils.getDateOffsetMonth(lastDate, -6, timeZone);
				}
				else {
					beginSelectedDate = lastSelectedDate;
				}
				
				break;
			}
		}
	}
	
	private void popUpGraphStartAnimation() {
		// limited to account holders
		if (Session.getInstance().user != null) {
			// Hiding, attaching the animation and then showing again starts the animation on the
			// now-visible view.
			popUpGraphView.setVisibility(View.INVISIBLE);
			AnimationSet s = new AnimationSet(true);
			// Width stays at full scale while height grows from 0 to 1. The pivot is the right
			// edge horizontally and 80% of the view height vertically, so the bars grow outward
			// from that line over 1000 ms.
			ScaleAnimation scalAnim = new ScaleAnimation(1, 1, 0, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.8f);
			scalAnim.setFillAfter(true);
			s.addAnimation(scalAnim);
			s.setDuration(1000);
			popUpGraphView.setAnimation(s);
			
			popUpGraphView.setVisibility(View.VISIBLE);
		}
	}

	
	protected void updateTextViews() {
		// Every figure starts at zero or null, so when there is no range or no RunInfo the screen
		// shows zero defaults.
		Date startTime = null;
		Date endTime = null;
		float pace = 0;
		int distance  = 0;
		long exerciseTime = 0;
		int calories = 0;
		int steps = 0;
		float speed = 0;
		int goalDistancePercentage = 0;
		int goalExercisePercentage = 0;
		float averageHeartRate = 0;
		float maxSpeed = 0;
		double maxPace = 0;
		long inZoneTime = 0;
		
		Settings settings = Session.getInstance().settings;
		Settings.DistanceUnit distanceUnit = Settings.DistanceUnit.KM;
		Settings.TimeFormat timeFormat = Settings.TimeFormat.FORMAT_12;
		
		DLog.e( "" ,"settings is null : " + (settings == null));
		
		if (settings != null) {
			distanceUnit = settings.distanceUnit;
			timeFormat = settings.timeFormat;
		}
		
		// The unit labels follow the distance unit, and KM is the default when settings are
		// missing.
		if (distanceUnit == Settings.DistanceUnit.MILE) {
			paceUnitTextView.setText(R.string.c1_min_mi);
			distanceUnitTextView.setText(R.string.c1_miles);
			speedUnitTextView.setText(R.string.c1_mi_hr);

		} else {
			paceUnitTextView.setText(R.string.c1_min_km);
			distanceUnitTextView.setText(R.string.c1_km);
			speedUnitTextView.setText(R.string.c1_km_hr);
		}
		
		
		if (beginSelectedDate != null) {
			RunInfo runInfo = null;
			if (state == State.MONTHLY) {
				// MONTHLY reads one month starting dateIndex months after beginSelectedDate.
				Date selectedDate = AndUtils.getDateOffsetMonth(beginSelectedDate, dateIndex, timeZone);
				runInfo = RunManager.getInstance().getMonthlyRunInfo(selectedDate, 1);
				moreButton.setVisibility(View.INVISIBLE);
			}
			else if (state == State.CURRENT_DAY) {
				// An index that is nonzero and at or past the record count shows the whole-day
				// summary instead of one record. Example: 3 records and index 3 show the summary,
				// while index 2 shows the third record.
				if ((currentDayIndex >= noOfCurrentDayRecords) && (currentDayIndex != 0)) {
					runInfo = RunManager.getInstance().getDailyRunInfo(oneDayDate, 1);
				}
				else {
					runInfo = RunManager.getInstance().getDailyRunInfoByIndex(oneDayDate, currentDayIndex);
				}
				moreButton.setVisibility(View.INVISIBLE);
			}
			else if ((state == State.DAILY) || (state == State.WEEKLY)) {
				int noOfDays = 1;
				if (state == State.WEEKLY) {
					noOfDays = 7;
					moreButton.setVisibility(View.INVISIBLE);
					// WEEKLY reads 7 days starting dateIndex × 7 days after beginSelectedDate.
					// Example: dateIndex 6 starts 42 days later.
					Date selectedDate = AndUtils.getDateOffsetDay(beginSelectedDate, dateIndex * noOfDays, timeZone);				
					runInfo = RunManager.getInstance().getDailyRunInfo(selectedDate, noOfDays);
				}
				
				if (state == State.DAILY) {
					moreButton.setVisibility(View.VISIBLE);
					DLog.e(getTag(), "beginSelectedDatebeginSelectedDatebeginSelectedDatebeginSelectedDate" + beginSelectedDate.toGMTString());
					DLog.e(getTag(), "lastSelectedDatelastSelectedDatelastSelectedDatelastSelectedDate" + lastSelectedDate.toGMTString());
					// DAILY reads the single day at beginSelectedDate, and dateIndex plays no part
					// here.
					runInfo = RunManager.getInstance().getDailyRunInfo(beginSelectedDate, noOfDays);
				}
			}
			if (runInfo != null) {
				endTime = runInfo.endTime;
				pace = runInfo.pace;
				distance = runInfo.distance;
				exerciseTime = runInfo.exerciseTime;
				calories = runInfo.calories;
				steps = runInfo.steps;
				goalDistancePercentage = runInfo.goalDistancePercentage;
				goalExercisePercentage = runInfo.goalExercisePercentage;
				startTime = runInfo.startTime;
				maxSpeed = runInfo.maxSpeed;
				averageHeartRate = runInfo.avgHr;
				inZoneTime = runInfo.inZoneTime;
			}
		}
		
		if (pace > 0) {
			// Speed is 60 divided by pace. Example: a pace of 5 gives 1 / (5 / 60) = 12.
			speed = 1.0f / (pace / 60.0f);
		}
		
		// The stored max speed is divided by 10 before use. Example: 123 becomes 12.3.
		maxSpeed = (maxSpeed * (1.0f)) / 10.0f;
		maxPace = AndUtils.paceFromSpeed(maxSpeed);
		
		// Distance is divided by 1000. Example: 5230 becomes 5.23.
		float distanceInKM = (distance * 1.0f) / 1000.0f;
		
		// pace × 3600 is truncated to a whole number. Example: a pace of 5.5 gives 19800, which is
		// later formatted by stringFromTimeInterval.
		long timeInterval = (int) ((pace * 60.0f) * 60.0f);
		
		// The 24-hour format is written first, and the 12-hour branches overwrite it with the
		// custom format or "0:00".
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);
		formatter.setTimeZone(timeZone);
		
		// Weekly and monthly ranges have no single start or end, so both show the N/A string.
		if (!(state == State.CURRENT_DAY || state == State.DAILY)) {
			startTimeTextView.setText((getResources().getText(R.string.na_in_upper)) + "");
			endTimeTextView.setText((getResources().getText(R.string.na_in_upper)) + "");
		} else {
			if (startTime != null) {
				startTimeTextView.setText(formatter.format(startTime));
							
				if (timeFormat == Settings.TimeFormat.FORMAT_12) {
					startTimeTextView.setText(AndUtils.dateStringFromCustomFormat(startTime, timeZone));
				}
			}
			else {
				startTimeTextView.setText("00:00");			
				if (timeFormat == Settings.TimeFormat.FORMAT_12) {
					startTimeTextView.setText("0:00");
				}
			}
			
			if (endTime != null) {
				endTimeTextView.setText(formatter.format(endTime));
							
				if (timeFormat == Settings.TimeFormat.FORMAT_12) {
					endTimeTextView.setText(AndUtils.dateStringFromCustomFormat(endTime, timeZone));
				}
			}
			else {
				endTimeTextView.setText("00:00");			
				if (timeFormat == Settings.TimeFormat.FORMAT_12) {
					endTimeTextView.setText("0:00");
				}
			}
		}
		
		
		// A US locale with FLOOR rounding truncates to two decimals with a dot separator. Example:
		// 5.239 is shown as "5.23", never "5.24".
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(2); 
		nf.setMinimumFractionDigits(2); 
		nf.setRoundingMode(RoundingMode.FLOOR);
		
		distanceTextView.setText(nf.format(distanceInKM));
		
		if (distanceUnit == Settings.DistanceUnit.MILE) {
			distanceTextView.setText(nf.format(AndUtils.kmConvertToMile(distanceInKM)));
			
			if (pace > 0) {
				// For miles, speed is one km converted to miles, divided by pace in hours.
				speed = AndUtils.kmConvertToMile(1.0f) / (pace / 60.0f);
			}
			
			// The per-distance time is scaled through mileConvertToKm for miles. Distance, speed
			// and maximum values go through their own conversions.
			timeInterval = (long) AndUtils.mileConvertToKm(timeInterval * 1.0f);
			
			// The max values are converted only after maxPace has been derived from the km-based
			// maxSpeed.
			maxSpeed = AndUtils.kmConvertToMile(maxSpeed);
			maxPace = AndUtils.paceMileFromPaceKm(maxPace);
		}
		
		speedTextView.setText(nf.format(speed));
		
		// Calories and steps are formatted as whole numbers, using the same formatter with FLOOR
		// rounding.
		nf.setMaximumFractionDigits(0); 
		nf.setMinimumFractionDigits(0); 
		
		averagePaceTextView.setText(AndUtils.stringFromTimeInterval(timeInterval));
		
		exerciseTimeTextView.setText(AndUtils.stringFromTimeIntervalWithSecNoPad(exerciseTime));
		exerciseBurnTextView.setText(nf.format(calories));
		stepsTextView.setText(nf.format(steps));
		exerciseTimeGoalTextView.setText(goalExercisePercentage + "%");
		distanceGoalTextView.setText(goalDistancePercentage + "%");
		
		DLog.e(TAG,""+AndUtils.stringFromDouble( WorkoutManager.getInstance().getMaxSpeed(), 2));
		// Lap time comes from WorkoutManager, not from runInfo, so it does not change with the
		// selected record or range.
		lapTextView.setText(TimeUtil.secondFormHMS(WorkoutManager.getInstance().getLapTime()));
		
		averageHeartRateTextView.setText(averageHeartRate + "");
		maxSpeedTextView.setText(AndUtils.stringFromDouble(maxSpeed, 2));
		maxPaceTextView.setText(AndUtils.stringFromDouble(maxPace, 2) + "");
		inZoneTextView.setText(AndUtils.stringFromTimeIntervalWithSec(inZoneTime));
		
		updateTitle();
	}
	
	@SuppressLint("ResourceAsColor")
	protected void updateButtons() {
		DLog.e(TAG, "updateButtons(A)" + oneDayDate + " " + currentDayIndex);
		// The flags are set only when track data exists for oneDayDate and currentDayIndex, and
		// otherwise they keep their previous values. updateGraph reads hasHeartRate, and setUpMap
		// reads hasGps.
		TrackData trackData = RunManager.getInstance().getTrackData(oneDayDate, currentDayIndex);
		if (trackData != null) {
			if ((trackData.locations != null) && (trackData.locations.size() > 0)) {
				hasGps = true;
			}
			else {
				hasGps = false;
			}
			
			if ((trackData.heartRates != null) && (trackData.heartRates.size() > 0)) {
				hasHeartRate = true;
			}
			else {
				hasHeartRate = false;
			}
		}
		
		for (Button button : buttons) {
			button.setSelected(false);
		}
		
		// Exactly one group button is highlighted: the one whose index equals the state's ordinal.
		buttons.get(state.ordinal()).setSelected(true);
		
		// Setup Current text
        
        Button currentDateButton = buttons.get(0);
        
		// The Current button shows oneDayDate as month-day, or day-month when the settings ask for
		// DDMM. Without a date it shows the nil string.
		if (oneDayDate != null) {
			SimpleDateFormat format = new SimpleDateFormat("MMM-dd");
			format.setTimeZone(timeZone);
			
			if ((Session.getInstance().settings != null) && (Session.getInstance().settings.dateFormat == Settings.DateFormat.FORMAT_DDMM)) {
				format = new SimpleDateFormat("dd-MMM");
			}
				
			String dateString = format.format(oneDayDate);
            currentDateButton.setText(dateString);
		}
        else {
			currentDateButton.setText((getResources().getText(R.string.nil)) + "");
		}
		
		gpsButton.setSelected(false);
		speedButton.setSelected(false);
		paceButton.setSelected(false);
		paceHrButton.setSelected(false);
		speedHrButton.setSelected(false);

		
		// In GRAPH one of speed or pace is highlighted according to isPace. In HEART_RATE the HR
		// button that matches the child's mode is highlighted and the plain buttons are cleared.
		if (mode == Mode.GPS) {
			gpsButton.setSelected(true);
		} else if (mode == Mode.GRAPH){
			speedButton.setSelected(!isPace);
			paceButton.setSelected(isPace);
			graphLayoutBottom.setBackgroundResource(R.color.transparent);
		} else if (mode == Mode.HEART_RATE) {
			if (historyHeartRatePaceFragment.getMode() == HistoryHeartRatePaceFragment.Mode.SPEED) {
				speedButton.setSelected(false);
				paceButton.setSelected(false);
				speedHrButton.setSelected(true);
				graphLayoutBottom.setBackgroundResource(R.color.workout_text_color);
				paceHrButton.setSelected(false);
			} else if (historyHeartRatePaceFragment.getMode() == HistoryHeartRatePaceFragment.Mode.PACE) {
				paceHrButton.setSelected(true);
				speedHrButton.setSelected(false);
				speedButton.setSelected(false);
				graphLayoutBottom.setBackgroundResource(R.color.workout_text_color);
				paceButton.setSelected(false);
			}
		}
		
		// ＂＞＂＂＜＂ Button Visibility
		
		graphLeftButton.setVisibility(View.INVISIBLE);
		// The left arrow shows only when index > 0, and the right arrow only when index + 1 <
		// count. Example: with 3 records, index 0 shows only the right arrow and index 2 shows
		// only the left.
		graphRightButton.setVisibility(View.INVISIBLE);

		if (currentDayIndex > 0) {
			graphLeftButton.setVisibility(View.VISIBLE);
		}
		
		if ((currentDayIndex + 1) < noOfCurrentDayRecords) {
			graphRightButton.setVisibility(View.VISIBLE);
		}
	}
	
	protected void updateDateButtons() {
		for (Button button : dateButtons) {
			button.setSelected(false);
		}
		
		// dateIndex must be between 0 and 6, since dateButtons holds seven buttons.
		dateButtons.get(dateIndex).setSelected(true);
		
		if (state == State.CURRENT_DAY) {
			dateButtonLayout.setVisibility(View.INVISIBLE);
		} else {
			dateButtonLayout.setVisibility(View.VISIBLE);
			
			dates = new ArrayList<Date>();
			
			for (int index = 0; index < dateButtons.size(); index++) {
				String dateString = "";
				Button button = dateButtons.get(index);
				if (state == State.DAILY) {
					// In DAILY the row is hidden, but the loop still builds dates for
					// dateButtonClickListener. Each button gets beginSelectedDate plus index days,
					// labelled as day/month over the weekday.
					dateButtonLayout.setVisibility(View.INVISIBLE);
					SimpleDateFormat format = new SimpleDateFormat("d/MMM\nE");
					format.setTimeZone(timeZone);
					Date date = AndUtils.getDateOffsetDay(beginSelectedDate, index, timeZone);
					dates.add(date);
					dateString = format.format(date);
					
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				}
				else if (state == State.WEEKLY) {
					
					Date date = AndUtils.getDateOffsetDay(beginSelectedDate, index * 7, timeZone);
					// Week labels show the first day, a dash and the last day, then the month. The
					// last day is spliced into the pattern, and digits in a SimpleDateFormat
					// pattern are literal. Example: a start on day 3 gives the pattern
					// "dd-09\nMMM" and the label 03-09 over the month.
					Date lastDay = AndUtils.getDateOffsetDay(beginSelectedDate, index * 7 + 6, timeZone);
					
					SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
					dayFormat.setTimeZone(timeZone);
					String lastDate = dayFormat.format(lastDay);
                    
					String format = String.format("dd-%s\nMMM", lastDate);
					
					SimpleDateFormat format1 = new SimpleDateFormat(format);
					format1.setTimeZone(timeZone);
					dateString = format1.format(date);
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				}
				else if (state == State.MONTHLY) {
					SimpleDateFormat format = new SimpleDateFormat("MMM");
					format.setTimeZone(timeZone);
					// Month buttons show the short month name of beginSelectedDate plus index
					// months.
					Date date = AndUtils.getDateOffsetMonth(beginSelectedDate, index, timeZone);
					dateString = format.format(date);
                    
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				}
				button.setText(dateString);
			}
		}
	}
	
	private void updateGraph() {
		Settings settings = Session.getInstance().settings;
		Settings.DistanceUnit distanceUnit = Settings.DistanceUnit.KM;
		if (settings != null) {
			distanceUnit = settings.distanceUnit;
		}
		
		// A single day shows a map, the day chart or the heart-rate chart according to mode. Each
		// range state instead gets a fresh DailyExerciseFragment.
		if(state == State.CURRENT_DAY) {
			// 如果是地图模式就将它以地图显示出来
			if (mode == Mode.GPS) {
				// GPS mode rebuilds the map fragment on every refresh, choosing no-data or map
				// from the current hasGps.
				setUpMap();
				yLabelTextViewRight.setVisibility(View.INVISIBLE);
				yLabelTextView.setVisibility(View.INVISIBLE);
				if (mapFragment != null) {
					mapFragment.setRunRecord(oneDayDate, currentDayIndex);
				}
				DLog.e(TAG, "updateGraph(A)");
				if (baiduSupportMapFragment != null) {
					// Drawing happens only when a Baidu map fragment exists and returns a map.
					// Clearing first removes the line from the previous record.
					BaiduMap baiduMap = baiduSupportMapFragment.getBaiduMap();
					if (baiduMap != null) {
						DLog.e(TAG, "updateGraph(B)");
						// 清空地图上所有覆盖物及信息窗口
						baiduMap.clear();
						// 地图触摸事件的监听
						baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
						
							@Override
							public void onTouch(MotionEvent event) {
								scrollView.requestDisallowInterceptTouchEvent(true);
							}
						});
						
						// 画线的坐标集
						List<LatLng> points = new ArrayList<LatLng>();
						// The map is centred on the first point that is added.
						MapStatusUpdate mapStatusUpdate = null;
						
						TrackData trackData = RunManager.getInstance().getTrackData(oneDayDate, currentDayIndex);
						DLog.e(TAG, "updateGraph(B1)" + trackData);
						if (trackData != null) {
							DLog.e(TAG, "updateGraph(B2)" + trackData.locations);
							if (trackData.locations != null) {
								DLog.e(TAG, "updateGraph(B3)" + trackData.locations.size());
							}
						}
						if ((trackData != null)  && (trackData.locations != null) && (trackData.locations.size() > 0)) {
							
							DLog.e(TAG, "updateGraph(C)");
							
							// Each location is converted from GPS coordinates by the SDK's
							// CoordinateConverter, and that converted point is the one drawn. The
							// PositionUtils result is only logged and wrapped, and because trueGps
							// is freshly constructed, the branch below runs for every location.
							for (LocationRecord location : trackData.locations) {
								DLog.e(TAG, "updateGraph(D)");
								LatLng pt = new LatLng(location.getLatitude(), location.getLongitude());
								CoordinateConverter converter= new CoordinateConverter();
								converter.coord(pt);
					        	converter.from(CoordinateConverter.CoordType.GPS);
					        	pt = converter.convert();
					        	DLog.e(TAG, "before x:" + location.getLatitude() + "y:" + location.getLongitude());
					        	Gps copiedTrueGps = PositionUtils.gps84_To_Bd09(location.getLatitude(), location.getLongitude());
					        	DLog .e(TAG, "after x:" + copiedTrueGps.getWgLat() + "y:" + copiedTrueGps.getWgLon());
					        	Gps trueGps = new Gps(copiedTrueGps.getWgLat(), copiedTrueGps.getWgLon());
								if (trueGps != null) {
									DLog.e(TAG, "updateGraph(E)");
									points.add(pt);
									if (mapStatusUpdate == null) {
										DLog.e(TAG, "updateGraph(F)");
										mapStatusUpdate = MapStatusUpdateFactory.newLatLng(pt);
									}
								}
							}
							
							// A line is drawn only for 2 to 10000 points, so a single point still
							// centres the map but draws nothing.
							if ((points.size() >= 2) && (points.size() <= 10000)) {
								// 这里是地图上显示的跑步的线路
								OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
								baiduMap.addOverlay(ooPolyline);
							}
							
							if (mapStatusUpdate != null) {
								baiduMap.setMapStatus(mapStatusUpdate);
							}
						}
					}
				}
				mapLayout.setVisibility(View.VISIBLE);
				graphLayout.setVisibility(View.INVISIBLE);
			} else if (mode == Mode.GRAPH) {
				mapLayout.setVisibility(View.INVISIBLE);
				graphLayout.setVisibility(View.VISIBLE);
				yLabelTextView.setVisibility(View.VISIBLE);
				if (distanceUnit == Settings.DistanceUnit.MILE) {
					if (!isPace) {
						yLabelTextView.setText("" + getResources().getString(R.string.speed) + "\n" + getResources().getString(R.string.c1_mi_hr));
					} else {
						yLabelTextView.setText("" + getResources().getString(R.string.pace) + "\n" + getResources().getString(R.string.c1_min_mi));
					}
				} else {
					if (!isPace) {
						yLabelTextView.setText("" + getResources().getString(R.string.speed) + "\n" + getResources().getString(R.string.c1_km_hr));
					} else {
						yLabelTextView.setText("" + getResources().getString(R.string.pace) + "\n" + getResources().getString(R.string.c1_min_km));
					}
				}
				yLabelTextViewRight.setVisibility(View.INVISIBLE);
				FragmentActivity activity = (FragmentActivity) getActivity();
				// A new day chart is built on each refresh from oneDayDate, isPace and
				// currentDayIndex, and replaces whatever the graph container held.
				dayExerciseFragment = new DayExerciseFragment();
				dayExerciseFragment.setListener(dateFragmentListener);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("date", oneDayDate);
				bundle.putBoolean("isPace", isPace);
				bundle.putInt("index", currentDayIndex);
				dayExerciseFragment.setArguments(bundle);
				
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.graphContentFragment, dayExerciseFragment).commit();
			} else if (mode == Mode.HEART_RATE) {
				mapLayout.setVisibility(View.INVISIBLE);
				graphLayout.setVisibility(View.VISIBLE);
				
				FragmentActivity activity = (FragmentActivity) getActivity();
				noDataFragment = new NoDataFragment();
			
				// Without heart-rate data the labels are hidden and a no-data fragment fills the
				// container.
				if (!hasHeartRate) {
					yLabelTextViewRight.setVisibility(View.INVISIBLE);
					yLabelTextView.setVisibility(View.INVISIBLE);
					activity.getSupportFragmentManager().beginTransaction().replace(R.id.graphContentFragment, noDataFragment).commit();
				} else {
					yLabelTextViewRight.setVisibility(View.VISIBLE);
					yLabelTextView.setVisibility(View.VISIBLE);
					HistoryHeartRatePaceFragment.Mode mode = historyHeartRatePaceFragment.getMode();
					if (mode == HistoryHeartRatePaceFragment.Mode.SPEED) {
						yLabelTextView.setText(getResources().getString(R.string.speed));
					} else {
						yLabelTextView.setText(getResources().getString(R.string.pace));
					}
					yLabelTextViewRight.setText(getResources().getString(R.string.hrm));
					DLog.e(TAG, "current mode:" + mode);
					Bundle bundle = new Bundle();
					bundle.putSerializable("date", oneDayDate);
					bundle.putInt("index", currentDayIndex);
					bundle.putSerializable("mode", mode);
					// The new instance replaces the field and inherits the previous instance's
					// mode through the "mode" argument. Later filter clicks and getMode calls then
					// act on this new instance.
					historyHeartRatePaceFragment = new HistoryHeartRatePaceFragment();
					historyHeartRatePaceFragment.setArguments(bundle);
					activity.getSupportFragmentManager().beginTransaction().replace(R.id.graphContentFragment, historyHeartRatePaceFragment).commit();
				}
			}
			graphLayoutBottom.setVisibility(View.VISIBLE);
		// 如果不是per day的模式
		} else {
			// Range views hide the map and the bottom strip, and the y label follows the distance
			// unit and isPace just as in GRAPH mode.
			mapLayout.setVisibility(View.INVISIBLE);
			graphLayout.setVisibility(View.VISIBLE);
			graphLayoutBottom.setVisibility(View.INVISIBLE);
			
			yLabelTextViewRight.setVisibility(View.INVISIBLE);
			if (distanceUnit == Settings.DistanceUnit.MILE) {
				if (!isPace) {
					yLabelTextView.setText("" + getResources().getString(R.string.speed) + "\n" + getResources().getString(R.string.c1_mi_hr));
				} else {
					yLabelTextView.setText("" + getResources().getString(R.string.pace) + "\n" + getResources().getString(R.string.c1_min_mi));
				}
			} else {
				if (!isPace) {
					yLabelTextView.setText("" + getResources().getString(R.string.speed) + "\n" + getResources().getString(R.string.c1_km_hr));
				} else {
					yLabelTextView.setText("" + getResources().getString(R.string.pace) + "\n" + getResources().getString(R.string.c1_min_km));
				}
			}
			yLabelTextViewRight.setVisibility(View.INVISIBLE);

			FragmentActivity activity = (FragmentActivity) getActivity();
			DailyExerciseFragment.State childState = DailyExerciseFragment.State.DAILY;
			
			switch (state) {
				case WEEKLY: childState = DailyExerciseFragment.State.WEEKLY;
					break;
				case MONTHLY: childState = DailyExerciseFragment.State.MONTHLY;
					break;
				// CURRENT_DAY never reaches this branch, so the default case only covers DAILY.
				default: childState = DailyExerciseFragment.State.DAILY;
			}
			
			dailyExerciseFragment = new DailyExerciseFragment();

			dailyExerciseFragment.setListener(dailyExerciseFragmentListener);
			
			Bundle bundle = new Bundle();
			// The child receives the button slot, the range type, the range end and the speed or
			// pace choice. Its onShift calls come back through dailyExerciseFragmentListener.
			bundle.putInt("dateIndex", dateIndex);
			bundle.putSerializable("state", childState);
			bundle.putSerializable("date", lastSelectedDate);
			bundle.putBoolean("isPace", isPace);
			dailyExerciseFragment.setArguments(bundle);
			
			DLog.e(TAG, "updateGraph(C)");
			activity.getSupportFragmentManager().beginTransaction().replace(R.id.graphContentFragment, dailyExerciseFragment).commit();
			DLog.e(TAG, "updateGraph(D)");

		}
	}
	
	private void update() {
		// updateDate runs first because the text, buttons and pop-up chart all read the
		// beginSelectedDate it recomputes.
		updateDate();
		updateTextViews();
		updateButtons();
		updateDateButtons();
		
		updatePop();
	}
	
	protected void setLastDateToOneDayDate() {
		// The system time is converted to app time and then normalised to the day, so "today"
		// follows the fragment's timeZone.
		Date today = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
		oneDayDate = AndUtils.getNormalizedDate(today, timeZone);
		
		if (oneDayDate != null) {
			// The record count is reloaded only when a date was produced, and the previous count
			// is kept otherwise.
			noOfCurrentDayRecords = RunManager.getInstance().getNoOfRunRecords(oneDayDate);
		}
	}
	
	protected File dumpScreen() {
		ScrollView pageView = (ScrollView) findViewById(R.id.scrollView);
		// The size of the scroll view's child is the full page, including the part scrolled out of
		// view.
		final int width = pageView.getChildAt(0).getWidth();
		final int height = pageView.getChildAt(0).getHeight();

		ViewGroup.LayoutParams param = pageView.getLayoutParams();

		// The scroll view is laid out at the full page size so that draw() renders everything, not
		// just the visible viewport.
		pageView.layout(0, 0, width, height);

		Bitmap capturedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

		Canvas canvas = new Canvas(capturedBitmap);
		pageView.draw(canvas);

		// Re-applying the saved params requests a new layout, which returns the scroll view to its
		// normal size after the capture.
		pageView.setLayoutParams(param);

		// save capture bitmap to external storage
		String fileName = "screen_dump";
		// The same file name is reused, and any earlier dump is deleted before writing.
		File picturePath = AndUtils.getPictureExternalPathByString(context, fileName);
		if (picturePath.exists()) {
			picturePath.delete();
		}
		if (capturedBitmap != null) 
		{
		    try
		    {       
		        // JPEG at quality 100. A write failure is only printed, and the path is still
		        // returned.
		        OutputStream fout = new FileOutputStream(picturePath);
		        capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
		        fout.flush();
		        fout.close();
		    }
		    catch(Exception ex)
		    {
		        ex.printStackTrace();
		    }
		    
		}
		
		return picturePath;
	}
	
	protected void sendEmail() {
        try {
            // An ACTION_SEND intent with an image type, a subject and body text, and an empty
            // recipient array.
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("image/*");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "a screen capture");
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Hi~");
            
            // save capture image as file
            File f = dumpScreen();
            
            // The screenshot file is attached as a file URI, and any failure while building or
            // starting the chooser is only printed.
            Uri uri = Uri.fromFile(f);
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            
            startActivity(Intent.createChooser(emailIntent, (getResources().getText(R.string.send_mail)) + ""));
            
         } catch (Exception ex) {
        	 ex.printStackTrace();
         }
	}
}
