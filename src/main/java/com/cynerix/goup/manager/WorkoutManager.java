/*
 * Tracks one workout at a time through a shared singleton: it starts, holds, restarts, stops and
 * saves a session and keeps its totals, laps and heart-rate zone. A handler loop counts one tick
 * per elapsed second. On every `interval`-th tick it samples the latest heart rate, speed and
 * location into lists. Location fixes come from Android's LocationManager, and heart-rate bytes
 * come through a listener registered with DeviceManager. setUp must run before startExercise,
 * because startExercise reads the system service from the stored context. stopExercise sets the
 * end time that saveData needs, and saveData turns the sample lists into comma-separated tracks
 * stored through RunManager.
 */
package com.cynerix.goup.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.cynerix.goup.listener.WorkoutManagerListener;
import com.cynerix.goup.model.Calibration;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.HeartRateSettings;
import com.cynerix.goup.model.LocationRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.SpeedHeartRateInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class WorkoutManager {	
	private static WorkoutManager instance = null;
	public final static String TAG = "WorkoutManager";

	private final int SEC_PER_HR = 4;
	public WorkoutManagerListener listener;
	public Context context;
	/**
	 * Number of one-second ticks between stored samples. updateCurrentWorkoutManager replaces it
	 * when CurrentWorkoutManager resamples the lists, and resetValues sets it back to 2.
	 */
	public int interval = 2;
	
	/**
	 * START makes ticks add to exercise and lap time, STOP keeps the tick loop running without
	 * counting, and IDLE is set after a save.
	 */
	public static enum RunMode { 
		RUN_MODE_IDLE, 
		RUN_MODE_START, 
		RUN_MODE_STOP, 
	};

	public RunMode runMode = RunMode.RUN_MODE_IDLE;

	/**
	 * Lazily creates a single shared instance, so every caller reads and writes the same workout
	 * state.
	 */
	public static synchronized WorkoutManager getInstance() {
		if (instance == null)
			instance = new WorkoutManager();
		return instance;
	}

	private Date startTime;
	private Date endTime;

	private long exerciseTime = 0;
	
	private long lapTime = 0;
	private long inZoneTime = 0;
	/**
	 * While this is 0, each tick copies exerciseTime into lapTime, so the first lap equals the
	 * total time; addLap increments it and zeroes lapTime.
	 */
	public Integer currentLap = 0;

	/**
	 * Minimum seconds between location updates; startGetLocation multiplies it by 1000 for
	 * requestLocationUpdates.
	 */
	public Integer secondsToUpdateGPS = 5;
	private Integer locationSecCount = 0;

	/**
	 * Copied from settings in startExercise; while it is Gps_Off, turnOnGPS only removes location
	 * updates and never requests them.
	 */
	private Settings.GpsTurnOn gpsTurnOn = Settings.GpsTurnOn.Gps_Off;

	private Integer sumHr = 0;
	public int zoneMin = 0;
	public int zoneMax = 0;

	private double avgSpeed = 0;

	private double maxSpeed = 0;
	private double sumSpeed = 0;
	private double avgPace = 0;
	private double maxPace = 0;
	private double sumPace = 0;
	private double sumDistance = 0;
	
	private Integer maxHeartRate = 0;
	private Integer avgHeartRate = 0;

	private int steps = 0;

	/**
	 * Highest calorie-rate value computed so far in addHeartRate.
	 */
	private double oldCB = 0;
	private double calories = 0;
	private int heartRate = 0;

	private List<Date> hrTimeAry;
	public List<Integer> heartRates;
	private List<Double> distAry;

	public LocationManager locationManager;
	public Location oldLocation;
	public Location newLocation;
	/**
	 * Latest fix, replaced on each location change and appended to locationRecords on sampled
	 * ticks; startExercise sets it to null, and null values are not appended.
	 */
	private LocationRecord locationRecord;
	public List<LocationRecord> locationRecords;
	private Location location;

	private double lastDistanceForSpeedCalculation = 0;

	private double speed = 0;
	private Date timerStartTime;
	private int timerCount;

	public Timer timer;

	public WorkoutManagerListener otherHrListener;

	/**
	 * The no-argument Handler binds to the Looper of the thread that first creates the singleton,
	 * so every runnable posted here runs on that thread.
	 */
	private Handler handler = new Handler();
	private Runnable currentWorkoutRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			DLog.e(TAG,"currentWorkoutRunnable" + new Date());
			updateCurrentWorkoutManager();
		}
	};
	/**
	 * Runs on the Timer's own thread each second and only posts work to handler, so the workout
	 * update runs on the handler's thread.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			handler.post(currentWorkoutRunnable);
		}
	};

	public List<Double> speeds;
	public int speedHeartRateInterval;
	private Date lastTimestampForSpeedCalculation;

	public void setListener(WorkoutManagerListener listener) {
		this.listener = listener;
	}

	/**
	 * set exercise second time (s)
	 */
	public void setExerciseTime(long mExerciseTime) {
		exerciseTime = mExerciseTime;
	}

	/**
	 * set total distance of current exercise (km)
	 */
	public void setDistance(double distance) {
		this.sumDistance = distance;
	}

	/**
	 * set calories of current exercise  
	 */
	public void setCalories(double calories) {
		this.calories 	= calories;
	}

	/**
	 * set speed of current exercise
	 */
	public void setSpeed(double speed) {
		this.speed = speed;
	}

	/**
	 * set max speed of current exercise
	 */
	public void setMaxSpeed(double speed) {
		maxSpeed = speed;
	}

	/**
	 * set average speed of current exercise
	 */
	public void setAvgSpeed(double speed) {
		avgSpeed = speed;
	}

	/**
	 * get total distance of current exercise 
	 */
	public double getDistance() {
		return sumDistance;
	}

	/**
	 * set heart rate of current exercise
	 */
	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	/**
	 * set max heart rate of current exercise
	 */
	public void setMaxHeartRate(int maxHeartRate) {
		this.maxHeartRate = maxHeartRate;
	}

	/**
	 * get current heart rate
	 */
	public int getHeartRate() {
		return heartRate;
	}

	/**
	 * get average heart rate of current exercise
	 */
	public int getAvgHeartRate() {
		return avgHeartRate;
	}

	/**
	 * get max heart rate of current exercise
	 */
	public int getMaxHeartRate() {
		return maxHeartRate;
	}

	/**
	 * get calorie burn of current exercise
	 */
	public double getCalories() {
		return calories;
	}

	/**
	 * get start time of current exercise
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * get end time of current exercise
	 */
	public Date getEndTime() {
		return endTime;
	}

	/**
	 * get average speed of current exercise
	 */
	public double getAvgSpeed() {
		return avgSpeed;
	}

	/**
	 * get max speed of current exercise
	 */
	public double getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * get average pace of current exercise
	 */
	public double getAvgPace() {
		return AndUtils.paceFromSpeedInDouble(getAvgSpeed());
	}

	/**
	 * get max pace of current exercise
	 */
	public double getMaxPace() {
		return AndUtils.paceFromSpeedInDouble(getMaxSpeed());
	}

	/**
	 * get exercise second time (s)
	 */
	public long getExerciseTime() {
		return exerciseTime;
	}

	/**
	 * get inZone second(s)
	 */
	public long getInZoneTime() {
		return inZoneTime;
	}

	/**
	 * get lap time of current exercise (s)
	 */
	public long getLapTime() {
		return lapTime;
	}

	/**
	 * get exercise time goal
	 * @return exercise time goal
	 */
	public int getExerciseGoal() {
		int ret = 0;
		Settings set = Session.getInstance().settings;
		if (set != null && set.goalExerciseTime > 0)
			ret = (int) (exerciseTime * 100 / set.goalExerciseTime);
		return ret;
	}

	/**
	 * get distance goal
	 * @return distance goal (%)
	 */
	public int getDistanceGoal() {
		int ret = 0;
		Settings set = Session.getInstance().settings;
		if (set != null && set.goalExerciseDistanceM > 0) {
			// sumDistance is in km and is scaled to metres to match the goal: 2.5 km with a goal
			// of 5000 gives 2500*100/5000 = 50.
			ret = (int) ((sumDistance*1000.0) * 100 / set.goalExerciseDistanceM);
			DLog.e(TAG, "sumDist:" + sumDistance);
			DLog.e(TAG, "goalExerciseDistanceM:" + set.goalExerciseDistanceM);
		}
		return ret;
	}

	/**
	 * get current speed
	 */
	public double getSpeed() {
		return speed;
	}

	/**
	 * get current pace
	 */
	public double getPace() {
		return AndUtils.paceFromSpeedInDouble(getSpeed());
	}

	/**
	 * get step
	 * 
	 * @return step count
	 */
	public int getSteps() {
		return steps;
	}

	/**
	 * set step
	 */
	public void setSteps(int mSteps) {
		steps = mSteps;
	}

	/**
	 * update StartTime 
	 */
	public void updateStartTime(Date startTimeIn) {
		startTime = startTimeIn;
	}

	/**
	 * update EndTime 
	 */
	public void updateEndTime(Date endTimeIn) {
		endTime = endTimeIn;
	}

	public void setUp(Context inContext) {
		// Only the first call takes effect; later contexts are ignored and the existing lists are
		// kept.
		if (context == null) {
			context = inContext;
			heartRates = new ArrayList<Integer>();
			distAry = new ArrayList<Double>();
			hrTimeAry = new ArrayList<Date>();
			locationRecord = new LocationRecord(0.0, 0.0);
			locationRecords = new ArrayList<LocationRecord>();
			speeds = new ArrayList<Double>();

		}
	}

	/**
	 * start exercise
	 */
	public void startExercise() {
		DLog.e(TAG, "startExercise");
		// Clears the previously stored live record before the new session begins.
		CurrentWorkoutManager.getInstance(context).deleteCurrentRecord();		
		startTime = AndUtils.getNormalizedTime(new Date(), Session.getInstance().appTimeZone);
		lastTimestampForSpeedCalculation = startTime;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		heartRates = new ArrayList<Integer>();
		distAry = new ArrayList<Double>();
		locationRecord = null;
		locationRecords = new ArrayList<LocationRecord>();
		hrTimeAry = new ArrayList<Date>();
		speeds = new ArrayList<Double>();

		lastDistanceForSpeedCalculation = 0;
		sumDistance = 0;
		speed = 0;

		Settings settings = Session.getInstance().settings;
		if (settings != null) {
			gpsTurnOn = settings.gpsTurnOn;
			// zoneHrs holds four min/max pairs. MANUAL uses the last pair (6, 7), and any other
			// level uses pair ordinal-1, so ordinal 2 reads indices 2 and 3. An array of any other
			// length leaves the earlier zone in place.
			if (settings.zoneHrs != null && settings.zoneHrs.length == 8) { 
				int index1, index2;
				if (settings.hrLevel == Settings.HrLevel.MANUAL) {
					index1 = 6;
					index2 = 7;
				} else {
					index1 = (settings.hrLevel.ordinal() - 1) * 2;
					index2 = (settings.hrLevel.ordinal() - 1) * 2 + 1;
				}
				zoneMin = settings.zoneHrs[index1];
			    zoneMax = settings.zoneHrs[index2];
			}	
		}
		// Heart-rate settings, when present, override the zone chosen from the settings above.
		if (Session.getInstance().heartRateSettings != null) {
			HeartRateSettings hrs = Session.getInstance().heartRateSettings;
			zoneMax = hrs.getCurrentMax();
			zoneMin = hrs.getCurrentMin();
		} 
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		// For a GPS-capable device the phone's location updates are removed; otherwise the phone's
		// location is requested.
		if (deviceInfo != null && deviceInfo.supportGps()) {
			turnOnGPS(false);
		} else
			turnOnGPS(true);		
		// Resets the tick base to now and starts the 100 ms polling loop; startUpdateHr then lets
		// heart-rate bytes update heartRate.
		startUpdateTime(true);
		startUpdateHr();
		runMode = RunMode.RUN_MODE_START;

		if (listener != null)
			listener.onStart();
	}

	/**
	 * hold exercise
	 */
	public void holdExercise() {		
		// The tick loop and heart-rate listener stay active; ticks simply stop adding time because
		// runMode is no longer START.
		turnOnGPS(false);
		runMode = RunMode.RUN_MODE_STOP;
	}

	/**
	 * restart exercise
	 */
	public void restartExercise() {
		turnOnGPS(true);
		// Re-bases the second counter to the current time, so the paused span is not counted as
		// exercise time.
		startUpdateTime(true);
		startUpdateHr();
		runMode = RunMode.RUN_MODE_START;

		if (listener != null)
			listener.onReStart();
	}

	/**
	 * stop exercise
	 */
	public void stopExercise() {
		stopTimer();
		// endTime must be set here, because saveData stores nothing while it is null.
		endTime = AndUtils.getNormalizedTime(new Date(), Session.getInstance().appTimeZone);
		turnOnGPS(false);
		// Removes pending timerRunnable posts, which ends the tick loop.
		startUpdateTime(false);
		runMode = RunMode.RUN_MODE_STOP;

		if (listener != null)
			listener.onStop();
	}

	/**
	 * add lap
	 */
	public void addLap() {
		lapTime = 0;
		currentLap = currentLap + 1;
	}

	/**
	 * save exercise record
	 */
	public void callSave() {
		saveData();
		runMode = RunMode.RUN_MODE_IDLE;
	}

	/**
	 * Schedules timerTask at once and then every 1000 ms; the null check keeps a second call from
	 * scheduling it again.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
			timer.schedule(timerTask, 0, 1000);
		}
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
		timer = null;
	}

	private Runnable saveRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			saveData();
		}
	};
	/**
	 * save exercise record
	 */
	private void saveData() {
		// Cancels any pending posted save and unregisters the heart-rate listener before building
		// the record.
		handler.removeCallbacks(saveRunnable);
		stopUpdateHr();
		boolean res = false;
		User user = Session.getInstance().user;
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		// Without a user, device info, start time and end time, nothing is stored and listeners
		// receive false.
		if (user != null && deviceInfo != null &&
				startTime != null && 
				endTime != null) {
			double distance = sumDistance * 1000;			
			// Stride is in centimetres and defaults to 70 unless calibration provides one.
			int stride = 70;
			Calibration calibration = Session.getInstance().calibration;
			if (calibration != null) {
				stride = calibration.runStride;
			}
			// Steps are derived only when none were set. The result is truncated to an integer.
			// Example: distance 14 m with stride 70 cm gives 20 steps.
			if (steps == 0 && stride > 0) {
				steps = (int) (distance * 100 / stride);
			}
			
			DLog.e(TAG, "distance:" + distance);
			DLog.e(TAG, "steps:" + steps);
			DLog.e(TAG, "startTime:" + startTime);
			// Speeds are stored as tenths (3.46 becomes 34), and distance and calories are
			// truncated to integers.
			int runID = RunManager.getInstance().
					addRunEntry(startTime, endTime, 0, exerciseTime, 
							0, steps, (int) distance, (int) calories, (int) (avgSpeed * 10), (int) (maxSpeed * 10), 
							maxHeartRate, avgHeartRate, inZoneTime, user.userID);
			DLog.e(TAG, "runID:" + runID + 
					AndUtils.stringFromDate(startTime)+ 
					AndUtils.stringFromDate(endTime));
			// A runID of -1 means no entry was added; the tracks are then skipped, but the result
			// reported is still true.
			if (runID != -1) {
				StringBuilder speedMinutesTrackBuilder = new StringBuilder();
				StringBuilder speedTrackBuilder = new StringBuilder();
				StringBuilder hrTrackBuilder = new StringBuilder();
				StringBuilder locationTrackBuilder = new StringBuilder();

				// Keeps every 5th speed sample for the speed track and every 60th for the minute
				// track; 120 samples give 24 and 2 values.
				int count = 0;
				for (Double speed : speeds) {
					count++;
					DLog.e(TAG, speed + "speed>>>>>>>>>>>>>>>>>>>>>");
					if (count % 5 == 0) {
						if(speedTrackBuilder.length() > 0)
							speedTrackBuilder.append(",");


						speedTrackBuilder.append(String.format(Locale.US, "%f", speed));
					}

					if(count % 60 == 0) {
						speedMinutesTrackBuilder.append(speedMinutesTrackBuilder.length() > 0 ? "," : "").append(String.format(Locale.US, "%f", speed));
					}
				}

				DLog.e(TAG, speedTrackBuilder.toString() + ">>>>>>>>>>>>>>>>>>>>>");
				count = 0;
				// Heart-rate samples are thinned the same way, keeping every 5th value.
				for (Integer hr : heartRates) {
					count++;
					if (count % 5 == 0) {
						if(hrTrackBuilder.length() > 0)
							hrTrackBuilder.append(",");

						hrTrackBuilder.append(String.format(Locale.US, "%d", hr));
					}
				}


				// Each location adds a latitude and a longitude with six decimals, so the flat
				// list must be read back two values at a time.
				for (LocationRecord location : locationRecords) {
					if(locationTrackBuilder.length() > 0)
						locationTrackBuilder.append(",");

					locationTrackBuilder.append(String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude()));
				}
				String speedMinutesTracks = speedMinutesTrackBuilder.toString();
				RunManager.getInstance().updateRunRecord(runID, speedMinutesTracks);

				String speedTracks = speedTrackBuilder.toString();				
				String hrTracks = hrTrackBuilder.toString();
				String locationTracks = locationTrackBuilder.toString();
				DLog.e(TAG, speedTracks + "   " + hrTracks + "   " + locationTracks + "   " + runID + "   " + user.userID);
				// The 5 passed here matches the every-fifth-sample thinning used for the speed and
				// heart-rate tracks.
				RunManager.getInstance().addTrackData(runID, 5, 
						speedTracks, 
						hrTracks,
						locationTracks);
			}
			res = true;
		}
		// The mode returns to idle even when nothing was saved, and otherHrListener learns the
		// outcome.
		runMode = RunMode.RUN_MODE_IDLE;

		if (otherHrListener != null)
			otherHrListener.onSavedData(res);

	}

	/**
	 * Only heartRates, speeds and locationRecords are recreated; distAry and hrTimeAry stay null
	 * until startExercise rebuilds them. The Timer is cancelled here, but the handler tick loop
	 * and location updates are left running.
	 */
	public void resetValues() {
		DLog.e(TAG,"resetValues");

		heartRates = null;
		distAry = null;
		hrTimeAry = null;

		locationRecords = null;

		oldLocation = null;
		newLocation = null;

		if (timer != null) {
			timer.cancel();
			timer = null;
		}		

		currentLap = 0;
		exerciseTime = 0;
		lapTime  = 0;
		inZoneTime = 0;

		avgSpeed= 0;
		maxSpeed= 0;
		sumSpeed = 0;
		speed = 0;

		avgPace= 0;
		maxPace= 0;
		sumPace = 0;

		sumDistance = 0;

		steps = 0;

		maxHeartRate = 0;
		avgHeartRate = 0;
		heartRate = 0;

		sumHr = 0;
		zoneMin = 0;
		zoneMax = 0;
		startTime = null;
		endTime = null;
		heartRates = new ArrayList<Integer>();
		calories = 0;


		speeds = new ArrayList<Double>();

		locationRecords = new ArrayList<LocationRecord>();

		interval = 2; 
	}

	/**
	 * Requires locationManager, which startExercise assigns; either the GPS provider or the
	 * network provider being enabled counts.
	 */
	private boolean isLocationOn() {
		boolean ret = false;
		if ( locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) 
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			ret = true;
		return ret;
	}


	private void turnOnGPS(boolean flag) {
		// Updates start only when requested and the setting is not Gps_Off; a request while the
		// setting is off removes updates instead.
		if (flag && gpsTurnOn != Settings.GpsTurnOn.Gps_Off) {
			if (isLocationOn()) {
				startGetLocation();
			}
		} else {
			if (locationManager != null)
				locationManager.removeUpdates(locationListener);
		}

	}

	private void startGetLocation() {
		String locationProvider;
		DLog.e(TAG, "startGetLocation()");
		// GPS is preferred; otherwise the best enabled provider for fine accuracy and low power is
		// chosen, and that choice can be null.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			locationProvider = LocationManager.GPS_PROVIDER;
		} else {
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);//高精度
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);//低功耗

			//从可用的位置提供器中，匹配以上标准的最佳提供器
			locationProvider = locationManager.getBestProvider(criteria, true);
			Log.i(TAG, "we choose " + locationProvider);
		}

		// The last known fix is only logged and does not set locationRecord.
		location = locationManager.getLastKnownLocation(locationProvider);
		if (location != null) {
			final double latitude = location.getLatitude();
			final double longitude = location.getLongitude();
			DLog.e(TAG, "last location: la:" + latitude + ", lo:" + longitude);
		} else
			DLog.e(TAG, "there have not location....");
		locationManager.addGpsStatusListener(gpsListener);
		// Example: secondsToUpdateGPS of 5 requests updates at least 5000 ms apart, and only after
		// a move of at least 1 m.
		locationManager.requestLocationUpdates(locationProvider, 
				secondsToUpdateGPS * 1000, 1, 
		        locationListener);

	}
	/**
	 * Picks the fix with the smallest accuracy radius among the enabled providers, and returns
	 * null when none has a fix.
	 */
	private Location getLastKnownLocation() {
		Location bestLocation = null;
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}
		return bestLocation;
	}

	/**
	 * set current location record
	 */
	public void setLocationRecord(LocationRecord locationRecord) {

		// The record must be non-null, since its coordinates are read before it is stored.
		DLog.e(TAG, "updateLocationRecord(A)" + locationRecord.getLatitude());
		DLog.e(TAG, "updateLocationRecord(B)" + locationRecord.getLongitude());

		this.locationRecord = locationRecord;

		DLog.e(TAG, "updateLocationRecord(C)");
	}


	/**
	 * update current location record from a new location
	 */
	private void updateLocation(Location location) {
		if (location != null) {
			// Stamps the fix with the current time; the tick loop samples this record later.
			locationRecord = new LocationRecord(location, new Date());
			setLocationRecord(locationRecord);
			DLog.e(TAG, "update location:" + new Date());
		}
		else {
			DLog.e(TAG, "updateLocation() get location = null");
		}
	}
	/**
     * 监视地理位置变化
     */
    private final LocationListener locationListener = new LocationListener() 
    {
         @Override 
         public void onStatusChanged(String provider,int status,Bundle extras) {

         }
         @Override
         public void onProviderEnabled(String provider) { 
         }
         @Override
         public void onProviderDisabled(String provider) { 
         }
         //位置发生改变后调用
         @Override
         public void onLocationChanged(Location location) {
        	 updateLocation(location);
         }
    };
    
    /**
     * Only logs GPS engine events and does not change any workout state.
     */
    private GpsStatus.Listener gpsListener = new GpsStatus.Listener() { 
         public void onGpsStatusChanged(int event) {
              switch (event) { 
              //搜索卫星
              case GpsStatus.GPS_EVENT_STARTED: 
            	  DLog.e(TAG, "GPS_EVENT_STARTED");
                  break; 
              //定位停止
              case GpsStatus.GPS_EVENT_STOPPED: 
            	  DLog.e(TAG, "GPS_EVENT_STOPPED");
                    break; 
              //定位启动
              case GpsStatus.GPS_EVENT_FIRST_FIX: 
            	  DLog.e(TAG, "GPS_EVENT_FIRST_FIX");
                  break; 
              //卫星数量变化
              case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
            	  DLog.e(TAG, "GPS_EVENT_SATELLITE_STATUS");
                  break; 
              } 
        }
   };     
	
	private WorkoutManagerListener hrListener = new WorkoutManagerListener() {

		@Override
		public void onUpdateHRM(boolean status, BluetoothDevice device, byte[] data) {
			if (status) {
				// Needs at least two bytes. Byte 1 is read unsigned, so 0xB4 gives 180. Readings
				// of 30 or less are dropped, and the previous heartRate stays in place.
				if (data.length >= 2) {
					int hr = (data[1] & 0xff);

					DLog.e(TAG, "hr:" + hr);
					if (hr > 30) {
						setHeartRate(hr);
					}
				}
			}

		}

	};

	/**
	 * set listener notified when data is saved
	 */
	public void setHrListener(WorkoutManagerListener listener) {
		// A null argument is ignored, so this cannot clear an already set listener.
		if (listener != null)
			otherHrListener = listener;
	}

	public void startUpdateHr() {
		DeviceManager.getInstance().setHrListener(hrListener);

	}
	public void stopUpdateHr() {
		DeviceManager.getInstance().setHrListener(null);
	}
	private Runnable timerRunnable = new Runnable()
	{
		@Override
		public void run() 
		{
			
			// Runs every 100 ms and compares whole elapsed seconds with timerCount, handling at
			// most one tick per run. For example, 2.35 s elapsed with timerCount 2 handles tick 2
			// and moves the count to 3. A delayed run catches up one tick per 100 ms.
			Date now = new Date();
			long msDiff = now.getTime() - timerStartTime.getTime();
			long sDiff = TimeUnit.MILLISECONDS.toSeconds(msDiff);
			if (sDiff >= timerCount) {
				if (runMode == RunMode.RUN_MODE_START) {
					if (currentLap == 0)
						lapTime = exerciseTime;
					exerciseTime++;
					lapTime++;
					updateCurrentWorkoutManager();
					// With interval 2, samples are taken on ticks 0, 2, 4 and so on. Ticks also
					// advance while paused, so the sampling phase follows the wall clock.
					if ((timerCount % interval) == 0) {
						addHeartRate(heartRate);
						addSpeed(speed);
						addLocationRecord(locationRecord);
					}		
				}
				timerCount++;
			}

			// Reposts itself indefinitely; only startUpdateTime(false) removes it.
			handler.postDelayed(this, 100);
		}
	};
	private void startUpdateTime(boolean bStart) {
		if (bStart) {
			timerStartTime = new Date();
			timerCount = 0;
			handler.post(timerRunnable);
		} else {
			handler.removeCallbacks(timerRunnable);
		}
	}
	private void updateCurrentWorkoutManager() {

		CurrentWorkoutManager cwm = CurrentWorkoutManager.getInstance(context);
		SpeedHeartRateInfo oldData = new SpeedHeartRateInfo(interval, speeds, heartRates);
		// When CurrentWorkoutManager judges the lists too long for the elapsed time, they are
		// replaced with resampled lists and a larger step. The tick loop then uses that new
		// interval.
		if (cwm.needResample(oldData, exerciseTime)) {
			DLog.e(TAG, "need resample old interval" + interval);
			SpeedHeartRateInfo info = cwm.getSpeedHeartRateInfo(exerciseTime);
			interval = info.step;
			speeds = info.speeds;
			heartRates = info.heartRates;
			DLog.e(TAG, "need resample new interval" + interval);
		}
		// Adds a live track point on every tick, regardless of the sampling interval.
		cwm.addTrackPoint(speed, heartRate);
	}
	/**
	 * set average heart rate
	 */
	public void setAvgHeartRate(int mAvgHeartRate) {
		avgHeartRate = mAvgHeartRate;
	}

	/**
	 * set inzone second(s)
	 */
	public void setInZoneTime(long inZone) {
		inZoneTime = inZone;
	}

	/**
	 * add heart rate
	 */
	private void addHeartRate(int hr) {
		// A heart rate of 0 is still appended, and its timestamp goes into the parallel time list.
		heartRates.add(hr);
		hrTimeAry.add(new Date());

		sumHr = sumHr + hr;

		User user = Session.getInstance().user;
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		// Runs only for devices without GPS and for positive readings. exerciseTime is at least 1
		// when this is called from a tick, because it is incremented first, so the division is
		// defined. oldCB keeps the highest rate seen.
		if (user != null
				&& hr > 0 && deviceInfo != null && !deviceInfo.supportGps()) {
			int totalMinutes = (int) exerciseTime / 60;
			double weightInLB = UserManager.getInstance().getWeightInLB(user);
			double cb = calories / exerciseTime * 1.8;
			if (cb < oldCB)
				cb = oldCB;
			else
				oldCB = cb;
		}
	}
	/**
	 * add speed
	 */
	private void addSpeed(double speed) {
		// Null checks allow this to be called after resetValues or before the lists are set up.
		if(speeds != null) {
			speeds.add(speed);
		}
	}
	/**
	 * add location record
	 */
	private void addLocationRecord(LocationRecord locationRecord) {
		if(locationRecords != null && locationRecord != null) {
			locationRecords.add(locationRecord);
		}
	}
}
