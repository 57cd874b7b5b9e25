/*
 * Shows a one-day dashboard and runs the wristband sync from the same screen. The day's steps,
 * distance, calories, exercise time and sleep come from the activity, run and sleep managers for a
 * normalized date. Goals from the session settings turn these into five ring progress bars and
 * percentage labels, next to the battery level from the session's device info. The sync button
 * starts a callback chain on DeviceManager: discover, connect, service discovery, data link,
 * settings sync, optional calibration, calories and username steps, data sync, then device info or
 * battery level, which refreshes the screen. Fields such as hasPairError, performSync,
 * needConnect, retry and isFirst are shared between the button handler and those callbacks.
 * performActionBeforeSync attaches the listener and performActionAfterSync detaches it.
 */
package com.cynerix.goup.fragment;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.goup.activity.SignUpActivity;
import com.cynerix.goup.activity.TabActivity;
import com.cynerix.goup.adapter.DailyPagerAdapter;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.dialogfragment.DeviceListDialogFragment;
import com.cynerix.goup.drawrect.BatteryView;
import com.cynerix.goup.drawrect.RoundProgressBar;
import com.cynerix.goup.gps.TrackRecordManager;
import com.cynerix.goup.gps.TrackRecordManagerListener;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.manager.WorkoutManager.RunMode;
import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.Settings.DistanceUnit;
import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.service.WeatherService;
import com.cynerix.goup.service.WeatherService.LocalBinder;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.AppUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fills in the GraphFragment hooks (setUp, setUpDate, setUpButtons, setUpTextViews, update and
 * others) and uses inherited state such as context, timeZone, buttons, state, oneDayDate and the
 * menu listener.
 */
public class DashboardFragment extends GraphFragment {
	
	public static final String TAG = "DashboardFragment";

	private Button selectButton;
	private Button syncButton;

	private TextView lastSyncDateTextView;
	private TextView lastSyncTimeTextView;
	private TextView lastSleepDateTextView;

	private TextView percentageTextView;

	private Typeface font;

	private ProgressDialog progressDialog;

	private Button uploadButton;

	protected PowerManager.WakeLock wakeLock;

	private TextView dateTextView;

	private TextView stepsTextView;
	private TextView distanceTextView;
	private TextView activeTimeTextView;
	private TextView caloriesTextView;
	private TextView sleepPercentageTextView;
	private TextView sleepTimeTextView;
	private TextView deepSleepTextView;
	private TextView lightSleepTextView;
	private TextView awakeTimeTextView;

	private DailyPagerAdapter adapter;

	private ViewPager pager;

	private RoundProgressBar mRoundProgressBar1;

	private RoundProgressBar mRoundProgressBar2;

	private RoundProgressBar mRoundProgressBar3;

	private RoundProgressBar mRoundProgressBar4;

	private RoundProgressBar mRoundProgressBar5;

	private TextView progressBar1ProgressTextView;

	private TextView progressBar2ProgressTextView;

	private TextView progressBar3ProgressTextView;

	private TextView progressBar4ProgressTextView;

	private TextView progressBar5ProgressTextView;

	private BatteryView batteryView;

	private TextView batteryTextView;

	private TextView batteryViewTextView;
	
	/**
	 * The day every ring and text query uses. It is set once in setUpVariables and not moved by
	 * the pager.
	 */
	private Date date;

	private Handler handler = new Handler();

	/**
	 * Set when the chosen device belongs to no stored user. onDeviceLink then opens sign-up
	 * instead of syncing settings.
	 */
	private boolean goToSignUp = false;

	/**
	 * Position in DeviceManager's device list picked in the device dialog, reused by
	 * connectAtSelectedIndex after the follow-up alerts close.
	 */
	private int selectedIndex = 0;


	private ImageView lowBatteryView;

	private RelativeLayout relativeLayout;

	/**
	 * Filled by connection once the weather service binds, and nulled again when it disconnects.
	 */
	private WeatherService.LocalBinder binder;

	/**
	 * Source of the daily goals read by updateRound.
	 */
	private Settings localSettings;

	private ImageView circleView;

	private Button start;

	private TextView textView_stepsTextView;

	private TextView textView_distanceTextView;

	private TextView textView_activeTimeTextView;

	private TextView textView_caloriesTextView;

	private TextView textView_sleepTimeTextView;

	private TextView textView_deepSleepTextView;

	private TextView textView_lightSleepTextView;

	private TextView textView_awakeTimeTextView;


	private void init(){
		start = (Button) findViewById(R.id.button1);
	}
	
	
	private void setUpVariables(){
		// Must run before the other setUp steps, because the dialogs, the date and the goals read
		// later depend on these fields.
		context = getActivity();
		date = new Date();
		// Normalized with the session's app time zone, so the managers are queried for the same
		// day key they store.
		date = AndUtils.getNormalizedDateForActivity(date, Session.getInstance().appTimeZone);
		

		
		localSettings = Session.getInstance().settings;
		// A default Settings stands in when the session has none, so updateRound can read goals
		// without a null check. Its zero goals then become 1 there.
		if (localSettings == null){
			localSettings = new Settings(); 
		}
	}

	@Override
	protected void setUp(){
		// The order matters: widgets must be found before update() in onCreateView writes to them,
		// and the pager must exist before updatePager uses it.
		setUpVariables();
		
		checkCracker();
		DLog.e(TAG, "setUp(A)");

		((TabActivity) getActivity()).setTabBarVisibility(View.VISIBLE);
		
		DLog.e(TAG, "setUp(B)");
		
		setUpDate();
		setUpTitle();
		
		setUpButtons();
		setUpTextViews();
		setUpForMile();

		setUpPager();
	}
	
	@Override
	protected void setUpDate(){
		// Converts the system clock to app time in the inherited timeZone, then normalizes that to
		// the start of the day before handing it to the base setUpDate.
		Date today = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
		Date date = AndUtils.getNormalizedDate(today, timeZone);
		setUpDate(date);
	}

	
	
	@Override
	protected void setUpButtons() {
		Button button0 = (Button) findViewById(R.id.groupButton0);
		Button button2 = (Button) findViewById(R.id.groupButton2);
		Button button3 = (Button) findViewById(R.id.groupButton3);

		// Tags 0 to 2 are read by buttonClickListener as indexes into State.values(), so they must
		// follow the enum's order and stay within its length.
		button0.setTag(0);
		button2.setTag(1);
		button3.setTag(2);

		button0.setOnClickListener(buttonClickListener);
		button2.setOnClickListener(buttonClickListener);
		button3.setOnClickListener(buttonClickListener);

		buttons.add(button0);
		buttons.add(button2);
		buttons.add(button3);

		selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);

		syncButton = (Button) findViewById(R.id.syncButton);
		syncButton.setOnClickListener(syncButtonClickListener);

		// Runs after the three group buttons are in the inherited buttons list.
		setupRadioButton();
	}

	@Override
	protected void setUpTextViews() {
		// Loaded on every setUp and shared by the value text views and the battery label.
		font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.otf");

		dateTextView = (TextView) findViewById(R.id.dateTextView);

		stepsTextView = (TextView) findViewById(R.id.stepsTextView);
		distanceTextView = (TextView) findViewById(R.id.distanceTextView);
		activeTimeTextView = (TextView) findViewById(R.id.activeTimeTextView);
		caloriesTextView = (TextView) findViewById(R.id.caloriesTextView);
		
		sleepTimeTextView = (TextView) findViewById(R.id.sleepTimeTextView);
		deepSleepTextView = (TextView) findViewById(R.id.deepSleepTextView);
		lightSleepTextView = (TextView) findViewById(R.id.lightSleepTextView);
		awakeTimeTextView = (TextView) findViewById(R.id.awakeTimeTextView);

		// Static caption views, switched to all caps in updateTextViews.
		textView_stepsTextView = (TextView) findViewById(R.id.textView_stepsTextView);
		textView_distanceTextView = (TextView) findViewById(R.id.textView_distanceTextView);
		textView_activeTimeTextView = (TextView) findViewById(R.id.textView_activeTimeTextView);
		textView_caloriesTextView = (TextView) findViewById(R.id.textView_caloriesTextView);
		
		textView_sleepTimeTextView = (TextView) findViewById(R.id.textView_sleepTimeTextView);
		textView_deepSleepTextView = (TextView) findViewById(R.id.textView_deepSleepTextView);
		textView_lightSleepTextView = (TextView) findViewById(R.id.textView_lightSleepTextView);
		textView_awakeTimeTextView = (TextView) findViewById(R.id.textView_awakeTimeTextView);

		//set Gotham Light Font 

		dateTextView.setTypeface(font);

		stepsTextView.setTypeface(font);
		distanceTextView.setTypeface(font);
		activeTimeTextView.setTypeface(font);
		caloriesTextView.setTypeface(font);
		
		sleepTimeTextView.setTypeface(font);
		deepSleepTextView.setTypeface(font);
		lightSleepTextView.setTypeface(font);
		awakeTimeTextView.setTypeface(font);
		
		
		// Ring order is steps, distance, active time, calories, sleep. This matches the argument
		// order of the three setRoundProgress helpers.
		mRoundProgressBar1 = (RoundProgressBar)findViewById(R.id.roundProgressBar1);
		mRoundProgressBar2 = (RoundProgressBar)findViewById(R.id.roundProgressBar2);
		mRoundProgressBar3 = (RoundProgressBar)findViewById(R.id.roundProgressBar3);
		mRoundProgressBar4 = (RoundProgressBar)findViewById(R.id.roundProgressBar4);
		mRoundProgressBar5 = (RoundProgressBar)findViewById(R.id.roundProgressBar5);
		
		progressBar1ProgressTextView = (TextView) findViewById(R.id.progressBar1ProgressTextView);
		progressBar2ProgressTextView = (TextView) findViewById(R.id.progressBar2ProgressTextView);
		progressBar3ProgressTextView = (TextView) findViewById(R.id.progressBar3ProgressTextView);
		progressBar4ProgressTextView = (TextView) findViewById(R.id.progressBar4ProgressTextView);
		progressBar5ProgressTextView = (TextView) findViewById(R.id.progressBar5ProgressTextView);
		
		//setting typeface for battery level
		batteryViewTextView = (TextView) findViewById(R.id.batteryViewTextView);
		batteryView = (BatteryView) findViewById(R.id.batteryView);
		batteryViewTextView.setTypeface(font);
	}

	private void setUpPager(){
		pager = (ViewPager) findViewById(R.id.pager);
		FragmentActivity activity = (FragmentActivity) getActivity();
		adapter = new DailyPagerAdapter(activity.getSupportFragmentManager());

		// Page count is the number of days from the first stored activity to today, inclusive. For
		// example, a first day three days before today gives daysBetween 3, plus 1, so 4 pages.
		Date today = new Date();
		today = AndUtils.getNormalizedDate(today, timeZone);
		Date firstDay = ActivityManager.getInstance().getFirstDate();
		int noOfItems = 0;
		// With no stored activity the count stays 0, and the clamp below raises it to MIN_DAYS, so
		// the adapter never gets zero pages.
		if(firstDay != null){
			firstDay = AndUtils.getNormalizedDate(firstDay, timeZone);
			noOfItems = AndUtils.daysBetween(firstDay, today) + 1;
		}
		DLog.e(TAG, "no of items:"+noOfItems);
		// Clamped to the range MIN_DAYS to MAX_DAYS. The upper bound is applied first, then the
		// lower one.
		noOfItems = Math.min(MAX_DAYS, noOfItems);
		noOfItems = Math.max(MIN_DAYS, noOfItems);
		adapter.noOfItems = noOfItems;

		pager.setAdapter(adapter); 
		pager.setOnPageChangeListener(pagerPageChangeListener); 

		adapter.notifyDataSetChanged();

		// Keeps two pages on each side of the current one alive while swiping.
		pager.setOffscreenPageLimit(2);

	}

	/**
	 * The maxima are the raw goals (steps, metres, exercise time, calories, sleep time), so each
	 * ring fills by raw value against its goal.
	 */
	protected void setRoundProgressMax(int steps,int distance,int activeTime,int calories, int sleep) {
		mRoundProgressBar1.setMax(steps);
		mRoundProgressBar2.setMax(distance);
		mRoundProgressBar3.setMax(activeTime);
		mRoundProgressBar4.setMax(calories);
		mRoundProgressBar5.setMax(sleep);
	}
	protected void setRoundProgress(int steps,int distance,int activeTime,int calories, int sleep) {
		mRoundProgressBar1.setProgress(steps);
		mRoundProgressBar2.setProgress(distance);
		mRoundProgressBar3.setProgress(activeTime);
		mRoundProgressBar4.setProgress(calories);
		mRoundProgressBar5.setProgress(sleep);
	}
	
	/**
	 * These labels show the computed percentages, which are kept apart from the raw progress
	 * values given to the rings.
	 */
	protected void setRoundProgressTextValues(int steps,int distance,int activeTime,int calories, int sleep) {
		progressBar1ProgressTextView.setText(steps+"%");
		progressBar2ProgressTextView.setText(distance+"%");
		progressBar3ProgressTextView.setText(activeTime+"%");
		progressBar4ProgressTextView.setText(calories+"%");
		progressBar5ProgressTextView.setText(sleep+"%");
	}
	
	protected void updateRound() {
		// Each manager is asked for one day starting at date. Fields are read directly, so the
		// managers must return an object even for a day without data.
		ActivityInfo activityInfo = ActivityManager.getInstance().getDailyActivityInfo(date, 1);
		SleepInfo sleepInfo = SleepManager.getInstance().getDailySleepInfo(date, 1);
		RunInfo runInfo = RunManager.getInstance().getDailyRunInfo(date, 1);
		// A goal of zero is replaced by 1, so the divisions below and the ring maxima never use
		// zero. A zero step goal with 250 steps therefore shows 25000%.
		int calories = (localSettings.goalCalories==0)?1:localSettings.goalCalories;
		int steps = (localSettings.goalSteps==0)?1:localSettings.goalSteps;
		int distance = (localSettings.goalDailyDistanceM==0)?1:localSettings.goalDailyDistanceM;
		// Exercise time and sleep goals are cast to int, so any fractional part is dropped before
		// dividing.
		int activity = (localSettings.goalExerciseTime==0)?1:(int)localSettings.goalExerciseTime;
		int sleep = (localSettings.goalSleep==0)?1:(int)localSettings.goalSleep;
		
		
		// The percentage is truncated, not rounded. With a step goal of 10000, 7543 steps gives
		// 75.43, shown as 75%, and 12000 steps gives 120%, since nothing caps the value.
		int caloriesP = (int)(((double)activityInfo.calories/calories)*100);
		int stepsP = (int)(((double)activityInfo.steps/steps)*100);
		int distanceP = (int)(((double)activityInfo.distance/distance)*100);
		// Active percentage uses the run manager's exercise time, not the activity record.
		int activityP = (int)(((double)runInfo.exerciseTime/activity)*100);
		int sleepP = (int)(((double)sleepInfo.sleepTime/sleep)*100);
		DLog.e(getTag(), "activityInfo.steps>>>>>>>>>>>>>>"+activityInfo.steps);
		DLog.e(getTag(), "runInfo.exerciseTime>>>>>>>>>>>>>>"+runInfo.exerciseTime);
		setRoundProgressMax(steps,distance,activity,calories,sleep);
		// Exercise and sleep times are truncated to int for the rings in the same way as their
		// goals.
		setRoundProgress(activityInfo.steps,activityInfo.distance, (int)runInfo.exerciseTime, activityInfo.calories, (int)sleepInfo.sleepTime);
		setRoundProgressTextValues(stepsP,distanceP, activityP, caloriesP, sleepP);
		
	}
	
	@Override
	protected void updateTextViews() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Formats in the session's app time zone, the same zone used to normalize date in
		// setUpVariables.
		dateFormat.setTimeZone(Session.getInstance().appTimeZone);
		dateTextView.setText(dateFormat.format(date));

		ActivityInfo activityInfo = ActivityManager.getInstance().getDailyActivityInfo(date, 1);
		RunInfo runInfo = RunManager.getInstance().getDailyRunInfo(date, 1);
		SleepInfo sleepInfo = SleepManager.getInstance().getDailySleepInfo(date, 1);
		
		// Concatenating with an empty string passes a CharSequence. setText(int) would treat the
		// number as a string resource id.
		stepsTextView.setText(""+activityInfo.steps);
		distanceTextView.setText(AppUtils.spannableStringFromDistance(activityInfo.distance, context));
		activeTimeTextView.setText(UIUtils.makeAttributedString(runInfo.exerciseTime, context));
		caloriesTextView.setText(""+activityInfo.calories);
		
		sleepTimeTextView.setText(UIUtils.makeAttributedString(sleepInfo.sleepTime, context));
		deepSleepTextView.setText(UIUtils.makeAttributedString(sleepInfo.deepSleepTime, context));
		lightSleepTextView.setText(UIUtils.makeAttributedString(sleepInfo.lightSleepTime, context));
		awakeTimeTextView.setText(UIUtils.makeAttributedString(sleepInfo.wakeUpTime, context));

		textView_stepsTextView.setAllCaps(true);
		textView_distanceTextView.setAllCaps(true);
		textView_activeTimeTextView.setAllCaps(true);
		textView_caloriesTextView.setAllCaps(true);
		
		textView_sleepTimeTextView.setAllCaps(true);
		textView_deepSleepTextView.setAllCaps(true);
		textView_lightSleepTextView.setAllCaps(true);
		textView_awakeTimeTextView.setAllCaps(true);

		// With no device info in the session, the battery shows 0 and "0%" instead of keeping an
		// old value.
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		if (deviceInfo != null){
			batteryView.setPower(deviceInfo.batteryLevel);
			batteryViewTextView.setText(""+deviceInfo.batteryLevel+"%");
		} else {
			batteryView.setPower(0);
			batteryViewTextView.setText("0%");
		}
	}

	/**
	 * Resets the inherited oneDayDate to today's normalized app date. The first group button uses
	 * this to jump back to today.
	 */
	@Override
	protected void setLastDateToOneDayDate(){
		Date today = AndUtils.getAppDateFromSystemDate(new Date(), timeZone);
		oneDayDate = AndUtils.getNormalizedDate(today, timeZone);
	}

	@Override
	protected void update() {
		// updatePager runs last and moves the pager back to its newest page, so every refresh
		// shows the latest day.
		updateDate();
		updateButtons();
		updateTextViews();
		updateRound();
		updateTitle();
		updatePager();
	}

	@Override
	protected void updateDate(){
		// The super call computes beginSelectedDate, which the sleep record count below needs, so
		// it has to come first.
		super.updateDate();
		noOfCurrentDayRecords = SleepManager.getInstance().getNoOfSleepRecords(beginSelectedDate);
	}

	/**
	 * Repeats the page count from setUpPager so new days since the last refresh add pages. It
	 * needs the adapter and pager that setUpPager creates.
	 */
	private void updatePager(){

		Date today = new Date();
		today = AndUtils.getNormalizedDate(today, timeZone);
		Date firstDay = ActivityManager.getInstance().getFirstDate();
		int noOfItems = 0;
		if(firstDay != null){
			firstDay = AndUtils.getNormalizedDate(firstDay, timeZone);
			noOfItems = AndUtils.daysBetween(firstDay, today) + 1;
		}
		DLog.e(TAG, "no of items:"+noOfItems);

		noOfItems = Math.min(MAX_DAYS, noOfItems);
		noOfItems = Math.max(MIN_DAYS, noOfItems);

		adapter.noOfItems = noOfItems;
		adapter.notifyDataSetChanged();

		// Jumps without animation to the last index, which is today's page.
		pager.setCurrentItem(adapter.noOfItems-1, false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sc_dashboard, container, false);

		// setUp must finish before update, which writes into the views it looks up.
		setUp(); 
		update();
		
		// Registers the sync listener as soon as the view is built, so device callbacks arriving
		// before any button press are handled here with the HOME host.
		performActionBeforeSync(ConnectionHost.HOME, deviceManagerListener);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void setUpForMile() {
		TextView distanceLabel = (TextView) findViewById(R.id.staticDistanceLabel);
		// KM is the default when the session has no settings.
		DistanceUnit distanceUnit = DistanceUnit.KM;
		Settings settings = Session.getInstance().settings;
		if (settings != null){
			distanceUnit = settings.distanceUnit;
		}
		
		if (distanceUnit == DistanceUnit.KM){
			distanceLabel.setText(""+getResources().getText(R.string.distance_km));
		} else {
			distanceLabel.setText(""+getResources().getText(R.string.distance_mi));
		}
	}

	void doBindService() {
		Intent intent = new Intent(context, WeatherService.class);
		// The service is started before binding, so it keeps running after unbinding, until it is
		// stopped.
		context.startService(intent);
		context.bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
	}

	void doUnbindService() {
		context.unbindService(connection);
	}

	/**
	 * Keeps the weather service's local binder while bound, and drops it when the service
	 * disconnects.
	 */
	private ServiceConnection connection = new ServiceConnection() {
	public void onServiceConnected(ComponentName className, IBinder service) {
	binder =(LocalBinder) service;
	} 
	public void onServiceDisconnected(ComponentName className) {
	binder = null;
	}
	};

	protected OnClickListener buttonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int tag = (Integer) v.getTag();
			DLog.e("", "on buttonClickListener, tag:"+tag);
			// Tag 0 first resets the one-day date to today and the day index to 0, so that tab
			// reopens on the current day.
			if (tag == 0){
				setLastDateToOneDayDate();
				currentDayIndex = 0;
			} 

			// The button tag picks the enum constant by position. A tag at or beyond the number of
			// states would throw.
			state = State.values()[tag];

			if (state == State.DAILY){
				isOnDaily = true;
				DLog.e(TAG, "buttonClickListener, tag = "+tag +" and date : ");
			} else {
				isOnDaily = false;
			}
			update();
		}
	};

	private OnPageChangeListener pagerPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			DLog.e(TAG, "onPageSelected:"+position);
		}
		
	};

	/**
	 * Opens the menu through the inherited listener, and does nothing if none is set.
	 */
	private OnClickListener selectButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onShowMenu();
			}
		}
	};

	private List<Byte> tempData;



	private static final int REQUEST_SELECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private static Context mContext = null;
	public static int mState = DashboardFragment.BLE_PROFILE_DISCONNECTED;
	private static final int STATE_OFF = 10;
	private static final int STATE_READY = 10;	
	byte[] comm_data = new byte[20];

	private static final int SERIES_NR = 1;

	private int tempID = 0;
	
	/**
	 * Copied from the session when the fragment is built and set to true on each sync press. It
	 * decides whether the settings and calibration steps show the "sync data" dialog.
	 * onBatteryLevelUpdate clears only the session's flag.
	 */
	public boolean isFirst = Session.getInstance().isFirst;


	private static BLEService mService = null;
	private static BluetoothDevice mDevice = null;
	private static BluetoothAdapter mBtAdapter = null;
	/**
	 * Set when the sync button disconnects a device that is not the current user's.
	 * onDeviceDisconnected reads it to start discovery, then clears it.
	 */
	private boolean needConnect = false;
	/**
	 * Once set by a pair error or a link loss, it stops automatic connection in onDeviceDiscover
	 * and linking in onServiceDiscover until the next sync press clears it.
	 */
	private boolean hasPairError = false;

	private static final int BLE_PROFILE_CONNECTED = 20;
	private static final int BLE_PROFILE_DISCONNECTED = 21;

	/**
	 * Allows onServiceDiscover to open the data link once per sync press. It is cleared right
	 * after makeDataLink is called there.
	 */
	private boolean performSync = false;
	/**
	 * Counts data-link retries after timeouts, and is reset on each sync press.
	 */
	private int retry = 0;
	
	/**
	 * Upper bound on dashboard pager pages, in days.
	 */
	private final int MAX_DAYS = 3650;
	private final int MIN_DAYS = 1;


	/**
	 * Bluetooth off shows an alert and returns before any flag is reset. Otherwise there are three
	 * paths. If already connected to the current user's device, it links directly. If connected to
	 * another device, it disconnects and lets onDeviceDisconnected rediscover. If not connected, it
	 * discovers now.
	 */
	private OnClickListener syncButtonClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int minute = 0;
			int hour = 0; 

			Calendar c = Calendar.getInstance();
			minute = c.get(Calendar.MINUTE);
			hour = c.get(Calendar.HOUR_OF_DAY);

			c.setTimeZone(timeZone);

			minute = c.get(Calendar.MINUTE);
			hour = c.get(Calendar.HOUR_OF_DAY); 
			
			// Bluetooth is checked before any sync state is touched.
			if (!DeviceManager.getInstance().isBluetoothEnabled()){
				UIUtils.showAlert(R.string.error, R.string.turn_on_bluetooth_alert, context);
				return;
			}
			DLog.e(TAG, "syncButtonClickListener(A) ");
			// Resets the per-press state the callbacks read: pair-error block, one pending link,
			// the sync-data dialog and the timeout retry count.
			boolean success = false;
			hasPairError = false;
			performSync = true;
			isFirst = true;
			retry = 0;
			// Links directly only when a device is connected and ConnectionManager reports that it
			// is the current user's device.
			if (DeviceManager.getInstance().isConnected() && ConnectionManager.getInstance().isCurrentDeviceConnected()){
				DLog.e(TAG, "syncButtonClickListener(B)");
				// Attaches the listener again before linking, since an earlier failure path may
				// have detached it with performActionAfterSync.
				performActionBeforeSync(ConnectionHost.HOME, deviceManagerListener);
				DeviceManager.getInstance().makeDataLink();
				success  = true;
			} 
			
			if (!success){
				if (DeviceManager.getInstance().isConnected()){
					DLog.e(TAG, "syncButtonClickListener(C)");
					DeviceManager.getInstance().disconnectCurrentDevice();
					// The rediscovery happens in onDeviceDisconnected once the old device is gone.
					needConnect = true;
				} else {
					DLog.e(TAG, "syncButtonClickListener(D)");
					performActionBeforeSync(ConnectionHost.HOME, deviceManagerListener);
					DeviceManager.getInstance().discoverAll();
					// The progress dialog stays up until a callback hides it.
					UIUtils.showDialog(context, R.string.discovering);
				}
			} else {
				UIUtils.showDialog(context, R.string.connecting);
			}
		}
	};

	/**
	 * Each callback either starts the next sync step on DeviceManager or ends the sync. Most
	 * failures end in performActionAfterSync, which detaches this listener and resets the
	 * connection host.
	 */
	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener(){

		@Override
		public void onDeviceDiscover(boolean success, BluetoothDevice device) {
			DLog.e(TAG, "onDeviceDiscover"+success);
			if (success){
				if (!hasPairError){
					// Connects only if a discovered device matches the current user. The result is
					// only logged, so with no match nothing more happens in this branch.
					boolean connect = ConnectionManager.getInstance().connectIfMatchCurrentUser();
					if (connect){
						DLog.e(TAG, "onDeviceDiscover(B)");
					}
				}
			} else {
				// When discovery fails but devices were still found, the user is asked whether to
				// pick one from the device list dialog.
				if ( DeviceManager.getInstance().getDeviceList().size() > 0){
					UIUtils.hideDialog();
					Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(R.string.c2_new_device_found);
					builder.setMessage(R.string.ble_32);
					builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int id) {

							DeviceListDialogFragment deviceListDialog =  new DeviceListDialogFragment();
							deviceListDialog.addListener(deviceListDialogListener);
							deviceListDialog.show(getFragmentManager(), "");
						}
					});
					builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {                    	
						@Override
						public void onClick(DialogInterface dialog, int id) {
							DLog.e("", "no");
							// Declining ends the sync and detaches the listener.
							performActionAfterSync();
						} 
					});
					AlertDialog dialog = builder.create();
					dialog.show();
				} else {
					DLog.e(TAG, "onDeviceDiscover(C)");
					UIUtils.hideDialog();
					UIUtils.showAlert(R.string.error, R.string.device_not_found, context);
					performActionAfterSync();
				}
			} 
			DLog.e(TAG, "onDeviceDiscover(D)");
		}

		@Override
		public void onDeviceConnect(boolean success, BluetoothDevice device) {
			DLog.e(TAG, "onDeviceConnect(A)");
			// A successful connection does nothing here, and the flow goes on in
			// onServiceDiscover. On failure only an alert is shown and the listener stays
			// attached.
			if (!success){
				UIUtils.hideDialog();
				UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
			}
		}

		@Override
		public void onServiceDiscover(boolean success) {
			DLog.e(TAG, "onServiceDiscover(A)");
			UIUtils.hideDialog();
			if (success){
				// Links only when no pair error blocks it and this press has not linked yet. While
				// a run is started or stopped, linking is skipped and performSync stays set, so a
				// later service discovery can still link.
				if (!hasPairError && performSync){
					if (WorkoutManager.getInstance().runMode != RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != RunMode.RUN_MODE_STOP){
						DLog.e(TAG, "onServiceDiscover(B)");
						UIUtils.showDialog(context, R.string.s4_linking);
						DeviceManager.getInstance().makeDataLink();
						performSync = false;
					}
				}
			} else {
				performActionAfterSync();
			}
			DLog.e(TAG, "onDeviceConnect" + " success:"+success+" hasPairError:"+hasPairError+" performSync:"+performSync);
		}

		@Override
		public void onDeviceLink(boolean success, BluetoothDevice device) {
			DLog.e(TAG, "onDeviceLink(A)");
			UIUtils.hideDialog();
			if (success){
				// A device without a stored user opens sign-up instead of going on to sync
				// settings. FLAG_ACTIVITY_NO_HISTORY keeps that screen out of the back stack once
				// the user leaves it.
				if (goToSignUp){
					Intent intent = new Intent(context, SignUpActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				} else {
					UIUtils.showDialog(context, R.string.s4_sync_settings);
					DeviceManager.getInstance().syncSettings();
				}
			}
			DLog.e(TAG, "onDeviceLink"+ success);
		}

		@Override
		public void onSettingsSync(boolean success) {
			DLog.e(TAG, "onSettingsSync(A)");
			// Missing device info leaves every capability false, so the chain goes straight to
			// syncData.
			boolean supportCalibration = false;
			boolean supportUsername = false;
			boolean supportCalories = false;
			
			DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
			if (deviceInfo != null){
				supportCalibration = deviceInfo.supportCalibration();
				supportUsername = deviceInfo.supportUsername();
				supportCalories = deviceInfo.supportCalories();
			}
			
			if (success){
				UIUtils.hideDialog();				
				if (isFirst){
					UIUtils.showDialog(context, R.string.s4_sync_data);
				}
				// Starts the first supported step in this order: calibration, calories, username,
				// then data. For a device with calories and username but no calibration, the chain
				// is syncCalories, onCaloriesSync, syncUsername, onUsernameSync, syncData.
				if (supportCalibration){
					DeviceManager.getInstance().syncCalibration();
				} else if (supportCalories){
					DeviceManager.getInstance().syncCalories();
				} else if (supportUsername){
					DeviceManager.getInstance().syncUsername();
				} else {
					DeviceManager.getInstance().syncData();
				}
			} else {
				UIUtils.hideDialog();
				UIUtils.showAlert(R.string.error, R.string.sync_settings_failed, context);
				performActionAfterSync();
			}
			DLog.e(TAG, "onSettingsSync"+ success);
		}

		@Override
		public void onCalibrationSync(boolean success) {
			DLog.e(TAG, "onCalibrationSync(A)");
			// The dialog is hidden before branching. On success it is shown again only when
			// isFirst is set.
			UIUtils.hideDialog();
			if (success){
				DLog.e(TAG, "onCalibrationSync(A)");
				if (isFirst){
					UIUtils.showDialog(context, R.string.s4_sync_data);
				}
				DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
				// Continues the chain from onSettingsSync with the steps left after calibration.
				if (deviceInfo != null && deviceInfo.supportCalories()){
					DLog.e(TAG, "onCalibrationSync(B)");
					DeviceManager.getInstance().syncCalories();
				} else if (deviceInfo != null && deviceInfo.supportUsername()){
					DLog.e(TAG, "onCalibrationSync(C)");
					DeviceManager.getInstance().syncUsername();
				} else {
					DLog.e(TAG, "onCalibrationSync(D)");
					DeviceManager.getInstance().syncData();
				}
	
			} else {
				UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
				performActionAfterSync();
			}
			DLog.e(TAG, "onCalibrationSync" + success);
		}
		
		@Override
		public void onCaloriesSync(boolean success){
			DLog.e(TAG, "onCaloriesSync(A)");
			DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
			// Continues with the username step when the device supports it, and otherwise goes to
			// data sync.
			if (deviceInfo != null && deviceInfo.supportUsername()){
				DeviceManager.getInstance().syncUsername();
			} else {
				DeviceManager.getInstance().syncData();
			}
		}

		@Override public void onUsernameSync(boolean success){
			DLog.e(TAG, "onUsernameSync");
			// The username step leads straight to data sync.
			DeviceManager.getInstance().syncData();
		}

		@Override
		public void onHeartRateSettingsSync(boolean success) {
			DLog.e(TAG, "onHeartRateSettingsSync");
		}


		@Override
		public void onDataSync(boolean success) {
			DLog.e(TAG, "onDataSync(A)");
			if (success){
				// The device-info read is used when that service exists, and otherwise only the
				// battery is read. onBleVersionUpdate below also ends by asking for the battery
				// level.
				if (DeviceManager.getInstance().hasDeviceInfoService()){
					DeviceManager.getInstance().getDeviceInfo();
				} else {
					DeviceManager.getInstance().getBatteryLevel();
				}

			} else {
				UIUtils.hideDialog();
				UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
				performActionAfterSync();
			}

			DLog.e(TAG, "onSettingsData" + success);
		}

		@Override
		public void onDeviceTimeout() {
			DLog.e(TAG, "onDeviceTimeout(A)");

			UIUtils.hideDialog();
			// Relinks up to two times per sync press. With retry at 0 and then 1, each timeout
			// relinks and adds one, and a third timeout shows the failure and ends the sync.
			// During a started or stopped run, nothing happens and retry does not grow.
			if (retry < 2){
				if (WorkoutManager.getInstance().runMode != RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != RunMode.RUN_MODE_STOP){
					UIUtils.showDialog(context, R.string.s4_linking);
					DLog.e(TAG, "onDeviceTimeout(B)");
					DeviceManager.getInstance().makeDataLink();
					retry++;
				}
			} else {
				UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
				performActionAfterSync();
			} 
		}

		@Override
		public void onDeviceDisconnected() {
			DLog.e(TAG, "onDeviceDisconnected(A)");
			
			// After a disconnect caused by the sync button, discovery starts again with the
			// listener attached. Any other disconnect ends the sync.
			if (needConnect){
				performActionBeforeSync(ConnectionHost.HOME, deviceManagerListener);
				DeviceManager.getInstance().discoverAll();
				UIUtils.showDialog(context, R.string.discovering);
			} else {
				performActionAfterSync();
				// After a pair error, onDevicePairError has already hidden the dialog.
				if (!hasPairError){
					UIUtils.hideDialog();   
				}
			}
			// Cleared so that a later, unrelated disconnect does not start discovery again.
			needConnect = false;
		}

		@Override
		public void onBatteryLevelUpdate(int level) {
			DLog.e(TAG, "onBatteryLevelUpdate(A)");
			DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
			User user =  Session.getInstance().user;
			if (deviceInfo != null){
				DLog.e(TAG, "onBatteryLevelUpdate(B)" + level);
				// The new level is saved into the session's device info and persisted for the
				// current user.
				deviceInfo.batteryLevel = level;
				DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo, user);
				Settings settings = Session.getInstance().settings;
			}
			DeviceManager.getInstance().closeDataLinkIfNeeded();
			adapter.notifyDataSetChanged();
			// update() redraws the rings, text and battery, and moves the pager to its last page.
			update(); 
			
			// Clears the session's first-sync flag once a full sync has reached the battery step.
			Session.getInstance().isFirst = false;
			int position = pager.getCurrentItem();
			if (pagerPageChangeListener != null){
				pagerPageChangeListener.onPageSelected(position);
			}

			// Devices that support track records then sync them. trackRecordManagerListener hides
			// the dialog and detaches itself when done.
			if (deviceInfo != null && deviceInfo.supportTrackRecord()){
				TrackRecordManager.getInstance().setListener(trackRecordManagerListener);
				TrackRecordManager.getInstance().syncTrackRecord();
			}
			UIUtils.hideDialog();
		}

		@Override
		public void onDevicePairError() {
			DLog.e(TAG, "onDevicePairError(A)");
			// Only the first pair error of a press shows an alert. The flag then blocks automatic
			// connects and links until the next press.
			if (!hasPairError){
				UIUtils.showAlert(R.string.error, R.string.pair_error, context);
				UIUtils.hideDialog();
			}
			hasPairError = true; 
			performActionAfterSync();
		}
		
		@Override
		public void onLinklossOccur(){
			DLog.e(TAG, "onBatteryLevelUpdate(A)");
			// A link loss is treated like a pair error: it blocks further connects and links, and
			// ends the sync.
			hasPairError = true;
			performActionAfterSync();
		}

		@Override
		public void onBleVersionUpdate(String bleVersion) {
			DLog.e(TAG, "onBatteryLevelUpdate(A)");
			User user =  Session.getInstance().user;
			DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
			// The version is stored only when both a user and device info exist. The battery
			// request below is made either way.
			if (user != null && deviceInfo != null){
				DLog.e(TAG, "onBleVersionUpdate"+bleVersion);
				deviceInfo.bleVersion = bleVersion;
				DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo, user);
			}
			DeviceManager.getInstance().getBatteryLevel();
		}

		@Override
		public void onDeviceBusy() {
			DLog.e(TAG, "onDeviceBusy(A)");
			// Only hides the dialog, and the listener stays attached.
			UIUtils.hideDialog();  
		}

		@Override
		public void onSetWeather(boolean success) {
			DLog.e(TAG, "onSetWeather(A)");
			if (success){
				// After a successful weather write, a data link is opened again unless a run is
				// started or stopped. A failure shows an alert but does not detach the listener.
				if (WorkoutManager.getInstance().runMode != RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != RunMode.RUN_MODE_STOP){
					UIUtils.showDialog(context, R.string.s4_sync_data);
					DeviceManager.getInstance().makeDataLink();
				}
			} else {
				UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
			}
		}}; 

		/**
		 * Handles a pick from the device list. A device tied to a stored user switches the session
		 * to that user before connecting. An unknown device either asks the existing user what to
		 * do, or goes to sign-up when no user is loaded.
		 */
		public DeviceListDialogFragment.DeviceListDialogFragmentListener deviceListDialogListener = new DeviceListDialogFragment.DeviceListDialogFragmentListener() {

			public void onDeviceSelected(int which) {
				selectedIndex = which;
				List<BluetoothDevice> devices = DeviceManager.getInstance().getDeviceList();
				// The index is checked against the current list, and an out-of-range pick is
				// ignored.
				if (which < devices.size()){
					BluetoothDevice device = devices.get(which);
					if (device != null){
						User user = DeviceInfoManager.getInstance().getUserByDeviceID(device.getAddress());
						if (user != null){
							// The stored preference user ID is changed first, so loadUser loads
							// the device's owner before the connection starts.
							Session.getInstance().setPreferenceUserID(user.userID);
							Session.getInstance().loadUser();
							DeviceManager.getInstance().connectDevice(device);
							UIUtils.showDialog(context, R.string.connecting);
						} else {
							User existingUser = Session.getInstance().user;
							if (existingUser != null){
								showUserNotFoundAlert();	        					
							} else {
								// With no user loaded, session user and settings are cleared and
								// goToSignUp makes onDeviceLink open sign-up after linking.
								goToSignUp = true;
								Session.getInstance().user = null;
								Session.getInstance().settings = null;
								connectAtSelectedIndex();    				
							}
						}
					}
				}
			}
		};

		public void performActionBeforeSync(ConnectionHost connectionHost, DeviceManagerListener deviceManagerListener){
			// The host is stored in the session and the listener is registered with DeviceManager,
			// so its callbacks reach this fragment.
			Session.getInstance().connectionHost = connectionHost;
			DeviceManager.getInstance().setListener(deviceManagerListener);
		}

		public void performActionAfterSync(){
			// Detaches the listener and resets the host to UNKNOWN. Callbacks after this point no
			// longer reach the fragment until the next performActionBeforeSync.
			DeviceManager.getInstance().setListener(null);
			Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
		}

		/**
		 * Yes treats the device as a new user and goes to sign-up after connecting. No moves on to
		 * the upgrade question for the current user.
		 */
		public void showUserNotFoundAlert(){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.c2_new_device_found);

			builder.setMessage(R.string.c2_new_device_found);
			builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					goToSignUp = true;
					Session.getInstance().user = null;
					Session.getInstance().settings = null;
					connectAtSelectedIndex();
				}
			});
			builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {                    	
				@Override
				public void onClick(DialogInterface dialog, int id) {
					showUpgradeAlert();
				} 
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		public void connectAtSelectedIndex(){
			List<BluetoothDevice> devices = DeviceManager.getInstance().getDeviceList();
			// Does nothing, and shows no dialog, if the stored index is outside the current device
			// list.
			if (selectedIndex < devices.size()){
				BluetoothDevice device = devices.get(selectedIndex);
				UIUtils.showDialog(context, R.string.connecting);
				DeviceManager.getInstance().connectDevice(device);
			}
		}

		/**
		 * Yes leads to the clear-data question. No closes the dialog without connecting.
		 */
		public void showUpgradeAlert(){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.c2_new_device_found);
			builder.setMessage(R.string.c2_data_with_the_new_device);
			builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					showClearBeforeUpgradeAlert();
				}
			});
			builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {                    	
				@Override
				public void onClick(DialogInterface dialog, int id) {
				} 
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		/**
		 * Both answers connect to the selected device. Yes first clears the current user's sleep,
		 * run and activity data. goToSignUp is not changed here, so linking goes on to settings
		 * sync.
		 */
		public void showClearBeforeUpgradeAlert(){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.c2_new_device_found);
			builder.setMessage(R.string.c2_clear_data_before_upgrade);
			builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int id) {
					User user = Session.getInstance().user;
					if (user != null){
						SleepManager.getInstance().clearSleepData(user);
						RunManager.getInstance().clearRunData(user);
						ActivityManager.getInstance().clearActivityData(user);
					}					
					connectAtSelectedIndex();
				}
			});
			builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {                    	
				@Override
				public void onClick(DialogInterface dialog, int id) {
					connectAtSelectedIndex();
				} 
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}

		/**
		 * Ends track-record sync by hiding the dialog and detaching itself, whether or not it
		 * succeeded.
		 */
		private TrackRecordManagerListener trackRecordManagerListener = new TrackRecordManagerListener(){

			@Override
			public void onTrackDataSync(boolean success) {
				UIUtils.hideDialog();
				TrackRecordManager.getInstance().setListener(null);
				DLog.e(TAG, "hhahahahahahhahahhahah");
			}};

}
