/*
 * Builds the signed-in user's dashboard inside TabActivity from stored activity summaries, runs
 * and sleep, and checks the figure texts, the five progress rings and the pager's daily pages.
 * Other tests press Sync with a WatchStandIn object in range to check when the watch is linked,
 * what it is sent and what its day adds. A last test checks that an unknown watch leads to the
 * device list message. Each test signs Ann in and sets today to the start of the day in the app
 * zone; endWorkout puts WorkoutManager back to idle, because one test changes the run mode.
 */
package com.cynerix.goup.fragment;

import static com.cynerix.goup.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.cynerix.goup.TestSupport;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.model.User;
import com.cynerix.goup.stub.WatchStandIn;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.smarttemperature.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
	/**
	 * texts joins these in this order, so the order must match the asserted strings.
	 */
	private static final int[] FIGURES = { R.id.stepsTextView, R.id.distanceTextView, R.id.activeTimeTextView,
			R.id.caloriesTextView, R.id.sleepTimeTextView, R.id.deepSleepTextView, R.id.lightSleepTextView,
			R.id.awakeTimeTextView, R.id.batteryViewTextView };
	private static final int[] RINGS = { R.id.progressBar1ProgressTextView, R.id.progressBar2ProgressTextView,
			R.id.progressBar3ProgressTextView, R.id.progressBar4ProgressTextView, R.id.progressBar5ProgressTextView };
	private static final int[] PAGE = { R.id.graphDateTextView, R.id.actDescTextView, R.id.sleepDescTextView, R.id.timeTextView1 };
	private final TimeZone zone = Session.getInstance().appTimeZone;
	private Date today;
	private User ann;

	@Before
	public void signIn() {
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService()); // the daily pages' data at once
		ann = TestSupport.signIn("Ann", 62);
		// today is the start of the current day, so minute offsets from it give clock times; -60
		// gives 23:00 the night before.
		today = AndUtils.getNormalizedDate(new Date(), zone);
	}

	@After
	public void endWorkout() {
		WorkoutManager.getInstance().runMode = WorkoutManager.RunMode.RUN_MODE_IDLE;
	}

	private static TabActivity open() {
		TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
		idle();
		return activity;
	}

	/**
	 * Joins each view's text with a trailing "|", so two views give "a|b|".
	 */
	private static String texts(View view, int... ids) {
		StringBuilder texts = new StringBuilder();
		for (int id : ids) {
			texts.append(((TextView) view.findViewById(id)).getText()).append('|');
		}
		return texts.toString();
	}

	/** The day's totals, as the watch sends them. */
	private void storeDay(int daysBack, int steps, int metres, int kcal, int minutes) {
		// ActivityManager parses this as a summary packet from the watch, giving that day's steps,
		// metres, kilocalories and minutes.
		ActivityManager.getInstance().parse(WatchStandIn.summary(AndUtils.getDateOffsetDay(today, -daysBack, zone), zone, steps, metres, kcal, minutes));
	}

	private static View page(Activity activity, int daysBack) {
		// A day's page is the fragment whose "num" argument equals its days back, 0 being today.
		for (Fragment f : ((TabActivity) activity).getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("num") == daysBack) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + daysBack);
	}

	@Test
	public void aDayOfActivityRunsAndSleepFillsFiguresRingsAndPages() {
		// Summaries for two days back and for today make the pager span three days.
		storeDay(2, 1000, 800, 50, 10);
		storeDay(0, 7450, 5210, 320, 45);
		Date run = AndUtils.getDateOffsetMinute(today, 7 * 60, zone);
		// A 30 minute run at 07:00 today, shown as 0h 30min of run time.
		RunManager.getInstance().addRunEntry(run, AndUtils.getDateOffsetMinute(run, 30, zone), 0, 1800, 0, 4000, 5000, 300, 100, 120, 160,
				140, 600, ann.userID);
		SleepRecord night = new SleepRecord();
		night.startTime = AndUtils.getDateOffsetMinute(today, -60, zone); // 23:00: 1 h awake, 2 h light, 3 h deep
		// 60 minutes of 1, then 120 of 2, then 180 of 3, so the 360 minutes run from 23:00 to
		// 05:00.
		for (int minute = 0; minute < 360; minute++) {
			night.values.add(minute < 60 ? 1 : minute < 180 ? 2 : 3);
		}
		SleepManager.getInstance().addSleepRecord(ann.userID, night);

		Activity activity = open();

		// 5210 m shows as 5.21km, and sleep is 5h 0min: the 300 light and deep minutes, with the
		// awake hour left out. The rings cut fractions off: 7450 of 10000 steps gives 74, 5210 of
		// 5000 m gives 104, 30 of 60 min gives 50, 320 of 2006 kcal gives 15, and 300 of 480 min
		// gives 62.
		assertEquals("7450|5.21km|0h 30min|320|5h 0min|3h 0min|2h 0min|1h 0min|0%|", texts(activity.getWindow().getDecorView(), FIGURES));
		// steps, distance (of the 5 km daily goal), run time (of 1 h), calories (of 2006), sleep (of 8 h)
		assertEquals("74%|104%|50%|15%|62%|", texts(activity.getWindow().getDecorView(), RINGS));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount()); // from the first recorded day through today
		// The pager opens on its last page, today.
		assertEquals(2, pager.getCurrentItem());
		// Today's page gives the distance to one decimal, the summary's 45 minutes, and the sleep
		// from 11:00PM, 360 minutes on to 5:00AM.
		assertEquals("Today|74%\n7450 steps 320 kcal\n5.2km 45min|62%\n5h 0min\n11:00PM-5:00AM|12:00AM|", texts(page(activity, 0), PAGE));
		String day = new SimpleDateFormat("yyyy MMM d").format(AndUtils.getDateOffsetDay(today, -2, zone));
		// Two days back, 1000 of 10000 steps gives 10%, and with no sleep that day the time range
		// is empty.
		assertEquals(day + "|10%\n1000 steps 50 kcal\n0.8km 10min|0%\n0h 0min\n|12:00AM|", texts(page(activity, 2), PAGE));
	}

	@Test
	public void aDayWithNoneShowsZerosAndTodayAlone() {
		Activity activity = open();

		assertEquals("0|0.00km|0h 0min|0|0h 0min|0h 0min|0h 0min|0h 0min|0%|", texts(activity.getWindow().getDecorView(), FIGURES));
		assertEquals("0%|0%|0%|0%|0%|", texts(activity.getWindow().getDecorView(), RINGS));
		// With nothing stored, the pager holds today alone.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertEquals("Today|0%\n0 steps 0 kcal\n0.0km 0min|0%\n0h 0min\n|12:00AM|", texts(page(activity, 0), PAGE));
		// The mile setting takes effect on the next open and changes both the figure and its
		// label.
		Session.getInstance().settings.distanceUnit = Settings.DistanceUnit.MILE;
		View miles = open().getWindow().getDecorView();
		assertEquals("0.00mi|(mi)|", texts(miles, R.id.distanceTextView, R.id.staticDistanceLabel));
	}

	/** Ann's watch, in range, holding today's 9000 steps. */
	private WatchStandIn annsWatch() {
		WatchStandIn watch = new WatchStandIn();
		// The watch holds one stored day of 9000 steps and 6300 m, which later shows as 6.30km.
		watch.days.add(new WatchStandIn.Day(today, 9000, 6300, 410, 75));
		// Registers the watch's address as Ann's device, and loadUser lets Session see it before
		// the dashboard opens.
		DeviceInfoManager.getInstance().updateDeviceInfo(new DeviceInfo(watch.device.getAddress(), WatchStandIn.NAME, null, 0, today, "", ""), ann);
		Session.getInstance().loadUser();
		return watch;
	}

	@Test
	public void theSyncButtonLinksTheUsersWatchOutsideAWorkoutAndShowsWhatItSent() {
		WatchStandIn watch = annsWatch();
		Activity activity = open();

		// During a workout the sync connects but does not link, so the watch gets no step goal and
		// the steps stay 0.
		WorkoutManager.getInstance().runMode = WorkoutManager.RunMode.RUN_MODE_START;
		activity.findViewById(R.id.syncButton).performClick();
		idle(); // found, connected, but no link in the middle of a workout
		assertEquals(0, watch.goalSteps);
		assertEquals("0|", texts(activity.getWindow().getDecorView(), R.id.stepsTextView));

		WorkoutManager.getInstance().runMode = WorkoutManager.RunMode.RUN_MODE_IDLE;
		activity.findViewById(R.id.syncButton).performClick();
		idle(); // link, settings, calibration, data, device info, battery, tracks

		// Once linked, the watch is sent a 10000 step goal and stride 70, and its day and battery
		// level reach both the screen and the stored device info.
		assertEquals(10000, watch.goalSteps);
		assertEquals(70, watch.stride);
		assertEquals("9000|6.30km|76%|", texts(activity.getWindow().getDecorView(), R.id.stepsTextView, R.id.distanceTextView,
				R.id.batteryViewTextView));
		DeviceInfo stored = DeviceInfoManager.getInstance().getDeviceInfo(watch.device.getAddress());
		assertEquals("76 1.5.0", stored.batteryLevel + " " + stored.bleVersion);
		// The first completed sync clears isFirst.
		assertEquals(false, Session.getInstance().isFirst);
	}

	@Test
	public void aSyncThatHasToSearchStoresTheWatchsDay() {
		annsWatch();
		Session.getInstance().isFirst = false; // not the first sync
		Activity activity = open();
		activity.findViewById(R.id.syncButton).performClick();
		idle(); // found, connected, linked, synced

		assertEquals("9000|", texts(activity.getWindow().getDecorView(), R.id.stepsTextView));
	}

	@Test
	public void aSyncWithOnlyAStrangersWatchInRangeOffersTheList() {
		// Only a watch not registered to Ann is in range, so once the scan runs out the dialog
		// shows the ble_32 message.
		new WatchStandIn();
		open().findViewById(R.id.syncButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the scan runs out

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ble_32),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
