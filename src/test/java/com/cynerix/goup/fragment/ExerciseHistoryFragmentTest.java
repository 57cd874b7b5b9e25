/*
 * Robolectric tests of the exercise history screen, opened straight onto its tab through the
 * startFragment intent extra. Before each test, four runs are stored: two today (one with GPS and
 * heart rate, one with an empty track), one in the previous week and one two months back. The
 * tests step through runs, switch between the day, week, month and 31-day views, and swap graph
 * and map fragments. They then read text views, chart fragments found in the support fragment
 * manager and the map overlays. The share test also follows the started intent to the picture file
 * it names.
 */
package com.cynerix.goup.fragment;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.cynerix.goup.TestSupport;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.fragment.graph.HistoryHeartRatePaceFragment;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.Gps;
import com.cynerix.goup.util.PositionUtils;
import com.cynerix.smarttemperature.R;
import com.google.android.gms.maps.GoogleMap;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.TimeZone;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ExerciseHistoryFragmentTest {
	private final TimeZone zone = Session.getInstance().appTimeZone;
	private Date today;
	private Date lastWeek;
	private TabActivity activity;

	/**
	 * Ann's runs as the workout stores them: today 7:00, 5 km, with GPS and heart rate; today 18:00,
	 * 3 km, a track without either; a 6 km run in last week; a 2 km run two months back.
	 */
	@Before
	public void storeRuns() {
		User ann = TestSupport.signIn("Ann", 62);
		Session.getInstance().settings.timeFormat = Settings.TimeFormat.FORMAT_24;
		today = AndUtils.getNormalizedDate(new Date(), zone);
		// The start of the current week minus six days is always a day inside the previous week,
		// whatever weekday today is.
		lastWeek = AndUtils.getDateOffsetDay(AndUtils.getNormalizedWeek(today, zone), -6, zone);
		// Counting from the first of the month keeps the date two whole calendar months back.
		Date twoMonthsBack = AndUtils.getDateOffsetMonth(AndUtils.getNormalizedMonth(today, zone), -2, zone);
		RunManager runs = RunManager.getInstance();
		int first = runs.addRunEntry(at(today, 7 * 60), at(today, 7 * 60 + 30), 0, 1800, 0, 4000, 5000, 300, 100, 125, 160, 140, 600, ann.userID);
		// The track holds speeds, three heart rates and three latitude/longitude pairs; it feeds
		// the heart-rate overlays and the map.
		runs.addTrackData(first, 5, "10,12", "120,150,140", "35.10,139.10,35.11,139.11,35.12,139.13");
		// This run stores zeros in the heart-rate fields.
		int second = runs.addRunEntry(at(today, 18 * 60), at(today, 18 * 60 + 20), 0, 1200, 0, 3000, 3000, 200, 90, 100, 0, 0, 0, ann.userID);
		// The track has speeds but empty heart-rate and coordinate strings, so its pace/HR graph
		// and its map show NoDataFragment.
		runs.addTrackData(second, 5, "9,9", "", "");
		// 6 km in 2160 s (36 minutes) is 6:00 min/km and 10.00 km/h, as the week view shows.
		runs.addRunEntry(at(lastWeek, 9 * 60), at(lastWeek, 9 * 60 + 36), 0, 2160, 0, 5000, 6000, 400, 100, 110, 150, 130, 0, ann.userID);
		// 2 km in 720 s, shown as 0:12:00 in the month view.
		runs.addRunEntry(at(twoMonthsBack, 9 * 60), at(twoMonthsBack, 9 * 60 + 12), 0, 720, 0, 2000, 2000, 100, 100, 110, 150, 130, 0, ann.userID);
	}

	private Date at(Date day, int minutes) {
		return AndUtils.getDateOffsetMinute(day, minutes, zone);
	}

	private ExerciseHistoryFragment open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class);
		intent.putExtra("startFragment", TabActivity.StartFragment.EXERCISE_HISTORY.ordinal());
		activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
		idle();
		return (ExerciseHistoryFragment) activity.getFragmentManager().findFragmentById(R.id.tabContent);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Each text is followed by '|', so every expected string ends with one.
	 */
	private String texts(int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(text(id)).append('|');
		}
		return texts.toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	/**
	 * Chart fragments and the Baidu SupportMapFragment live in the support fragment manager.
	 * RunMapFragment is looked up in the framework manager instead.
	 */
	private Object graph(int container) {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	@Test
	public void eachRunOfTheDayIsReviewedWithItsHeartRateOrNoData() {
		open();
		// Besides the pace and speed of 5 km in 30 minutes, this checks the stored fields 140, 125
		// and 600. They appear as 140.0 average heart rate, 12.50 max speed and 00:10:00 in zone;
		// 4.80 is 60 / 12.50.
		assertEquals("07:00|07:30|6:00|10.00|5.00|0:30:00|300|140.0|12.50|4.80|00:10:00|", texts(R.id.startTimeTextView,
				R.id.endTimeTextView, R.id.averagePaceTextView, R.id.speedTextView, R.id.distanceTextView, R.id.exerciseTimeTextView,
				R.id.exerciseBurnTextView, R.id.averageHeartRateTextView, R.id.maxSpeedTextView, R.id.maxPaceTextView, R.id.inZoneTextView));
		assertEquals("Speed\nkm/hr", text(R.id.yLabelTextView));

		click(R.id.speedHrButton);
		// The speed/HR button replaces the graph container's fragment and adds a right-hand HRM
		// axis label.
		assertTrue(graph(R.id.graphContentFragment) instanceof HistoryHeartRatePaceFragment);
		assertEquals("Speed|HRM|", texts(R.id.yLabelTextView, R.id.yLabelTextViewRight));
		click(R.id.speedHrButton);

		click(R.id.graphRightButton);
		assertEquals("18:00|18:20|3.00|10.00|", texts(R.id.startTimeTextView, R.id.endTimeTextView, R.id.distanceTextView,
				R.id.maxSpeedTextView));
		// The left arrow shows once a later run of the day is selected.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.graphLeftButton).getVisibility());
		click(R.id.paceHrButton);
		// The evening run has no heart rates, so the pace/HR graph becomes a NoDataFragment.
		assertTrue(graph(R.id.graphContentFragment) instanceof NoDataFragment);
	}

	@Test
	public void gpsDrawsTheRouteOnTheGoogleMapOrSaysNoData() {
		open();
		click(R.id.gpsButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapLayout).getVisibility());
		GoogleMap map = ((RunMapFragment) activity.getFragmentManager().findFragmentById(R.id.mapContentFragment)).getMap();
		assertEquals(1, map.getPolylines().size());
		assertEquals(3, map.getPolylines().get(0).getPoints().size());
		// On this screen the camera targets the route's first point.
		assertEquals(35.10, map.getCameraPosition().target.latitude, 1e-9);

		click(R.id.graphRightButton);
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.mapContentFragment);
		NoDataFragment noData = (NoDataFragment) graph(R.id.mapContentFragment);
		// The NoDataFragment's view is the container's last child, so it is drawn above the map.
		assertEquals(noData.getView(), container.getChildAt(container.getChildCount() - 1));
		assertEquals("No data", ((TextView) noData.getView()).getText());
	}

	@Test
	public void gpsDrawsTheRouteOnTheBaiduMapInItsCoordinates() {
		// With the Baidu map setting, the map is a Baidu SupportMapFragment and points go through
		// the BD-09 conversion.
		Session.getInstance().settings.map = Settings.Map.BAIDU;
		open();
		click(R.id.gpsButton);
		BaiduMap map = ((SupportMapFragment) graph(R.id.mapContentFragment)).getBaiduMap();
		assertEquals(1, map.getOverlays().size());
		PolylineOptions route = (PolylineOptions) map.getOverlays().get(0);
		assertEquals(3, route.getPoints().size());
		Gps start = PositionUtils.gps84_To_Bd09(35.10, 139.10);
		// The camera target and every route point use the converted coordinates, not the stored
		// GPS ones.
		assertEquals(start.getWgLat(), map.getMapStatus().target.latitude, 1e-9);
		assertEquals(start.getWgLon(), route.getPoints().get(0).longitude, 1e-9);
		// BD-09 lies some hundred metres off GPS.
		assertTrue(Math.abs(start.getWgLat() - 35.10) > 0.001 && Math.abs(start.getWgLon() - 139.10) > 0.001);
		// The converted point stays within 0.01 degrees of latitude and 0.02 of longitude.
		assertTrue(Math.abs(start.getWgLat() - 35.10) < 0.01 && Math.abs(start.getWgLon() - 139.10) < 0.02);
	}

	@Test
	public void weeksAndMonthsShowTheirTotals() {
		open();
		click(R.id.groupButton2);
		// The current week holds only today's two runs: 8 km, 50 minutes, 500 burned and 7,000
		// steps, with no single start time.
		assertEquals("N/A|8.00|0:50:00|500|7,000|", texts(R.id.startTimeTextView, R.id.distanceTextView, R.id.exerciseTimeTextView,
				R.id.exerciseBurnTextView, R.id.stepsTextView));
		// dateButton5 selects the week holding the 6 km run.
		click(R.id.dateButton5);
		assertEquals("6.00|6:00|10.00|", texts(R.id.distanceTextView, R.id.averagePaceTextView, R.id.speedTextView));

		// groupButton3 switches to months, and dateButton4 picks the month holding the 2 km run.
		click(R.id.groupButton3);
		click(R.id.dateButton4);
		assertEquals("2.00|0:12:00|2,000|", texts(R.id.distanceTextView, R.id.exerciseTimeTextView, R.id.stepsTextView));
	}

	@Test
	public void pickingADayOnThe31DayChartShowsAndOpensIt() {
		ExerciseHistoryFragment screen = open();
		click(R.id.groupButton1);
		// The 31-day chart starts 30 days before today, so its last slot is today. Its label at x
		// = 31 is today's day/month.
		assertEquals(AndUtils.getDateOffsetDay(today, -30, zone), screen.valueDate.get(0));
		assertEquals(today.getDate() + "/" + (today.getMonth() + 1), screen.popUpRenderer.getXTextLabels().get(31.0));

		// The bar of last week's run: bars sit at x = 1..31 on -0.5..31.5 between the margins.
		int bar = 30 - AndUtils.daysBetween(lastWeek, today);
		View chart = ((ViewGroup) activity.findViewById(R.id.popUpGraphContentLayout)).getChildAt(0);
		// A left margin of 58 dp and a right margin of 31 dp leave the plot width. That width
		// spans 32 x units, so index 22 lands 23.5/32 of the way across it.
		float left = AndUtils.convertDpToPixels(58, activity);
		float plot = chart.getWidth() - left - AndUtils.convertDpToPixels(31, activity);
		float x = left + (bar + 1.5f) * plot / 32;
		// Pressing shows the date under the finger in the indicator; lifting selects that day.
		touch(chart, MotionEvent.ACTION_DOWN, x);
		assertEquals(AndUtils.stringFromDateMD(lastWeek), text(R.id.indicatorTextView));
		touch(chart, MotionEvent.ACTION_UP, x);
		assertEquals(lastWeek, screen.oneDayDate);
		assertEquals("6.00|", texts(R.id.distanceTextView));

		// The more button opens that day's run-by-run view.
		click(R.id.moreButton);
		assertEquals("09:00|09:36|6.00|", texts(R.id.startTimeTextView, R.id.endTimeTextView, R.id.distanceTextView));
	}

	private static void touch(View view, int action, float x) {
		long now = SystemClock.uptimeMillis();
		// The event is sent at the chart's vertical middle with the same down and event time.
		// idle() then lets the chart react.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
		idle();
	}

	@Test
	public void shareSendsThePictureOfTheScreenItWrote() throws Exception {
		open();
		click(R.id.shareButton);
		// Share starts a chooser; the actual ACTION_SEND intent is wrapped inside it as
		// EXTRA_INTENT.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The picture is the file the screen wrote under the "screen_dump" name.
		assertEquals(AndUtils.getPictureExternalPathByString(activity, "screen_dump"), picture);
		try (FileInputStream in = new FileInputStream(picture)) {
			// JPEG files always begin with the bytes FF D8.
			assertEquals(0xFF, in.read()); // a JPEG
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void inMilesTheHeartRateOverlayPlotsSpeedAndPacePerMileUnderItsAxis() {
		Session.getInstance().settings.distanceUnit = Settings.DistanceUnit.MILE;
		open();
		click(R.id.speedHrButton);
		HistoryHeartRatePaceFragment overlay = (HistoryHeartRatePaceFragment) graph(R.id.graphContentFragment);
		// The overlay keeps its dataset and renderer in private fields, which are read by
		// reflection.
		XYSeries speeds = ((XYMultipleSeriesDataset) ReflectionHelpers.getField(overlay, "dataset")).getSeriesAt(0);
		XYMultipleSeriesRenderer axes = ReflectionHelpers.getField(overlay, "multiRenderer");
		// The second speed point, 12 km/h, is converted to mi/h and stays under the left axis
		// maximum.
		assertEquals(AndUtils.kmConvertToMile(12f), speeds.getY(1), 0.001);
		assertTrue(speeds.getY(1) <= axes.getYAxisMax(0));

		click(R.id.paceHrButton);
		overlay = (HistoryHeartRatePaceFragment) graph(R.id.graphContentFragment);
		XYSeries paces = ((XYMultipleSeriesDataset) ReflectionHelpers.getField(overlay, "dataset")).getSeriesAt(0);
		axes = ReflectionHelpers.getField(overlay, "multiRenderer");
		// Pressing the pace/HR button puts the overlay in PACE mode. Its first point is 60 divided
		// by 10 km/h in mi/h.
		assertEquals(HistoryHeartRatePaceFragment.Mode.PACE, overlay.getMode());
		assertEquals(60 / AndUtils.kmConvertToMile(10f), paces.getY(0), 0.001); // min/mi
		assertTrue(paces.getY(0) <= axes.getYAxisMax(0));
	}
}
