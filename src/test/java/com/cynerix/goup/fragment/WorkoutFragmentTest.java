package com.cynerix.goup.fragment;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.SupportMapFragment;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.drawrect.RoundProgressBarWorkout;
import com.cynerix.goup.fragment.graph.HeartRatePaceFragment;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.LocationRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.stub.WatchStandIn;
import com.cynerix.smarttemperature.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WorkoutFragmentTest {
	/**
	 * Singleton shared by every test and by the screen, so its run mode and values carry over from
	 * one test to the next unless they are reset.
	 */
	private final WorkoutManager workout = WorkoutManager.getInstance();
	private WatchStandIn watch;
	private TabActivity activity;

	/**
	 * Advances the main looper's clock by the given number of seconds, which runs delayed work
	 * such as timed screen updates and ring steps; idle() only runs work that is already due.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Ann signed in with her watch connected. */
	@Before
	public void signIn() {
		// Starts from an empty database so that runs and records saved by an earlier test cannot
		// satisfy this test's lookups by start date.
		GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
		workout.resetValues();
		workout.runMode = WorkoutManager.RunMode.RUN_MODE_IDLE;
		User ann = new User(0, "Ann", 62);
		UserManager.getInstance().addUser(ann);
		idle(); // the application binds BLEService
		watch = new WatchStandIn();
		DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo(watch.device.getAddress(), WatchStandIn.NAME, "M14-380D", 150, new Date(), "", ""), ann);
		Session.getInstance().setPreferenceUserID(ann.userID);
		Session.getInstance().loadUser();
		// With no listener, nothing chains sync steps onto the connection; the known device is
		// connected directly instead of being found by discovery.
		DeviceManager.getInstance().setListener(null);
		DeviceManager.getInstance().connectDevice(watch.device);
		idle();
	}

	/** Leaves no workout running and the stored settings (unit, map) for the next tests. */
	@After
	public void endWorkout() {
		workout.resetValues();
		workout.runMode = WorkoutManager.RunMode.RUN_MODE_IDLE;
		Session.getInstance().loadUser();
	}

	private void open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabActivity.class)
				.putExtra("startFragment", TabActivity.StartFragment.WORKOUT.ordinal());
		// setup() takes the activity through create, start and resume. The startFragment extra
		// holds the WORKOUT ordinal, so the activity opens on the workout screen.
		activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private String buttons() {
		// Joins the start and lap labels with a slash, for example "Stop/Lap" while running and
		// "Start/Save" once stopped.
		return text(R.id.btn_start) + "/" + text(R.id.btn_lap);
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
		// Idles after the click so that the mode change, and any command it sends to the watch,
		// are finished before the caller asserts.
		idle();
	}

	/** Lap in STOP reads Save and asks: reset or save. */
	private void answer(int which) {
		tap(R.id.btn_lap);
		// Clicks a button on the dialog just shown. The tests pass BUTTON_POSITIVE to save and
		// BUTTON_NEGATIVE to reset.
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	@Test
	public void startLapStopResumeAndSaveStoreTheRunWithItsTrack() {
		open();
		assertEquals("Start/Lap", buttons());
		tap(R.id.btn_start);
		Date start = workout.getStartTime();
		// Pressing Start sends the workout's own start time to the watch.
		assertEquals(start, watch.exerciseStart);
		assertEquals("Stop/Lap", buttons());

		// A lap taken while running, which is why the title later reads Lap 2.
		tap(R.id.btn_lap);
		// The saved run later shows the first value, 2500, as its distance and the last value,
		// 3000, as its steps.
		watch.pushTotals(2500, 180.5, 900, 10, 12.5, 3000);
		tap(R.id.btn_start);
		// Stop sends the end time to the watch and turns the lap button into Save.
		assertEquals(workout.getEndTime(), watch.exerciseStop);
		assertEquals("Start/Save", buttons());

		// A fix that arrives while stopped; no track sample is taken until the resume below.
		watch.pushPosition(25.0335, 121.5654, 10.8);
		idle();
		tap(R.id.btn_start); // resume
		assertEquals(WorkoutManager.RunMode.RUN_MODE_START, workout.runMode);
		assertEquals("Stop/Lap", buttons());
		idleFor(1);
		assertEquals("Lap 2", text(R.id.lapTitle));
		tap(R.id.btn_start);
		// Stop again, then save through the dialog. The watch receives the save under the first
		// start time, not the resume time.
		answer(AlertDialog.BUTTON_POSITIVE);

		assertEquals(start, watch.exerciseSave);
		assertEquals(WorkoutManager.RunMode.RUN_MODE_IDLE, workout.runMode);
		assertEquals("Start/Lap", buttons());
		// The run is looked up by its start date over one day.
		assertEquals(2500, RunManager.getInstance().getDailyRunInfo(start, 1).distance);
		assertEquals(3000, RunManager.getInstance().getDailyRunInfo(start, 1).steps);
		List<LocationRecord> track = RunManager.getInstance().getTrackData(start).locations;
		assertEquals(1, track.size()); // the sample at the resume: none before the first fix
		assertEquals(121.5654, track.get(0).getLongitude(), 1e-4);
	}

	@Test
	public void aRunSavedWithoutAFixHasNoDataForItsMapInHistory() {
		open();
		// Start and then stop, with no position ever pushed, so the saved run has no track.
		tap(R.id.btn_start);
		tap(R.id.btn_start);
		answer(AlertDialog.BUTTON_POSITIVE);
		tap(R.id.selectButton);
		// The select dialog's list index equals the StartFragment ordinal, which opens exercise
		// history.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, TabActivity.StartFragment.EXERCISE_HISTORY.ordinal(), 0);
		idle();
		tap(R.id.gpsButton);
		ViewGroup map = (ViewGroup) activity.findViewById(R.id.mapContentFragment);
		NoDataFragment noData = (NoDataFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapContentFragment);
		// The NoDataFragment's view is the last child of the map container, so it is drawn on top
		// of anything else in that container.
		assertEquals(noData.getView(), map.getChildAt(map.getChildCount() - 1));
	}

	@Test
	public void livePacketsMoveTheFiguresAndTheZoneRing() {
		open();
		tap(R.id.btn_start);
		watch.pushPosition(25.0335, 121.5654, 12);
		watch.pushTotals(2500, 180.5, 900, 10, 12.5, 3000);
		// Arguments give the maximum 171, the average 152 and 300 seconds in zone, as the figures
		// below show.
		watch.pushHeartRates(171, 152, 300);
		watch.pushHeartRate(130);
		// Six seconds let the screen refresh and let the ring animation finish.
		idleFor(6);

		// Worked figures: 900 s shows as 00:15:00, 2500 m as 2.50, 180.5 kcal as 180 and the
		// pushed speed of 12 as 12.00.
		assertEquals("00:15:00 2.50 180 12.00 130", text(R.id.topExerciseTextView) + " " + text(R.id.topDistanceTextView) + " "
				+ text(R.id.topCaloriesTextView) + " " + text(R.id.topSpacePaceTextView) + " " + text(R.id.topHeartRateTextView));
		// Pace is 60 / 12 = 5.00 minutes per km. Average pace is 900 s over 2.5 km, which is 360 s
		// or 6.00. The 300 s in zone shows as 00:05:00.
		assertEquals("5.00 6.00 12.50 152 00:05:00 3000", text(R.id.paceTextView) + " " + text(R.id.averagePaceTextView) + " "
				+ text(R.id.maxSpeedTextView) + " " + text(R.id.averageHeartRateTextView) + " " + text(R.id.inZoneTextView) + " "
				+ text(R.id.stepsTextView));
		assertEquals("120-140", text(R.id.inZoneMintextView) + "-" + text(R.id.inZoneMaxtextView));
		RoundProgressBarWorkout ring = (RoundProgressBarWorkout) activity.findViewById(R.id.roundProgressBar1);
		assertEquals(50, ring.getProgress()); // 130 is the middle of the zone, drawn half a width each side

		// 175 is above the zone's top of 140, so the ring must climb from 50.
		watch.pushHeartRate(175);
		idleFor(6); // one step each 100 ms
		assertEquals(100, ring.getProgress()); // over the zone
	}

	@Test
	public void theWatchsButtonsDriveTheScreenAndItsSaveWaitsForTheScreen() {
		open();
		watch.press(WatchStandIn.START);
		idle();
		// The watch's own START and STOP keys move the screen the same way its buttons do.
		assertEquals("Stop/Lap", buttons());
		assertEquals(workout.getStartTime(), watch.exerciseStart);
		watch.press(WatchStandIn.STOP);
		idle();
		assertEquals("Start/Save", buttons());
		watch.press(WatchStandIn.START);
		idle();
		assertEquals("Stop/Lap", buttons());
		watch.press(WatchStandIn.STOP);
		idle();

		tap(R.id.selectButton);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // Home
		idle();
		watch.press(WatchStandIn.SAVE); // no screen to store it
		idle();
		// The run stays stopped rather than idle: with no workout screen shown, the SAVE key
		// stores nothing.
		assertEquals(WorkoutManager.RunMode.RUN_MODE_STOP, workout.runMode);
	}

	@Test
	public void resetLeavesAnIdleScreenThatStartsAgain() {
		open();
		tap(R.id.btn_start);
		watch.pushTotals(2500, 180.5, 900, 10, 12.5, 3000);
		tap(R.id.btn_start);
		Date start = workout.getStartTime();
		// The negative answer resets the stopped run instead of saving it.
		answer(AlertDialog.BUTTON_NEGATIVE);
		// One more second lets the screen redraw its zeroed figures.
		idleFor(1);

		assertEquals("Start/Lap", buttons());
		assertEquals("00:00:00 0.00 00:00", text(R.id.topExerciseTextView) + " " + text(R.id.topDistanceTextView) + " "
				+ text(R.id.startTimeTextView));
		// No run record exists at the reset run's start date.
		assertEquals(0, RunManager.getInstance().getNoOfRunRecords(start));
		tap(R.id.btn_start);
		assertEquals(WorkoutManager.RunMode.RUN_MODE_START, workout.runMode);
		// The new run sends its own new start time to the watch.
		assertEquals(workout.getStartTime(), watch.exerciseStart);
	}

	@Test
	public void milesShowDistanceSpeedAndTimePerMile() {
		// Changed before open() so that the screen already has the mile unit when it is built.
		Session.getInstance().settings.distanceUnit = Settings.DistanceUnit.MILE;
		open();
		tap(R.id.btn_start);
		watch.pushPosition(25.0335, 121.5654, 12);
		watch.pushTotals(2500, 180.5, 900, 10, 12.5, 3000);
		idleFor(1);

		// Worked figures: 2.5 km / 1.609 = 1.55 mi; 12 km/h / 1.609 = 7.46 mi/hr; 60 / 7.46 = 8.05
		// min/mi; the 6 min/km average times 1.609 = 9.66 min/mi.
		assertEquals("1.55 mi 7.46 mi/hr 8.05 min/mi 9.66 min/mi", text(R.id.distanceTextView) + " " + text(R.id.distanceUnitTitle) + " "
				+ text(R.id.speedTextView) + " " + text(R.id.speedUnitTitle) + " " + text(R.id.paceTextView) + " "
				+ text(R.id.paceUnitTitle) + " " + text(R.id.averagePaceTextView) + " " + text(R.id.averagePaceUnitTitle));
	}

	@Test
	public void theBaiduMapOpensAtThePhoneAndDrawsTheRoute() {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5);
		here.setLongitude(114.1);
		// The shadowed LocationManager reports GPS as enabled, with a last known fix that the
		// Baidu map opens on.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Session.getInstance().settings.map = Settings.Map.BAIDU;
		open();
		// The Baidu SupportMapFragment is found by its "map_fragment" tag.
		BaiduMap map = ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentByTag("map_fragment")).getBaiduMap();
		assertEquals(114.1, map.getMapStatus().target.longitude, 1e-9);

		// The taps run start, stop, resume, stop, resume. The fix pushed while running is sampled
		// once at each of the two resumes.
		tap(R.id.btn_start);
		watch.pushPosition(25.0335, 121.5654, 12);
		tap(R.id.btn_start);
		tap(R.id.btn_start); // a sample at each resume
		tap(R.id.btn_start);
		tap(R.id.btn_start);
		tap(R.id.gpsButton);
		idleFor(1);
		// The drawn route is the first overlay, with one point for each of the two samples.
		assertEquals(2, ((PolylineOptions) map.getOverlays().get(0)).getPoints().size());
	}

	@Test
	public void speedTogglesOffAndOnAndAReturnKeepsOneGraphAndMap() {
		open();
		// The speed button starts selected, and each tap flips it.
		tap(R.id.speedButton);
		assertEquals(false, activity.findViewById(R.id.speedButton).isSelected());
		tap(R.id.speedButton);
		assertEquals(true, activity.findViewById(R.id.speedButton).isSelected());

		// Leaves the workout screen for Home and comes back, both times through the select dialog.
		for (TabActivity.StartFragment screen : new TabActivity.StartFragment[] { TabActivity.StartFragment.HOME, TabActivity.StartFragment.WORKOUT }) {
			tap(R.id.selectButton);
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, screen.ordinal(), 0);
			idle();
		}
		int graphs = 0, maps = 0;
		// The graph fragment lives in the support manager and the map fragment in the platform
		// manager. Finding one of each means that returning did not add a second copy.
		for (Object f : activity.getSupportFragmentManager().getFragments())
			graphs += f instanceof HeartRatePaceFragment ? 1 : 0;
		for (Object f : activity.getFragmentManager().getFragments())
			maps += f instanceof WorkoutMapFragment ? 1 : 0;
		assertEquals("1 1", graphs + " " + maps);
	}
}
