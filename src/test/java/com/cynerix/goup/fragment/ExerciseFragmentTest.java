/*
 * Robolectric tests of the exercise screen. Before each test, three runs are stored for a newly
 * signed-in user: two today and one seven days back. Each test then opens the screen through the
 * tab menu and drives its arrow, group and mode buttons. It checks the text views, the chart
 * datasets the fragment exposes, and the Google map overlays. Settings such as the distance unit
 * are changed before open(), so the screen reads them when it is created.
 */
package com.cynerix.goup.fragment;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.cynerix.goup.TestSupport;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.smarttemperature.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Polyline;

import java.util.Date;
import java.util.TimeZone;

import org.achartengine.model.XYSeries;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFragmentTest {
	/**
	 * Days are built in the app's own time zone, so "today" and the run times fall on the same day
	 * boundaries the screen uses.
	 */
	private final TimeZone zone = Session.getInstance().appTimeZone;
	private Date today;
	private TabActivity activity;
	private ExerciseFragment screen;

	/**
	 * Ann's two runs today, as the workout stores them: 7:00-7:30, 5 km at 10 km/h then 12 km/h
	 * each minute, with a track; 18:00-18:20, 3 km, no track; and one a week ago, 8 km in 40 min.
	 */
	@Before
	public void storeRuns() {
		User ann = TestSupport.signIn("Ann", 62);
		// With the 24-hour format, times render as "07:00" and "18:20", which the expected strings
		// depend on.
		Session.getInstance().settings.timeFormat = Settings.TimeFormat.FORMAT_24;
		// Midnight of today in that zone; every run time is an offset from it.
		today = AndUtils.getNormalizedDate(new Date(), zone);
		RunManager runs = RunManager.getInstance();
		// The summary assertions show how these fields surface. 1800 s is shown as 0:30:00, 5000 m
		// as 5.00 km, 300 as the burn and 4000 as the steps.
		int first = runs.addRunEntry(at(0, 7 * 60), at(0, 7 * 60 + 30), 0, 1800, 0, 4000, 5000, 300, 100, 125, 160, 140, 600, ann.userID);
		// Four per-minute speeds give the minute chart its four points. As pace, 60/10 = 6.0 and
		// 60/12 = 5.0 min/km.
		runs.updateRunRecord(first, "10,12,10,12");
		// The three heart rates become the three-point heart-rate series. The six numbers are
		// three latitude/longitude pairs, which become the three-point route.
		runs.addTrackData(first, 5, "10,12", "120,150,140", "35.10,139.10,35.11,139.11,35.12,139.13");
		runs.addRunEntry(at(0, 18 * 60), at(0, 18 * 60 + 20), 0, 1200, 0, 3000, 3000, 200, 90, 100, 150, 130, 300, ann.userID);
		// An 8 km run in 40 minutes, seven days earlier, always lands in the previous week. That
		// is 5.0 min/km, or 12 km/h, in the weekly chart.
		runs.addRunEntry(at(-7, 9 * 60), at(-7, 9 * 60 + 40), 0, 2400, 0, 5000, 8000, 400, 120, 130, 160, 140, 600, ann.userID);
	}

	private Date at(int days, int minutes) {
		// Shifts by whole days first, then by minutes within that day, both in the app zone.
		return AndUtils.getDateOffsetMinute(AndUtils.getDateOffsetDay(today, days, zone), minutes, zone);
	}

	private void open() {
		// The activity opens on its default tab; the exercise screen is reached the way a user
		// would, through the menu dialog.
		activity = Robolectric.buildActivity(TabActivity.class).setup().get();
		idle();
		activity.onShowMenu();
		// The menu items are ordered like TabActivity.StartFragment, so the EXERCISE ordinal is
		// the item's position.
		shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(TabActivity.StartFragment.EXERCISE.ordinal());
		idle();
		// The fragment sits in the framework fragment manager under the tab content container.
		screen = (ExerciseFragment) activity.getFragmentManager().findFragmentById(R.id.tabContent);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private String summary() {
		// The order of fields matches the expected strings: start-end, distance, pace, speed,
		// time, burn, steps.
		return text(R.id.startTimeTextView) + "-" + text(R.id.endTimeTextView) + " " + text(R.id.distanceTextView) + " "
				+ text(R.id.averagePaceTextView) + " " + text(R.id.speedTextView) + " " + text(R.id.exerciseTimeTextView) + " "
				+ text(R.id.exerciseBurnTextView) + " " + text(R.id.stepsTextView);
	}

	@Test
	public void theDayIsShownRunByRunThenAsItsTotal() {
		open();
		// 5 km in 30 minutes gives 6:00 min/km and 10.00 km/h.
		assertEquals("07:00-07:30 5.00 6:00 10.00 0:30:00 300 4,000", summary());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.popUpGraphLayout).getVisibility());

		assertEquals(View.VISIBLE, activity.findViewById(R.id.graphRightButton).getVisibility());
		click(R.id.graphRightButton);
		// 3 km in 20 minutes gives 6:40 min/km and 9.00 km/h.
		assertEquals("18:00-18:20 3.00 6:40 9.00 0:20:00 200 3,000", summary());

		// Past the last run, the extra slot: the whole day; the arrows go no further.
		click(R.id.graphRightButton);
		// This second click checks that the arrow stays on the total slot.
		click(R.id.graphRightButton);
		// Day totals: 8 km in 50 minutes is 6:15 min/km and 9.60 km/h. The burn is 300 + 200 = 500
		// and the steps are 4,000 + 3,000.
		assertEquals("07:00-18:20 8.00 6:15 9.60 0:50:00 500 7,000", summary());
		click(R.id.graphLeftButton);
		// One step left returns to the evening run, not the morning one.
		assertEquals("3.00", text(R.id.distanceTextView));
	}

	@Test
	public void theMinuteChartHasARunsPointsAsPaceOrSpeed() {
		open();
		// The pop-up chart opens in pace mode for the morning run.
		XYSeries minutes = screen.popUpDataset.getSeriesAt(0);
		assertEquals(4, minutes.getItemCount());
		assertEquals(6.0, minutes.getY(0), 0.001);
		assertEquals(5.0, minutes.getY(1), 0.001);
		// The time labels are keyed half a unit right of each point's x, so 0.5 labels the first
		// minute and 4.5 the fifth.
		assertEquals("7:00", screen.popUpRenderer.getXTextLabels().get(0.5));
		assertEquals("7:04", screen.popUpRenderer.getXTextLabels().get(4.5));
		assertTrue(activity.findViewById(R.id.popUpGraphContentLayout).isShown());
		assertEquals("Pace\nmin/km", text(R.id.popUpYLabelTextView));

		// Switching to speed replots the stored values as they are, 10 and 12 km/h. It also
		// relabels both the pop-up axis and the main axis.
		click(R.id.speed);
		minutes = screen.popUpDataset.getSeriesAt(0);
		assertEquals(10.0, minutes.getY(0), 0.001);
		assertEquals(12.0, minutes.getY(1), 0.001);
		assertEquals("Speed\nkm/h", text(R.id.popUpYLabelTextView));
		assertEquals("Speed\nkm/h", text(R.id.yLabelTextView));
	}

	@Test
	public void theWeeklyChartHoldsSevenWeeksOfPaceOrSpeed() {
		open();
		// groupButton2 switches to weekly values, with index 6 as the current week.
		click(R.id.groupButton2);
		assertEquals(7, screen.values.size());
		// The previous week holds only the 8 km / 40 min run, which is 5.0 min/km. The current
		// week totals 8 km / 50 min, which is 6.25 min/km. Weeks with no run read 0.
		assertEquals(5.0f, screen.values.get(5), 0.001);
		assertEquals(6.25f, screen.values.get(6), 0.001);
		assertEquals(0f, screen.values.get(0), 0.001);
		assertEquals(7, screen.dataset.getSeriesAt(0).getItemCount());
		assertEquals("Avg pace:6:15", text(R.id.graphRightTextView));
		// A grouped view has no single start time, so it shows "N/A"; the distance is only the
		// current week's 8 km.
		assertEquals("N/A", text(R.id.startTimeTextView));
		assertEquals("8.00", text(R.id.distanceTextView));

		click(R.id.speed);
		assertEquals(12f, screen.values.get(5), 0.001);
		assertEquals(9.6f, screen.values.get(6), 0.001);
		assertEquals("Avg speed:9.60", text(R.id.graphRightTextView));
	}

	@Test
	public void gpsDrawsTheRunsRouteAndHrItsHeartRate() {
		open();
		// The GPS view shows the morning run's track in a CustomMapFragment.
		click(R.id.gpsButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mapLayout).getVisibility());
		GoogleMap map = ((CustomMapFragment) activity.getFragmentManager().findFragmentById(R.id.mapContentFragment)).getMap();
		assertEquals(1, map.getPolylines().size());
		Polyline route = map.getPolylines().get(0);
		assertEquals(3, route.getPoints().size());
		// The polyline keeps the stored order, so its third point is the last coordinate pair.
		assertEquals(139.13, route.getPoints().get(2).longitude, 1e-9);
		assertEquals(Color.RED, route.getColor());
		// The camera is centred on the route's last point at zoom 17.
		assertEquals(35.12, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(17f, map.getCameraPosition().zoom, 0);

		// The heart-rate view hides the map with INVISIBLE, not GONE, and draws the three stored
		// rates in the fragment's dataset.
		click(R.id.hrButton);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.mapLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hrLayout).getVisibility());
		XYSeries heartRate = screen.dataset.getSeriesAt(0);
		assertEquals(3, heartRate.getItemCount());
		assertEquals(150, heartRate.getY(1), 0);
		assertEquals(20, heartRate.getX(1), 0);

		// The speed button brings back the first graph layout and hides the heart-rate one.
		click(R.id.speedButton);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.hrLayout).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.graphLayout1).getVisibility());

		// The evening run has no track: an empty heart-rate line.
		screen.currentDayIndex = 1;
		// After setting the day index directly, update() must run to load the evening run before
		// the heart-rate view is opened.
		screen.update();
		click(R.id.hrButton);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.hrLayout).getVisibility());
		assertEquals(0, screen.dataset.getSeriesAt(0).getItemCount());
	}

	@Test
	public void milesConvertFiguresAndLabels() {
		// Set before open() so the screen's labels and figures are built in miles from the start.
		Session.getInstance().settings.distanceUnit = Settings.DistanceUnit.MILE;
		open();
		// 5 km shows as 3.10 mi. 6:00 min/km shows as 9:39 min/mi. 10 km/h shows as 6.21 mi/h.
		assertEquals("3.10", text(R.id.distanceTextView));
		assertEquals("9:39", text(R.id.averagePaceTextView));
		assertEquals("6.21", text(R.id.speedTextView));
		assertEquals("min/mi|miles|mi/hr", text(R.id.textView_averagePacemikm) + "|" + text(R.id.textView_wakwupmikm) + "|"
				+ text(R.id.textView_speedmikm));
		// The first pace point of the minute chart is expected to equal mileConvertToKm applied to
		// 6 min/km.
		assertEquals(AndUtils.mileConvertToKm(6f), screen.popUpDataset.getSeriesAt(0).getY(0), 0.001);
		click(R.id.speed);
		assertEquals("Speed\nmi/h", text(R.id.yLabelTextView));
		assertEquals(AndUtils.kmConvertToMile(10f), screen.popUpDataset.getSeriesAt(0).getY(0), 0.001);
	}
}
