/*
 * Shows a running workout: every figure and the heart-rate zone dial are read from the
 * WorkoutManager singleton, which this fragment polls rather than owns. While resumed, three
 * self-reposting handler tasks refresh the map/graph switch every 500 ms, the texts every second
 * and the dial every 100 ms, and a WorkoutManagerListener reacts to start, stop, restart and save.
 * Start, lap and save taps drive WorkoutManager together with the wristband commands of
 * DeviceManager, while the speed, pace and heart-rate buttons set what the hosted
 * HeartRatePaceFragment plots and the GPS button swaps in a Google or Baidu map of the track.
 * Syncing is a chain of DeviceManagerListener callbacks, each starting the next device step
 * (discover, connect, link, settings, optional calibration, calories and username, data, battery,
 * track record). performActionBeforeSync installs the active listener, performActionAfterSync
 * detaches it, and the sync flags and retry counter carry state from one callback to the next.
 */
package com.cynerix.goup.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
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
import com.google.android.gms.maps.GoogleMap;
import com.cynerix.goup.activity.SignUpActivity;
import com.cynerix.goup.dialogfragment.DeviceListDialogFragment;
import com.cynerix.goup.drawrect.RotateTextImageView;
import com.cynerix.goup.drawrect.RotateTextImageView1;
import com.cynerix.goup.drawrect.RoundProgressBarWorkout;
import com.cynerix.goup.fragment.graph.HeartRatePaceFragment;
import com.cynerix.goup.gps.TrackRecordManager;
import com.cynerix.goup.gps.TrackRecordManagerListener;
import com.cynerix.goup.listener.WorkoutManagerListener;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.HostLocationManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.LocationRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.TimeUtil;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("ResourceAsColor")
public class WorkoutFragment extends BaseFragment {
    private static final int SERIES_NR = 1;

    public static final String TAG = "WorkoutFragment";

    private static boolean temp = true;

    private ScrollView scrollView;

    private TextView topExerciseTextView;
    private TextView topDistanceTextView;
    private TextView topCaloriesTextView;
    private TextView topSpacePaceTextView;
    private TextView topHeartRateTextView;
    private TextView exerciseTextView;
    private TextView distanceTextView;
    private TextView lapTextView;
    private TextView caloriesBurnTextView;
    private TextView speedTextView;
    private TextView paceTextView;
    private TextView heartRateTextView;
    private TextView averageSpeedTextView;
    private TextView averagePaceTextView;
    private TextView averageHeartRateTextView;
    private TextView maxSpeedTextView;
    private TextView inZoneTextView;
    private TextView stepsTextView;
    private TextView exerciseGoalTimeTextView;
    private TextView distanceGoalTextView;
    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView topExerciseTitle;
    private TextView topDistanceTitle;
    private TextView topCaloriesTitle;
    private TextView topSpacePaceTitle;
    private TextView topDistanceUnitTitle;
    private TextView distanceUnitTitle;
    private TextView exerciseTitle;
    private TextView distanceTitle;
    private TextView lapTitle;
    private TextView caloriesBurnTitle;
    private TextView speedTitle;
    private TextView heartRateTitle;
    private TextView averageSpeedTitle;
    private TextView averageHeartRateTitle;
    private TextView maxSpeedTitle;
    private TextView inZoneTitle;
    private TextView stepsTitle;
    private TextView exerciseGoalTimeTitle;
    private TextView distanceGoalTitle;
    private TextView startTimeTitle;
    private TextView endTimeTitle;

    private TextView promptTextView;

    private TextView inZoneMinTextView;
    private TextView inZoneMaxTextView;

    private RoundProgressBarWorkout roundProgressBarBig;

    private TextView topSpacePaceUnitTextView;
    private TextView speedUnitTitle;
    private TextView paceUnitTitle;
    private TextView averageSpeedUnitTitle;
    private TextView averagePaceUnitTitle;
    private TextView maxSpeedUnitTitle;

    public Button btn;
    public Button btn1;

    private Button startButton;
    private Button lapButton;
    private Button syncButton;
    private Button gpsButton;
    private Button speedButton;
    private Button paceButton;
    private Button hrButton;

    private List<Integer> heartRates;

    /**
     * Which of the two panels is visible: GPS shows the map layout and GRAPH shows the
     * heart-rate/pace graph. updateLayouts applies it and the buttons change it.
     */
    private Mode mode;

    private GoogleMap map;
    private WorkoutMapFragment mapFragment;

    private View mapLayout;
    private View graphLayout;

    private HeartRatePaceFragment heartRatePaceFragment;
    private AlphaAnimation alphaAnimation;

    SupportMapFragment baiduSupportMapFragment;

    private Handler handler = new Handler();

    private Typeface font;

    /**
     * True once the Baidu map has been centered on the first track point; cleared when the graph
     * is set up and when a workout starts, so each workout recenters exactly once.
     */
    private boolean hasSetCenter;

    private int progress = 0;

    /**
     * Must run before setUpTextViews, which needs context to convert dp to pixels for the rotated
     * labels.
     */
    private void setUpVariables() {
        context = getActivity();
        heartRates = new ArrayList<Integer>();

        // The screen opens on the graph panel; only the GPS button switches to the map.
        mode = Mode.GRAPH;
    }

    /**
     * Fades from transparent to opaque over one second and then back, forever, so the connection
     * prompt pulses on a two-second cycle.
     */
    private void setAlphaAnimation() {
        alphaAnimation = new AlphaAnimation(0f, 1);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
    }

    /**
     * Needs both promptTextView (from setUpTextViews) and alphaAnimation (from setAlphaAnimation)
     * to exist, which is why onCreateView calls it after both.
     */
    private void startAlphaAnimation(){
    	promptTextView.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * The scroll view is kept so map touch handlers can stop it from stealing drags meant for the
     * map.
     */
    private void setUpScrollView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    /**
     * Looks up every value, title and unit view once per created view; all later updates write to
     * these fields, so this must run before any update method.
     */
    private void setUpTextViews() {
        font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Light.otf");

        topExerciseTextView = (TextView) findViewById(R.id.topExerciseTextView);
        topDistanceTextView = (TextView) findViewById(R.id.topDistanceTextView);
        topCaloriesTextView = (TextView) findViewById(R.id.topCaloriesTextView);
        topSpacePaceTextView = (TextView) findViewById(R.id.topSpacePaceTextView);
        topHeartRateTextView = (TextView) findViewById(R.id.topHeartRateTextView);
        exerciseTextView = (TextView) findViewById(R.id.exerciseTextView);
        distanceTextView = (TextView) findViewById(R.id.distanceTextView);
        lapTextView = (TextView) findViewById(R.id.lapTextView);
        caloriesBurnTextView = (TextView) findViewById(R.id.caloriesBurnTextView);
        speedTextView = (TextView) findViewById(R.id.speedTextView);
        paceTextView = (TextView) findViewById(R.id.paceTextView);
        heartRateTextView = (TextView) findViewById(R.id.heartRateTextView);
        averageSpeedTextView = (TextView) findViewById(R.id.averageSpeedTextView);
        averagePaceTextView = (TextView) findViewById(R.id.averagePaceTextView);
        averageHeartRateTextView = (TextView) findViewById(R.id.averageHeartRateTextView);
        maxSpeedTextView = (TextView) findViewById(R.id.maxSpeedTextView);
        inZoneTextView = (TextView) findViewById(R.id.inZoneTextView);
        stepsTextView = (TextView) findViewById(R.id.stepsTextView);
        exerciseGoalTimeTextView = (TextView) findViewById(R.id.exerciseGoalTimeTextView);
        distanceGoalTextView = (TextView) findViewById(R.id.distanceGoalTextView);
        startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
        endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);

        topExerciseTitle = (TextView) findViewById(R.id.topExerciseTitle);
        topDistanceTitle = (TextView) findViewById(R.id.topDistanceTitle);
        topCaloriesTitle = (TextView) findViewById(R.id.topCaloriesTitle);
        topSpacePaceTitle = (TextView) findViewById(R.id.topSpacePaceTitle);
        topDistanceUnitTitle = (TextView) findViewById(R.id.topDistanceUnitTitle);
        distanceUnitTitle = (TextView) findViewById(R.id.distanceUnitTitle);
        exerciseTitle = (TextView) findViewById(R.id.exerciseTitle);
        distanceTitle = (TextView) findViewById(R.id.distanceTitle);
        lapTitle = (TextView) findViewById(R.id.lapTitle);
        caloriesBurnTitle = (TextView) findViewById(R.id.caloriesBurnTitle);
        speedTitle = (TextView) findViewById(R.id.speedTitle);
        heartRateTitle = (TextView) findViewById(R.id.heartRateTitle);
        averageSpeedTitle = (TextView) findViewById(R.id.averageSpeedTitle);
        averageHeartRateTitle = (TextView) findViewById(R.id.averageHeartRateTitle);
        maxSpeedTitle = (TextView) findViewById(R.id.maxSpeedTitle);
        inZoneTitle = (TextView) findViewById(R.id.inZoneTitle);
        stepsTitle = (TextView) findViewById(R.id.stepsTitle);
        exerciseGoalTimeTitle = (TextView) findViewById(R.id.exerciseGoalTimeTitle);
        distanceGoalTitle = (TextView) findViewById(R.id.distanceGoalTitle);
        startTimeTitle = (TextView) findViewById(R.id.startTimeTitle);
        endTimeTitle = (TextView) findViewById(R.id.endTimeTitle);

        inZoneMinTextView = (TextView) findViewById(R.id.inZoneMintextView);
        inZoneMaxTextView = (TextView) findViewById(R.id.inZoneMaxtextView);

        topSpacePaceUnitTextView = (TextView) findViewById(R.id.topSpacePaceUnitTextView);
        speedUnitTitle = (TextView) findViewById(R.id.speedUnitTitle);
        paceUnitTitle = (TextView) findViewById(R.id.paceUnitTitle);
        averageSpeedUnitTitle = (TextView) findViewById(R.id.averageSpeedUnitTitle);
        averagePaceUnitTitle = (TextView) findViewById(R.id.averagePaceUnitTitle);
        maxSpeedUnitTitle = (TextView) findViewById(R.id.maxSpeedUnitTitle);

        promptTextView = (TextView) findViewById(R.id.promptTextView);

        // Two rotated captions drawn on either side of the zone dial; they are set up once here
        // and never updated.
        RotateTextImageView overLabel = (RotateTextImageView) findViewById(R.id.myViewLeft);
        RotateTextImageView1 belowLabel = (RotateTextImageView1) findViewById(R.id.myViewRight);

        overLabel.setTextColor(R.color.white);
        overLabel.setShadowHeight((int) AndUtils.convertDpToPixels(20,context));

        // Angles are in degrees and tilt the two captions in opposite directions.
        overLabel.setAngle(-28);
        overLabel.setText(this.getResources().getString(R.string.e1_over).toUpperCase());

        belowLabel.setTextColor(R.color.white);
        belowLabel.setShadowHeight((int) AndUtils.convertDpToPixels(20, context));

        belowLabel.setAngle(30);
        belowLabel.setText(this.getResources().getString(R.string.e1_below).toUpperCase());

        roundProgressBarBig = (RoundProgressBarWorkout) findViewById(R.id.roundProgressBar1);
        // Progress is a percentage, matching the 0..100 range that updateRoundProgressBar
        // computes.
        roundProgressBarBig.setMax(100);

        topExerciseTitle.setAllCaps(true);
        topDistanceTitle.setAllCaps(true);
        topCaloriesTitle.setAllCaps(true);
        topSpacePaceTitle.setAllCaps(true);
        exerciseTitle.setAllCaps(true);
        distanceTitle.setAllCaps(true);
        lapTitle.setAllCaps(true);
        caloriesBurnTitle.setAllCaps(true);
        speedTitle.setAllCaps(true);
        heartRateTitle.setAllCaps(true);
        averageSpeedTitle.setAllCaps(true);
        averageHeartRateTitle.setAllCaps(true);
        maxSpeedTitle.setAllCaps(true);
        inZoneTitle.setAllCaps(true);
        stepsTitle.setAllCaps(true);
        exerciseGoalTimeTitle.setAllCaps(true);
        distanceGoalTitle.setAllCaps(true);
        startTimeTitle.setAllCaps(true);
        endTimeTitle.setAllCaps(true);
    }

    /**
     * The mode, start and lap buttons share buttonOnClickHandler, which tells them apart by view
     * id, while the sync button and the prompt text share syncButtonClickListener.
     */
    private void setUpButtons() {
        Button selectButton = (Button)findViewById(R.id.selectButton);
        selectButton.setVisibility(View.VISIBLE);
        selectButton.setOnClickListener(selectButtonClickListener);
         startButton = (Button) findViewById(R.id.btn_start);
        lapButton = (Button) findViewById(R.id.btn_lap);
        syncButton = (Button) findViewById(R.id.syncButton);
        syncButton.setOnClickListener(syncButtonClickListener);

        gpsButton = (Button) findViewById(R.id.gpsButton);
        speedButton = (Button) findViewById(R.id.speedButton);
        paceButton = (Button) findViewById(R.id.paceButton);
        hrButton = (Button) findViewById(R.id.hrButton);

        gpsButton.setAllCaps(true);
        speedButton.setAllCaps(true);
        paceButton.setAllCaps(true);
        hrButton.setAllCaps(true);
        startButton.setAllCaps(true);
        lapButton.setAllCaps(true);
        
        gpsButton.setOnClickListener(buttonOnClickHandler);
        speedButton.setOnClickListener(buttonOnClickHandler);
        paceButton.setOnClickListener(buttonOnClickHandler);
        hrButton.setOnClickListener(buttonOnClickHandler);
        startButton.setOnClickListener(buttonOnClickHandler);
        lapButton.setOnClickListener(buttonOnClickHandler);
        // Tapping the prompt goes through the same sync handler; the handler checks the view id to
        // run the reconnect-only path instead of a full sync.
        promptTextView.setOnClickListener(syncButtonClickListener);
    }

    /**
     * Clearing hasSetCenter makes the next map update center on the track. The graph fragment is
     * put in its container through the activity's fragment manager, replacing one that an earlier
     * view of this screen left there.
     */
    private void setUpGraph() {
        hasSetCenter = false;

        graphLayout = findViewById(R.id.graphLayout);

        FragmentActivity activity = (FragmentActivity)getActivity();

        heartRatePaceFragment = new HeartRatePaceFragment();

        activity.getSupportFragmentManager().
            beginTransaction().
            replace(R.id.graphContentFragment, heartRatePaceFragment).
            commit();
    }
    
    /**
     * The map opens at zoom 15 on the host location, read as latitude from getX and longitude from
     * getY; zoom, rotation, tilt and scale controls are off so the map only pans.
     */
    private void setUpBaiduMap() {
    	mapLayout = findViewById(R.id.mapLayout);
    	
    	double latitude = HostLocationManager.getInstance().getX();
    	double longitude = HostLocationManager.getInstance().getY();
    	
    	LatLng center = new LatLng(latitude, longitude);
    	
    	MapStatus mapStatus = new MapStatus.Builder().target(center).zoom(15).build();
    	BaiduMapOptions bo = new BaiduMapOptions().mapStatus(mapStatus);
		bo.zoomControlsEnabled(false);
		bo.overlookingGesturesEnabled(false);
		bo.rotateGesturesEnabled(false);
		bo.scaleControlEnabled(false);
		
    	// Replacing by container id swaps out any map left by an earlier view; the track itself is
    	// drawn later by updateBaiduMap.
    	baiduSupportMapFragment = SupportMapFragment.newInstance(bo);
        FragmentActivity activity = (FragmentActivity)getActivity();
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.mapContentFragment, baiduSupportMapFragment, "map_fragment").commit();
    }

    /**
     * Leaves baiduSupportMapFragment null, which is how updateLayouts knows not to draw a Baidu
     * track.
     */
    private void setUpGoogleMap() {
        mapLayout = findViewById(R.id.mapLayout);

        FragmentActivity activity = (FragmentActivity)getActivity();

        mapFragment = new WorkoutMapFragment();

        // This map goes through the activity's platform fragment manager, not the support manager
        // used for the graph and the Baidu map.
        activity.getFragmentManager().
            beginTransaction().
            replace(R.id.mapContentFragment, mapFragment).
            commit();

        // Any touch on the map stops the enclosing scroll view from intercepting the gesture, so
        // dragging pans the map instead of scrolling the page.
        mapFragment.setListener(new CustomMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    /**
     * Chooses the map provider from the session settings; with no settings loaded the Google map
     * is used.
     */
    private void setUpMap() {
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
    }

    /**
     * Distances and speeds come from WorkoutManager in km. The mile branch passes each value
     * through kmConvertToMile as a float, and each pace (time per km) through mileConvertToKm to
     * give the time per mile. Without settings the unit is KM.
     */
    private void updateTextViews() {
        // Start and end times are formatted in the app time zone kept by Session, not the device
        // zone.
        TimeZone timeZone = Session.getInstance().appTimeZone;

        // texts
        topExerciseTextView.setText(TimeUtil.secondFormHMS(WorkoutManager.getInstance().getExerciseTime()));

        Settings.DistanceUnit distanceUnit = Settings.DistanceUnit.KM;

        Settings settings = Session.getInstance().settings;
        if (settings != null) {
        distanceUnit = settings.distanceUnit;}
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);


        // Every value and unit label is rewritten on each call, so changing the distance unit in
        // settings takes effect within the next one-second refresh.
        if (distanceUnit == Settings.DistanceUnit.KM) {
            distanceTextView.setText(AndUtils.stringFromDouble(WorkoutManager.getInstance().getDistance(), 2));
            topDistanceTextView.setText(numberFormat.format(WorkoutManager.getInstance().getDistance()));
            
            topDistanceUnitTitle.setText(R.string.c1_km);
            distanceUnitTitle.setText(R.string.c1_km);
            speedUnitTitle.setText(R.string.c1_km_hr);
            speedTextView.setText(AndUtils.stringFromDouble(WorkoutManager.getInstance().getSpeed(), 2));
            paceUnitTitle.setText(R.string.c1_min_km);
            paceTextView.setText(AndUtils.stringFromDouble(WorkoutManager.getInstance().getPace(), 2));
            averageSpeedUnitTitle.setText(R.string.c1_km_hr);
            averageSpeedTextView.setText(AndUtils.stringFromDouble(WorkoutManager.getInstance().getAvgSpeed(), 2));
            averagePaceUnitTitle.setText(R.string.c1_min_km);
            averagePaceTextView.setText(AndUtils.stringFromDouble(WorkoutManager.getInstance().getAvgPace(), 2));
            maxSpeedUnitTitle.setText(R.string.c1_km_hr);
            maxSpeedTextView.setText(AndUtils.stringFromDouble(WorkoutManager.getInstance().getMaxSpeed(), 2));

            // for top
            if (heartRatePaceFragment.getMode() == HeartRatePaceFragment.Mode.PACE) {
                // The top figure follows the graph: PACE shows pace, while SPEED and NONE both
                // fall to the else branch and show speed.
                topSpacePaceTextView.setText(AndUtils.stringFromDouble(WorkoutManager.getInstance().getPace(), 2));
            	topSpacePaceUnitTextView.setText(context.getText(R.string.c1_min_km));

            } else {
                topSpacePaceTextView.setText(AndUtils.stringFromDouble(WorkoutManager.getInstance().getSpeed(), 2));
            	topSpacePaceUnitTextView.setText(context.getText(R.string.c1_km_hr));

            }
        } else {
            // Each value is narrowed to float before conversion, then formatted to two decimals
            // like the km branch.
            distanceTextView.setText(AndUtils.stringFromDouble(AndUtils.kmConvertToMile((float) WorkoutManager.getInstance().getDistance()), 2));
            topDistanceTextView.setText(numberFormat.format(AndUtils.kmConvertToMile((float) WorkoutManager.getInstance().getDistance())));

            topDistanceUnitTitle.setText(R.string.c1_mi);
            distanceUnitTitle.setText(R.string.c1_mi);
            speedUnitTitle.setText(R.string.c1_mi_hr);
            speedTextView.setText(
                AndUtils.stringFromDouble(AndUtils.kmConvertToMile((float)WorkoutManager.getInstance().getSpeed()), 2));
            paceUnitTitle.setText(R.string.c1_min_mi);
            paceTextView.setText(
                AndUtils.stringFromDouble(AndUtils.mileConvertToKm((float) WorkoutManager.getInstance().getPace()), 2));
            averageSpeedUnitTitle.setText(R.string.c1_mi_hr);
            averageSpeedTextView.setText(
                AndUtils.stringFromDouble(AndUtils.kmConvertToMile((float) WorkoutManager.getInstance().getAvgSpeed()), 2));
            averagePaceUnitTitle.setText(R.string.c1_min_mi);
            averagePaceTextView.
                	setText(AndUtils.stringFromDouble(
                    AndUtils.mileConvertToKm((float) WorkoutManager.getInstance().getAvgPace()), 2));
            maxSpeedUnitTitle.setText(R.string.c1_mi_hr);
            maxSpeedTextView.setText(AndUtils.stringFromDouble(
                AndUtils.kmConvertToMile((float) WorkoutManager.getInstance().getMaxSpeed()), 2));

            // for top
            if (heartRatePaceFragment.getMode() == HeartRatePaceFragment.Mode.PACE) {
                topSpacePaceTextView.setText(AndUtils.stringFromDouble(AndUtils.mileConvertToKm((float) WorkoutManager.getInstance().getPace()), 2));
            	topSpacePaceUnitTextView.setText(context.getText(R.string.c1_min_mi));
            } else {
                topSpacePaceTextView.setText(AndUtils.stringFromDouble(AndUtils.kmConvertToMile((float) WorkoutManager.getInstance().getSpeed()), 2));
            	topSpacePaceUnitTextView.setText(context.getText(R.string.c1_mi_hr));
            }
        }

        // Calories are cast to int, which truncates: 123.9 shows as "123".
        topCaloriesTextView.setText("" + (int)WorkoutManager.getInstance().getCalories());
        topHeartRateTextView.setText(String.valueOf(WorkoutManager.getInstance().getHeartRate()));

        exerciseTextView.setText(TimeUtil.secondFormHMS(WorkoutManager.getInstance().getExerciseTime()));
        lapTextView.setText(TimeUtil.secondFormHMS(WorkoutManager.getInstance().getLapTime()));
        caloriesBurnTextView.setText("" + (int)WorkoutManager.getInstance().getCalories());
        heartRateTextView.setText(String.valueOf(WorkoutManager.getInstance().getHeartRate()));
        averageHeartRateTextView.setText(String.valueOf(WorkoutManager.getInstance().getAvgHeartRate()));

        inZoneTextView.setText(AndUtils.stringFromTimeIntervalWithSec(WorkoutManager.getInstance().getInZoneTime()));
        stepsTextView.setText(String.valueOf( WorkoutManager.getInstance().getSteps()));
        exerciseGoalTimeTextView.setText(String.valueOf(WorkoutManager.getInstance().getExerciseGoal()) +"%");
        distanceGoalTextView.setText(String.valueOf(WorkoutManager.getInstance().getDistanceGoal()) +"%");

        startTimeTextView.setText(TimeUtil.dateFormDMYTime(WorkoutManager.getInstance().getStartTime(), timeZone));

        inZoneMinTextView.setText("" + WorkoutManager.getInstance().zoneMin);
        inZoneMaxTextView.setText("" + WorkoutManager.getInstance().zoneMax);

        // Without a start or end time, as before the first start, the field shows "00:00" instead
        // of a formatted date.
        Date startTime = WorkoutManager.getInstance().getStartTime();
        if (startTime != null) {
            startTimeTextView.setText(TimeUtil.dateFormDMYTime(startTime, timeZone));
        }else {
        	startTimeTextView.setText("00:00");
        }

        Date endTime = WorkoutManager.getInstance().getEndTime();
        if (endTime != null) {
            endTimeTextView.setText(TimeUtil.dateFormDMYTime(endTime, timeZone));
        }else {
        	endTimeTextView.setText("00:00");
        }
        // currentLap counts from zero, so lap index 0 is labelled with 1.
        String lapString = new StringBuilder().append(context.getString(R.string.e1_lap)).append(" ").
                append(WorkoutManager.getInstance().currentLap + 1).toString();
        lapTitle.setText(lapString);

        // Green "ready" when the device is connected and no workout has begun, green "connected"
        // while one is running or stopped, and red "tap to reconnect" otherwise; the red state
        // invites the prompt tap that syncButtonClickListener handles.
        if(ConnectionManager.getInstance().isCurrentDeviceConnected())
        {
        	if(WorkoutManager.RunMode.RUN_MODE_IDLE == WorkoutManager.getInstance().runMode)
            {
                promptTextView.setText(getResources().getString(R.string.c1_ready_to_go));
                promptTextView.setTextColor(Color.GREEN);
            }else
            {
                promptTextView.setText(getResources().getString(R.string.connected));
                promptTextView.setTextColor(Color.GREEN);
            }
        }
        else
        {
            promptTextView.setText(getResources().getString(R.string.c1_tap_to_reconnect));
            promptTextView.setTextColor(Color.RED);
        }
    }	

    /**
     * All four mode buttons are cleared first so exactly the current choice ends up selected; in
     * GRAPH mode with the graph set to NONE, neither speed nor pace stays selected.
     */
    private void updateButtons() {
        gpsButton.setSelected(false);
        speedButton.setSelected(false);
        paceButton.setSelected(false);
        hrButton.setSelected(false);

        if (mode == Mode.GPS) {
            gpsButton.setSelected(true);
        } else {
            // The heart-rate button shows the graph's own heart-rate flag, which is independent of
            // the speed/pace choice.
            hrButton.setSelected(heartRatePaceFragment.getHeartRateOn());
            if (heartRatePaceFragment.getMode() == HeartRatePaceFragment.Mode.SPEED) {
                speedButton.setSelected(true);
                paceButton.setSelected(false);
            } else if (heartRatePaceFragment.getMode() == HeartRatePaceFragment.Mode.PACE) {
                speedButton.setSelected(false);
                paceButton.setSelected(true);
            }
        }

        // IDLE offers Start and Lap; START turns the start button into Stop; STOP offers Start
        // again, to restart, and turns the lap button into Save.
        switch (WorkoutManager.getInstance().runMode)
        {
            case RUN_MODE_IDLE:
                startButton.setText(R.string.e1_start);
                lapButton.setText(R.string.e1_lap);
                break;
            case RUN_MODE_START:
                startButton.setText(R.string.e1_stop);
                lapButton.setText(R.string.e1_lap);
                break;
            case RUN_MODE_STOP:
                startButton.setText(R.string.e1_start);
                lapButton.setText(R.string.e1_save);
                break;
        }
    }

    /**
     * Redraws the whole track from WorkoutManager's location records each time it is called, which
     * is every 500 ms while the map panel shows, plus after taps and workout events.
     */
    private void updateBaiduMap()
    {
        if (baiduSupportMapFragment != null) {
            BaiduMap baiduMap = baiduSupportMapFragment.getBaiduMap();

            if (baiduMap != null) {
                DLog.e("WorkoutFragment", "updateGraph(B)");
                // Clearing first removes the previous polyline so the track is drawn once rather
                // than stacked on each redraw.
                baiduMap.clear();
                
                // Same purpose as the Google map touch listener: map drags must not scroll the
                // page.
                baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
					@Override
					public void onTouch(MotionEvent event) {
						scrollView.requestDisallowInterceptTouchEvent(true);
					}
				});

                // A null or empty record list leaves the map cleared, with no track and no
                // recentering.
                List<LocationRecord> records = WorkoutManager.getInstance().locationRecords;
                if (records != null) {
                    if (records.size() > 0) {
                        DLog.e("WorkoutFragment", "updateGraph(C)");
                        List<LatLng> points = new ArrayList<LatLng>();
                        MapStatusUpdate mapStatusUpdate = null;

                        // A new converter is built for each point; records hold raw GPS
                        // coordinates and the Baidu map needs its own coordinate type.
                        for (LocationRecord locationRecord : records) {
                            DLog.e("WorkoutFragment", "updateGraph(D)");
                            LatLng latLng = new LatLng(locationRecord.getLatitude(), locationRecord.getLongitude());

                            // records are raw GPS coordinates; Baidu maps need them converted
                            CoordinateConverter converter = new CoordinateConverter();   
                            converter.coord(latLng);   
                            converter.from(CoordinateConverter.CoordType.GPS); 
                            latLng = converter.convert();

                        	
                            if (latLng != null) {
                                DLog.e("WorkoutFragment", "updateGraph(E)");
                                points.add(latLng);

                                // Only the first converted point of the first redraw after
                                // hasSetCenter was cleared moves the camera; later redraws leave
                                // the user's panning alone.
                                if(mapStatusUpdate == null && hasSetCenter == false) {
                                    DLog.e("WorkoutFragment", "updateGraph(F)");
                                    
                                    
                                    mapStatusUpdate=
                                        MapStatusUpdateFactory.newLatLng(latLng);
                                    baiduMap.setMapStatus(mapStatusUpdate);
                                    hasSetCenter = true;
                                }
                            }
                        } // end for

                        // A polyline needs at least two points; with one point only the centering
                        // happens, and above 10000 points no line is drawn.
                        if (points.size() >= 2 && points.size() <= 10000) {
                            for(LatLng latLng : points){
                                DLog.e("WorkoutFragment", "x:"+latLng.latitude + " y:"+latLng.longitude);
                           }
                            OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(points);
                            baiduMap.clear();
                            baiduMap.addOverlay(ooPolyline);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Called every 500 ms by updateRunnable and after each tap, so the panel swap and the Baidu
     * redraw follow the mode within half a second.
     */
    private void updateLayouts() {
        if (mode == Mode.GPS) {
            mapLayout.setVisibility(View.VISIBLE);
            graphLayout.setVisibility(View.INVISIBLE);

            // With the Google map this fragment is null and nothing is drawn here.
            if (baiduSupportMapFragment != null) {
                updateBaiduMap();
            }
        } else {
            mapLayout.setVisibility(View.INVISIBLE);
            graphLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the current heart rate onto the dial as a percentage of a window one zone width wide
     * beyond each side of the zone, then moves the dial one step toward it, so the needle glides
     * instead of jumping.
     */
    private void updateRoundProgressBar() {
        int zoneMin = WorkoutManager.getInstance().zoneMin;
        int zoneMax = WorkoutManager.getInstance().zoneMax;
        int heartRate = WorkoutManager.getInstance().getHeartRate();

        int zoneWidth = (zoneMax - zoneMin);

        int maxHeartRate = 0;
        int minHeartRate = 0;

        int newProgress = 0;

        // Example: zone 120..160 gives width 40, window 100..180 and span 80; a heart rate of 140
        // becomes 40 and 40*100/80 = 50. A rate of 90 is clamped to 100 and gives 0, a rate of 200
        // is clamped to 180 and gives 100. A zone of zero or negative width leaves the target at
        // 0.
        if (zoneWidth > 0) {
            // the bar spans half a zone width below and above the zone
            maxHeartRate = zoneWidth * 2;
            minHeartRate = zoneMin - zoneWidth / 2;

            int max = zoneMax + zoneWidth / 2;
            int min = zoneMin - zoneWidth / 2;
            heartRate = Math.max(min, heartRate);
            heartRate = Math.min(max, heartRate);
            heartRate = heartRate - minHeartRate;

            newProgress = (heartRate * 100 / maxHeartRate);
        }

        // This local shadows the progress field; the value actually used is the one the bar
        // already holds.
        int progress = roundProgressBarBig.getProgress();
		if (progress < newProgress) {
			progress += 1;
		} else if (progress > newProgress) {
			progress -= 1;
		}

		// At one step per 100 ms call, the dial moves at most 10 points per second, so going from
		// 0 to 50 takes about five seconds.
		roundProgressBarBig.setProgress(progress);
    }
	
	/**
	 * The setup order matters: variables and context come before views, the graph fragment before
	 * updateTextViews (which asks it for its mode), the map before updateLayouts (which needs
	 * mapLayout), and promptTextView before the buttons attach a listener to it.
	 */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DLog.e("", "onCreateView");
        view = inflater.inflate(R.layout.sc_workout, container, false);
        setUpTitle();
        setUpVariables();
        setUpTextViews();
        setAlphaAnimation();
        setUpScrollView();
        setUpGraph();
        setUpMap();
        setUpButtons();
        updateTitle();
        updateTextViews();
        startAlphaAnimation();
        updateButtons();
        updateLayouts();
        
        return view;
    }
    
    @Override
    public void onResume() {
    	DLog.e("", "onResume");
        super.onResume();

        // The three loops start here and each reposts itself; onPause removes all three, so every
        // resume starts exactly one copy of each.
        handler.post(updateRunnable);
        handler.post(updateTextsRunnable);
        handler.post(updateProgressRunnable);
        // Workout events reach this fragment only while it is resumed; onPause replaces the
        // listener with null.
        WorkoutManager.getInstance().setListener(workoutManagerListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without these removals the loops would keep touching views after the fragment leaves the
        // screen, and the next resume would start a second copy of each.
        handler.removeCallbacks(updateRunnable);
        handler.removeCallbacks(updateTextsRunnable);
        handler.removeCallbacks(updateProgressRunnable);
        WorkoutManager.getInstance().setListener(null);
    }

    /**
     * Half-second loop for the panel swap and, in GPS mode, the Baidu track redraw.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateLayouts();
            handler.postDelayed(this, 500);
        }
    };

    /**
     * One-second loop for every text field, including the prompt and the unit labels.
     */
    private Runnable updateTextsRunnable = new Runnable() {
        @Override
        public void run() {
            updateTextViews();

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 100 ms loop that eases the zone dial one step toward its target.
     */
    private Runnable updateProgressRunnable = new Runnable() {
        @Override
        public void run() {
            updateRoundProgressBar();

            handler.postDelayed(this, 100);
        }
    };

    /**
     * Handles the mode buttons and the start and lap buttons, then refreshes the buttons and
     * panels at once rather than waiting for the next loop tick.
     */
    private View.OnClickListener buttonOnClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Button button = (Button)v;

            switch (v.getId()) {
                case R.id.speedButton:
                    // A selected speed button means speed is already plotted, so a second tap
                    // turns the graph to NONE; every speed, pace or heart-rate tap also switches
                    // back to the graph panel.
                    if (button.isSelected()) {
                        heartRatePaceFragment.setMode(HeartRatePaceFragment.Mode.NONE);
                    } else {
                        heartRatePaceFragment.setMode(HeartRatePaceFragment.Mode.SPEED);
                    }

                    mode = Mode.GRAPH;
                    break;
                case R.id.paceButton:
                    if (button.isSelected()) {
                        heartRatePaceFragment.setMode(HeartRatePaceFragment.Mode.NONE);
                    } else {
                        heartRatePaceFragment.setMode(HeartRatePaceFragment.Mode.PACE);
                    }

                    mode = Mode.GRAPH;
                    break;
                case R.id.gpsButton:
                    mode = Mode.GPS;
                    break;
                case R.id.hrButton:
                    // Flips the graph's heart-rate line to the opposite of what the button
                    // currently shows.
                    heartRatePaceFragment.setHeartRateOn(!button.isSelected());
                    mode = Mode.GRAPH;
                    break;
                case R.id.btn_lap:
                    // Lap only means something while running (adds a lap) or after stopping
                    // (offers save or reset); in IDLE it does nothing.
                    switch (WorkoutManager.getInstance().runMode)
                    {
                        case RUN_MODE_START:
                            WorkoutManager.getInstance().addLap();
                            break;
                        case RUN_MODE_STOP:
                            resetPopUp();
                            break;
                    }
                    break;
                case R.id.btn_start:
                    // Each transition is skipped when Session has no device info, so without a
                    // known wristband the start button does nothing.
                    switch (WorkoutManager.getInstance().runMode)
                    {
                        case RUN_MODE_IDLE:
                            if(Session.getInstance().deviceInfo != null)
                            {
                            	
                                // startExercise runs before getStartTime is read, so the wristband
                                // receives the start time of the workout just created.
                                WorkoutManager.getInstance().startExercise();
                                DeviceManager.getInstance().getActivityData();
                                DeviceManager.getInstance().wristbandStartExercise(WorkoutManager.getInstance().getStartTime());
                            }
                            break;
                        case RUN_MODE_START:
                            if(Session.getInstance().deviceInfo != null)
                            {
                                WorkoutManager.getInstance().stopExercise();
                                // The end time is read after stopExercise, so the wristband gets
                                // the time recorded by that stop.
                                DeviceManager.getInstance().wristbandStopExerciseWithDate(WorkoutManager.getInstance().getEndTime());
                            }
                            break;
                        case RUN_MODE_STOP:
                            if(Session.getInstance().deviceInfo != null) {
                                // Restarting sends the existing start time to the wristband before
                                // resuming locally, so the wristband continues the same workout.
                                DeviceManager.getInstance().wristbandStartExercise(WorkoutManager.getInstance().getStartTime());
                                WorkoutManager.getInstance().restartExercise();
                                DeviceManager.getInstance().getActivityData();
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }

            updateButtons();
            updateLayouts();
        }
    };

    /**
     * Animates the dial toward the given value on a background task; the heart-rate text is
     * blanked while it runs.
     */
    private View.OnClickListener buttonOnClickHandler1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            topHeartRateTextView.setText("");
            ProgressBarAsyncTask asyncTask = new ProgressBarAsyncTask(topHeartRateTextView, roundProgressBarBig);
            asyncTask.execute(new Integer[]{1000});
        }
    };
    
    /**
     * Keeps the screen in step with WorkoutManager; installed in onResume and removed in onPause.
     */
    private WorkoutManagerListener workoutManagerListener = new WorkoutManagerListener() {
        @Override
        public void onStart() {
            // Clearing the flag makes the next map redraw center on the new workout's first point.
            hasSetCenter = false;

            updateButtons();
            updateLayouts();
        }

        @Override
        public void onStop() {
            updateButtons();
            updateLayouts();
        }

        @Override
        public void onSavedData(boolean success) {
        	// After a save the local values are reset and the fields zeroed before syncing, so the
        	// screen shows an empty workout while the device transfer runs.
        	WorkoutManager.getInstance().callSave();
        	WorkoutManager.getInstance().resetValues();
        	setDefaultValues();
        	updateLayouts();
        	updateButtons();
            UIUtils.showDialog(context,R.string.SAVE);
            // The saved workout is pushed to the device through savedDataSyncListener, which goes
            // straight from the data link to the data sync without the settings steps.
            performActionBeforeSync(Session.ConnectionHost.HOME, savedDataSyncListener);
            DeviceManager.getInstance().makeDataLink();
            UIUtils.hideDialog();
            UIUtils.showDialog(context, R.string.s4_sync_settings);
        }

        @Override
        public void onReStart() {
            updateButtons();
        }

         
    };

    /**
     * Shared by the sync button and the prompt text; each attempt resets the pair error flag, the
     * retry counter and performSync before any device call.
     */
    private View.OnClickListener syncButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	connectOnly = false;
        	Calendar c = Calendar.getInstance();
    	    int minute = c.get(Calendar.MINUTE);
    	    int hour = c.get(Calendar.HOUR_OF_DAY);
    	    c.setTimeZone(timeZone);
    	    minute = c.get(Calendar.MINUTE);
    	    hour = c.get(Calendar.HOUR_OF_DAY);

            // Bluetooth must be on for any path; otherwise only an alert is shown.
            if (DeviceManager.getInstance().isBluetoothEnabled()) {
            	DLog.e(TAG,"syncButtonClickListener(A) ");
            	boolean success = false;
            	hasPairError = false;
            	performSync = true;
                retry = 0;

                // No syncing while a workout is running or stopped awaiting save; the user gets a
                // reminder instead.
                if(WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_STOP) {
                    // Both checks must agree that the current user's device is connected; then the
                    // sync button starts the data link directly and the prompt tap needs nothing
                    // more.
                    if (DeviceManager.getInstance().isConnected() && ConnectionManager.getInstance().isCurrentDeviceConnected()) {
                    DLog.e(TAG,"syncButtonClickListener(B)");
                    
                    if (v.getId() == R.id.syncButton) {
                        performActionBeforeSync(Session.ConnectionHost.HOME, deviceManagerListener);
                        DeviceManager.getInstance().makeDataLink();
                    }
                    

                    success = true;
                    
                    DLog.e(TAG,"tongbuwancgeng");
                        
                } else if (v.getId() == R.id.promptTextView) {
                	// The prompt tap reconnects only: connectOnly makes onServiceDiscover skip the
                	// data link and makes a failed discovery end with a not-found alert instead of
                	// the device list.
                	if(!DeviceManager.getInstance().isConnected() && !ConnectionManager.getInstance().isCurrentDeviceConnected()) {
                		connectOnly = true;
                        performActionBeforeSync(Session.ConnectionHost.HOME, deviceManagerListener);
                        DeviceManager.getInstance().discoverAll();
                        UIUtils.showDialog(context, R.string.discovering);
                	}
                }

                    // A connection that is not the current user's device is dropped first;
                    // otherwise discovery starts at once.
                    if (v.getId() == R.id.syncButton) {
                        if (!success) {
                            // Another device holds the connection. It is dropped first, and
                            // onDeviceDisconnected then starts discovery because needConnect is
                            // set.
                            if (DeviceManager.getInstance().isConnected()) {
                                DLog.e(TAG,"syncButtonClickListener(C)");
                                DeviceManager.getInstance().disconnectCurrentDevice();
                                needConnect = true;
                            } else {
                                DLog.e(TAG,"syncButtonClickListener(D)");
                                performActionBeforeSync(Session.ConnectionHost.HOME, deviceManagerListener);
                                DeviceManager.getInstance().discoverAll();
                                UIUtils.showDialog(context, R.string.discovering);
                            }
                        } else {
                            // Already connected, so the link started above is under way and the
                            // connecting dialog covers it until onDeviceLink hides it.
                            UIUtils.showDialog(context, R.string.connecting);
                        }
                    }
                } else {
                    UIUtils.showAlert(R.string.c1_reminder,
                            R.string.c1_no_sync, context);
                }
            } else {
                UIUtils.showAlert(R.string.error, R.string.turn_on_bluetooth_alert,
                        context);
            }
        }
    };

    /**
     * Relink attempts after device timeouts; shared by both sync listeners and reset to zero on
     * each sync tap.
     */
    private int retry = 0;

    /**
     * Listener for the sync that follows a saved workout: link, then data, then the track record
     * if the device supports it.
     */
    private DeviceManagerListener savedDataSyncListener = new DeviceManagerListener() {
        // Device Manager
        @Override
        public void onDeviceLink(boolean success, BluetoothDevice device) {

            UIUtils.hideDialog();

            if (success) {
            	UIUtils.hideDialog();
                UIUtils.showDialog(context, R.string.s4_sync_data);
                // The data sync answers through onDataSync below.
                DeviceManager.getInstance().syncData();
            } else {
                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
                performActionAfterSync();
            }

            DLog.e(TAG, "onDeviceLink" + success);
        }

        @Override
        public void onDataSync(boolean success) {
            if (success) {
                UIUtils.hideDialog();
                DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
                // Track records are fetched only from devices that report support for them;
                // otherwise the chain ends here.
                if(deviceInfo.supportTrackRecord()) {
                    UIUtils.showDialog(context, R.string.s4_sync_data);
                    TrackRecordManager.getInstance().setListener(trackRecordManagerListener);
                    TrackRecordManager.getInstance().syncTrackRecord();
                }
            } else {
                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
            }
        }

        @Override
        public void onDeviceTimeout() {
            UIUtils.hideDialog();

            // Relinks while retry is 0, 1 or 2, so up to three further attempts. While a workout
            // is running or stopped, a timeout only hides the dialog and does not count.
            if (retry <= 2) {
                if(WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_STOP) {
                UIUtils.showDialog(context, R.string.s4_linking);
                DeviceManager.getInstance().makeDataLink();

                retry++;
            }
             } else {
                UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
                performActionAfterSync();
            }
        }
    };
    /**
     * Listener for a user-started sync or reconnect; each callback starts the next device step,
     * and any failure ends the session with performActionAfterSync.
     */
    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
    	// Device Manager
    	@Override
    	public void onDeviceDiscover(boolean success, BluetoothDevice device) {

    		DLog.e("sssssssssssss", "onDeviceDiscover");

    		// A successful discovery connects only when a found device matches the current user,
    		// and not at all once a pair error or link loss has been seen in this attempt.
    		if (success) {
    			if (!hasPairError) {
    				boolean connect = ConnectionManager.getInstance().connectIfMatchCurrentUser();

    				if (connect) {
    					DLog.e(TAG, "onDeviceDiscover(B)");
    				}
    			}
    		} else {

    			// Failed discovery: on a reconnect-only tap, or when nothing was found, the
    			// attempt ends with a not-found alert; otherwise the user may pick another found
    			// device from a list.
    			if(connectOnly || DeviceManager.getInstance().getDeviceList().size() <= 0) {
                    DLog.e(TAG, "onDeviceDiscover(C)");
                    UIUtils.hideDialog();

                    UIUtils.showAlert(R.string.error, R.string.device_not_found, context);
                    performActionAfterSync();
                } else {
                    UIUtils.hideDialog();

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.c2_new_device_found);
                    builder.setMessage(R.string.another_user);
                    builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                    	   DeviceListDialogFragment deviceListDialog = new DeviceListDialogFragment();
                           deviceListDialog.addListener(deviceListDialogListener);
                           // The choice comes back through deviceListDialogListener, which stores
                           // the index and connects.
                           deviceListDialog.show(getFragmentManager(), "");
                       }
                    });
                    builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int id) {
                        DLog.e("", "no");
                           performActionAfterSync();
                       }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
    		}

    		DLog.e(TAG, "onDeviceDiscover(D)");
    	}

    	// Only failure is handled; success waits for onServiceDiscover to continue.
    	@Override
    	public void onDeviceConnect(boolean success, BluetoothDevice device) {
    		DLog.e(TAG, "onDeviceConnect" + success);

    		if (!success) {
    			UIUtils.hideDialog();
    			UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
    		}
    	}

    	@Override
    	public void onServiceDiscover(boolean success) {

    		DLog.e("sssssssssssss", "onServiceDiscover(D)");

    		UIUtils.hideDialog();

    		if(success) {
    			// The data link starts once per attempt: performSync is cleared right after, and
    			// it is skipped after a pair error, on a reconnect-only tap, and while a workout
    			// is running or stopped.
    			if(!hasPairError && performSync && !connectOnly && (WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_STOP)) {
                	UIUtils.showDialog(context, R.string.s4_linking);
                	DeviceManager.getInstance().makeDataLink();
                	performSync = false;
    			}
    		} else {
    			performActionAfterSync();
    		}

    		DLog.e(TAG, "onDeviceConnect success:" + success + " hasPairError:" + hasPairError + " performSync:" + performSync);
    	}

    	@Override
    	public void onDeviceLink(boolean success, BluetoothDevice device) {
    		DLog.e(TAG, "onDeviceLink(D)");
    		UIUtils.hideDialog();
    		// A failed link only hides the dialog; the listener stays installed.
    		if (success) {
    			// goToSignUp is set when the chosen device belongs to no known user; the link then
    			// opens sign-up instead of syncing settings.
    			if (goToSignUp) {
    				Intent intent = new Intent(context, SignUpActivity.class);
    				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    				startActivity(intent);
    			} else {
    				UIUtils.showDialog(context, R.string.s4_sync_settings);
    				DeviceManager.getInstance().syncSettings();
    			}
    		}

    		DLog.e(TAG, "onDeviceLink" + success);
    	}

    	// After settings, the next step depends on what the device supports, tried in order:
    	// calibration, then calories, then username, then data. Without device info all three are
    	// false and data follows directly.
    	@Override
    	public void onSettingsSync(boolean success) {
    		DLog.e("sssssssssssss", "onSettingsSync");

    		boolean supportCalibration = false;
    		boolean supportUsername = false;
    		boolean supportCalories = false;

    		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
    		if (deviceInfo != null) {
    			supportCalibration = deviceInfo.supportCalibration();
    			supportUsername = deviceInfo.supportUsername();
    			supportCalories = deviceInfo.supportCalories();
    		}

    		if (success) {
    			UIUtils.hideDialog();

    			UIUtils.showDialog(context, R.string.s4_sync_data);
    			if (supportCalibration) {
    				DeviceManager.getInstance().syncCalibration();
    			} else if (supportCalories) {
    				DeviceManager.getInstance().syncCalories();
    			} else if (supportUsername) {
    				DeviceManager.getInstance().syncUsername();
    			} else {
    				DeviceManager.getInstance().syncData();
    			}
    		} else {
    			UIUtils.hideDialog();
    			UIUtils.showAlert(R.string.error, R.string.sync_settings_failed, context);
    			performActionAfterSync();
    		}

    		DLog.e(TAG, "onSettingsSync" + success);
    	}

    	// Continues the same chain from the step after calibration: calories, then username, then
    	// data.
    	@Override
    	public void onCalibrationSync(boolean success) {

    		DLog.e("sssssssssssss", "onCalibrationSync");

    		UIUtils.hideDialog();

    		if (success) {

    			DLog.e(TAG, "onCalibrationSync(A)");
    			UIUtils.showDialog(context, R.string.s4_sync_data);
    			DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
    			if (deviceInfo != null && deviceInfo.supportCalories()) {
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

    	// Continues regardless of the success flag: username if supported, otherwise data.
    	@Override
    	public void onCaloriesSync(boolean success) {
    		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
    		if (deviceInfo != null && deviceInfo.supportUsername()) {
    			DeviceManager.getInstance().syncUsername();
    		} else {
    			DeviceManager.getInstance().syncData();
    		}
    	}

    	// The last optional step; data always follows.
    	@Override
    	public void onUsernameSync(boolean success) {
    		DLog.e(TAG, "onUsernameSync");
    		DeviceManager.getInstance().syncData();
    	}

    	@Override
    	public void onHeartRateSettingsSync(boolean success) {
    		DLog.e(TAG, "onHeartRateSettingsSync");
    	}


    	// After data, the device info is requested when the device offers that service, otherwise
    	// the battery level; onBleVersionUpdate also ends by requesting the battery level.
    	@Override
    	public void onDataSync(boolean success) {

    		DLog.e("sssssssssssss", "onDataSync");

    		if (success) {
    				if(DeviceManager.getInstance().hasDeviceInfoService()) {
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

    	// Up to RETRY_MAX relinks: with retry 0 and then 1 the link is retried, at 2 the attempt
    	// fails with an alert.
    	@Override
    	public void onDeviceTimeout() {

    		DLog.e("sssssssssssss", "onDeviceTimeout");

    		UIUtils.hideDialog();
    		if (retry < RETRY_MAX) {
    			if(WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_STOP) {
    				UIUtils.showDialog(context, R.string.s4_linking);
    				DeviceManager.getInstance().makeDataLink();
    				retry++; 
    			}
    		} else {
    			UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
    			performActionAfterSync();
    		}
    	}

    	// Disconnects started by the sync button set needConnect, so discovery follows; any other
    	// disconnect ends the session.
    	@Override
    	public void onDeviceDisconnected() {
    		DLog.e("sssssssssssss", "onDeviceDisconnected");

    		if (needConnect) {
    			performActionBeforeSync(Session.ConnectionHost.HOME, deviceManagerListener);
    			DeviceManager.getInstance().discoverAll();
    			UIUtils.showDialog(context, R.string.discovering);
    		} else {
    			performActionAfterSync();
    			// After a pair error the dialog is left alone.
    			if (!hasPairError) {
    				UIUtils.hideDialog();
    			}
    		}

    		// Cleared in every case so one disconnect triggers at most one rediscovery.
    		needConnect = false;
    	}

    	// Last step of a full sync: stores the battery level on the device info, saves it for the
    	// user, closes the data link if needed, then fetches the track record when supported.
    	@Override
    	public void onBatteryLevelUpdate(int batteryLevel) {

    		DLog.e("sssssssssssss", "onBatteryLevelUpdate");

    		DLog.e(TAG, "onBatteryLevelUpdate(A)");

    		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
    		User user = Session.getInstance().user;

    		if (deviceInfo != null) {
    			DLog.e(TAG, "onBatteryLevelUpdate(B)" + batteryLevel);
    			deviceInfo.batteryLevel = batteryLevel;
    			DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo, user);


    			Settings settings = Session.getInstance().settings;
    		}

    		DeviceManager.getInstance().closeDataLinkIfNeeded();

    		if(deviceInfo != null && deviceInfo.supportTrackRecord()) {
    			TrackRecordManager.getInstance().setListener(trackRecordManagerListener);
    			TrackRecordManager.getInstance().syncTrackRecord();
    		}
    		UIUtils.hideDialog();
    	}

    	// The alert shows once per attempt; later pair errors in the same attempt only end the
    	// session again.
    	@Override
    	public void onDevicePairError() {
    		DLog.e("sssssssssssss", "onDevicePairError");
    		if (!hasPairError) {
    			UIUtils.showAlert(R.string.error, R.string.pair_error, context);
    			UIUtils.hideDialog();
    		}

    		hasPairError = true;
    		performActionAfterSync();
    	}

    	// A link loss is treated like a pair error, so discovery stops auto-connecting and the
    	// disconnect handler keeps the dialog up.
    	@Override
    	public void onLinklossOccur() {
    		DLog.e("sssssssssssss", "onLinklossOccur");

    		hasPairError = true;
    		performActionAfterSync();
    	}

    	// The version is saved only when both user and device info exist; the battery request is
    	// made either way and continues the chain.
    	@Override
    	public void onBleVersionUpdate(String bleVersion) {
    		DLog.e("sssssssssssss", "onBleVersionUpdate");

    		User user = Session.getInstance().user;
    		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;

    		if (user != null && deviceInfo != null) {
    			DLog.e(TAG, "onBleVersionUpdate" + bleVersion);
    			deviceInfo.bleVersion = bleVersion;
    			DeviceInfoManager.getInstance().updateDeviceInfo(deviceInfo, user);
    		}

    		DeviceManager.getInstance().getBatteryLevel();
    	}

    	@Override
    	public void onDeviceBusy() {
    		UIUtils.hideDialog();
    	}

		// A successful weather push starts the data link, unless a workout is running or stopped.
		@Override
		public void onSetWeather(boolean success) {

			if (success) {
				if(WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_STOP) {
				UIUtils.showDialog(context, R.string.s4_sync_data);
				 DeviceManager.getInstance().makeDataLink(); 
			}
			} else {
				UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
			}
		}
    };
		
	/**
	 * Save asks the wristband to save the workout identified by its start time. Reset stops the
	 * workout locally and on the wristband with the end time, resets it to idle, then redraws the
	 * buttons.
	 */
	private void resetPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        String title = context.getString(R.string.e1_reset_or_save).toUpperCase();

       builder.setTitle(title);

       builder.setPositiveButton(R.string.SAVE, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
              // Only the wristband is told to save, by start time; the local side follows when
              // WorkoutManager reports onSavedData to workoutManagerListener.
              DeviceManager.getInstance().wristbandSaveExercise(WorkoutManager.getInstance().getStartTime());

          }
       });
       builder.setNegativeButton(R.string.RESET,new DialogInterface.OnClickListener() {	
          @Override
          public void onClick(DialogInterface dialog, int which) {
              WorkoutManager.getInstance().stopExercise();
              DeviceManager.getInstance().wristbandStopExerciseWithDate(WorkoutManager.getInstance().getEndTime());
              WorkoutManager.getInstance().resetValues();
              // The mode is set to IDLE directly after the reset so the buttons show Start and Lap
              // at once.
              WorkoutManager.getInstance().runMode = WorkoutManager.RunMode.RUN_MODE_IDLE;
              updateButtons();
          }
       });


       builder.create();
       builder.show();

    }
	
	/**
	 * The two panels the screen can show.
	 */
	private enum Mode {
        GPS,
        GRAPH
    }
    
    
    
    /**
     * Puts every field back to zero after a save; the one-second text loop then rewrites them from
     * WorkoutManager's reset values.
     */
    public void setDefaultValues() {

        topExerciseTextView.setText("00:00:00");
        topDistanceTextView.setText("0.00");
        topCaloriesTextView.setText("0");
        topSpacePaceTextView.setText("0");
        topHeartRateTextView.setText("0");
        exerciseTextView.setText("00:00:00");
        distanceTextView.setText("0");
        lapTextView.setText("00:00:00");
        caloriesBurnTextView.setText("0");
        speedTextView.setText("0");
        paceTextView.setText("0");
        heartRateTextView.setText("0");
        averageSpeedTextView.setText("0");
        averageHeartRateTextView.setText("0");
        maxSpeedTextView.setText("0");
        inZoneTextView.setText("00:00:00");
        stepsTextView.setText("0");
        exerciseGoalTimeTextView.setText("0%");
        distanceGoalTextView.setText("0%");
        startTimeTextView.setText("00:00");
        inZoneMinTextView.setText("00:00");
        inZoneMaxTextView.setText("00:00");
        startTimeTextView.setText("00:00");
        endTimeTextView.setText("00:00");
        // The lap title loses its number here until the next text refresh adds currentLap + 1
        // back.
        String lapString = context.getString(R.string.e1_lap);

        lapTitle.setText(lapString);
    }
    
    /**
     * Moves a progress bar one unit per 100 ms from its current value to a target, doing the
     * waiting on a background thread and the drawing on the UI thread.
     */
    private class ProgressBarAsyncTask extends
            AsyncTask<Integer, Integer, String> {

        private int currentProgress;

        private RoundProgressBarWorkout progressBar;
        private TextView textView;

        public ProgressBarAsyncTask(TextView textView, RoundProgressBarWorkout progressBar) {
            this.textView = textView;
            this.progressBar = progressBar;
        }


        @Override
        protected void onPostExecute(String result) {
        }


        @Override
        protected void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }


        /**
         * Example: from 40 to 45 takes five steps of 100 ms, publishing 41 through 45; equal
         * values publish nothing and return at once.
         */
        @Override
        protected String doInBackground(Integer... params) {
            currentProgress = progressBar.getProgress();
            int newProgress = params[0];
            while (currentProgress != newProgress) {
                if (currentProgress < newProgress) {
                    currentProgress += 1;
                } else {
                    currentProgress -= 1;
                }
                publishProgress(currentProgress);
                try {
                    // An interrupt is printed and the loop keeps stepping until the target is
                    // reached.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return params[0] + "";
        }
    }
    
    /**
     * Shown when the chosen device belongs to no known user while someone is signed in; yes drops
     * the current user and settings and connects to sign up, no leads to the upgrade questions.
     */
    public void showUserNotFoundAlert()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(R.string.c2_new_device_found);
	    builder.setMessage(R.string.c2_new_device_found);
	    builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   // With the session user and settings cleared, a successful link opens
	            	   // SignUpActivity from onDeviceLink.
	            	   goToSignUp = true;
	            	   Session.getInstance().user = null;
	            	   Session.getInstance().settings = null;
	            	   connectAtSelectedIndex();
	               }			
	    });
	    builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   showUpgradeAlert();
	               }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();    
	}
	
	/**
	 * Connects to the device at selectedIndex in DeviceManager's current list; an index past the
	 * end does nothing, with no dialog and no alert.
	 */
	public void connectAtSelectedIndex()
	{
		List<BluetoothDevice> devices = DeviceManager.getInstance().getDeviceList();
	    if(selectedIndex < devices.size()){
	    	BluetoothDevice device = devices.get(selectedIndex);
	    	UIUtils.showDialog(context, R.string.connecting);
	    	DeviceManager.getInstance().connectDevice(device);
	    }
	}
	
	
	/**
	 * Asks whether to move the data to the new device; no closes the dialog without connecting.
	 */
	public void showUpgradeAlert()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(R.string.c2_new_device_found);
	    builder.setMessage(R.string.c2_data_with_the_new_device);
	    builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   showClearBeforeUpgradeAlert();
	               }			
	    });
	    builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	               }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();    
	} 
	
	
	/**
	 * Either answer connects to the chosen device; yes first clears the signed-in user's sleep,
	 * run and activity data.
	 */
	public void showClearBeforeUpgradeAlert()
	{
	    AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle(R.string.c2_new_device_found);
	    builder.setMessage(R.string.c2_clear_data_before_upgrade);
	    builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   User user = Session.getInstance().user;
	            	   if(user != null){
	            		   SleepManager.getInstance().clearSleepData(user);
	            		   RunManager.getInstance().clearRunData(user);
	            		   ActivityManager.getInstance().clearActivityData(user);
	            	   }
	            	   connectAtSelectedIndex();
	               }			
	    });
	    builder.setNegativeButton(R.string.popup_no, new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   connectAtSelectedIndex();
	               }
	    });
	    AlertDialog dialog = builder.create();
	    dialog.show();    
	}
	
	/**
	 * Starts a sync session: records which host initiated it and routes every DeviceManager
	 * callback to the given listener, replacing any earlier one.
	 */
	public void performActionBeforeSync(Session.ConnectionHost connectionHost, DeviceManagerListener deviceManagerListener) {
		Session.getInstance().connectionHost = connectionHost;
		DeviceManager.getInstance().setListener(deviceManagerListener);
	}

	/**
	 * Ends a sync session: callbacks stop reaching this fragment and the host is marked unknown.
	 */
	public void performActionAfterSync() {
		DeviceManager.getInstance().setListener(null);
		Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
	}

	/**
	 * Set when the sync button drops a non-matching connection; onDeviceDisconnected then starts
	 * discovery and clears it.
	 */
	private boolean needConnect = false;
	/**
	 * Set by a pair error or link loss; blocks auto-connect after discovery and the data link
	 * after service discovery until the next sync tap.
	 */
	private boolean hasPairError = false;
	/**
	 * Set on each sync tap and cleared when the data link starts, so one tap starts at most one
	 * link from service discovery.
	 */
	private boolean performSync = false;
	/**
	 * True for a reconnect from the prompt text: connect without syncing.
	 */
	private boolean connectOnly = false;
	/**
	 * Relink limit used by deviceManagerListener; the post-save listener uses its own limit.
	 */
	private static final int RETRY_MAX = 2;
	/**
	 * Makes the next successful data link open sign-up instead of syncing settings.
	 */
	private boolean goToSignUp = false;
	/**
	 * Index into DeviceManager's device list chosen in the device dialog; used later by
	 * connectAtSelectedIndex.
	 */
	private int selectedIndex = 0;
	
	/**
	 * Receives the device picked from the discovered list: a device known to belong to a user
	 * signs that user in and connects; an unknown device either asks the signed-in user what to do
	 * or, when nobody is signed in, goes straight to sign-up.
	 */
	public DeviceListDialogFragment.DeviceListDialogFragmentListener deviceListDialogListener = new DeviceListDialogFragment.DeviceListDialogFragmentListener() {

		@Override
		public void onDeviceSelected(int which) {
			selectedIndex = which;
			
			List<BluetoothDevice> devices = DeviceManager.getInstance().getDeviceList();
		    if(which < devices.size()){
		    	BluetoothDevice device = devices.get(which);
		    	if (device != null) {
		    		// Users are matched to devices by the Bluetooth address.
		    		User user = DeviceInfoManager.getInstance().getUserByDeviceID(device.getAddress());
		    		if (user != null) {
	                    Session.getInstance().setPreferenceUserID(user.userID);
	                    Session.getInstance().loadUser();
	                    DeviceManager.getInstance().connectDevice(device);
	                    UIUtils.showDialog(context, R.string.connecting);
	                } else {
	                	User existingUser = Session.getInstance().user;                	
	    				if (existingUser != null) {
	    					showUserNotFoundAlert();
	    				} else {                   		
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
	
	/**
	 * Closes the track-record step for both sync listeners, whatever the outcome.
	 */
	private TrackRecordManagerListener trackRecordManagerListener  = new TrackRecordManagerListener() {

		@Override
		public void onTrackDataSync(boolean success) {
			UIUtils.hideDialog();
			
			// The listener detaches itself so later track record events do not reach this
			// fragment.
			TrackRecordManager.getInstance().setListener(null);
			DLog.e(TAG, "hhahahahahahhahahhahah");
		}
		
	};
}
