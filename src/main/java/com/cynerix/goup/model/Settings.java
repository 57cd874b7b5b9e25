/*
 * Holds the app's user preferences, goals and device options as public mutable fields, with nested
 * enums for each fixed choice. Callers build it with defaults, as a copy of another instance, or
 * from a long positional argument list, then read and write fields directly. setUnit and getUnit
 * treat weight, distance and height units as one switch between a US and a UK group.
 */
package com.cynerix.goup.model;

import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.Date;

public class Settings {
    public static final String TAG = "Settings";
    public enum TimeFormat { FORMAT_12, FORMAT_24 }
    public enum DateFormat { FORMAT_MMDD, FORMAT_DDMM }
    public enum DistanceUnit { MILE, KM }
    public enum WeightUnit { KG, LB }
    public enum HeightUnit { CM, INCH }
    public enum Location { LEFT_HAND, RIGHT_HAND, WAIST }
    public enum HrLevel { MANUAL, LEVEL1, LEVEL2, LEVEL3 }
    public enum Unit { UK, US }
    public enum Sex { FEMALE, MALE }
    public enum Language
    {
        ENGLISH,
        FRENCH,
        SPANISH,
        ITALIAN,
        GERMAN,
        DUTCH,
        PORTUGUESE,
        SIMPLIFIED_CHINESE,
        TRADITIONAL_CHINESE
    }
    public enum GpsTurnOn
    {
        Gps_Off,
        Gps_Phone,
        Gps_Watch
    }

    public enum AutoLap
    {
        OFF,
        DISTANCE_400M,
        DISTANCE_1KM,
        DISTANCE_2KM,
        DISTANCE_3KM,
        DISTANCE_4KM,
        DISTANCE_5KM
    }


    public enum  Map
    {
        GOOGLE,
        BAIDU

    }


    public TimeFormat timeFormat;
    public DistanceUnit distanceUnit;
    public WeightUnit weightUnit;
    public HeightUnit heightUnit;
    public Date lastSyncDate;
    /**
     * Times of day are built as hours*3600 + minutes*60, so the default 23*3600 + 30*60 = 84600
     * stands for 23:30.
     */
    public long timeToBed; //时间点
    public long wakeUpTime;
    /**
     * Durations use the same seconds scale; the default 8 * 3600 gives 28800 for eight hours.
     */
    public long goalSleep; //time 睡眠目标
    public int goalSteps; //times
    public int goalCalories; //k
    public int window;
    public int sleepAuto;
    public int display;
    public long idleTime; //second
    public boolean alarmOn;
    public boolean idleTimeOn;
    public boolean vibrationOn;
    public DateFormat dateFormat;
    public int goalDistance;
    public int goalExerciseDistanceM; // m
    public long goalExerciseTime; //秒 运动时长
    public boolean hourlyAlertOn;
    /**
     * Same hours*3600 + minutes*60 encoding as timeToBed: the defaults 23400 and 82800 mark a
     * 06:30 to 23:00 window.
     */
    public long phoneAlertStartTime;
    public long phoneAlertEndTime;
    public Location location;
    public HrLevel hrLevel;
    /**
     * Set only by the copy constructor, so it is null until assigned.
     */
    public int[] zoneHrs ;
    public Language language;
    public int goalDailyDistanceM;
    /**
     * Set from goalDailyDistanceM only in the default constructor; nothing in this class keeps the
     * two in step afterwards, so changing one leaves the other as it was.
     */
    public float goalDailyDistanceMile;

    public GpsTurnOn gpsTurnOn;  //运动时开启GPS
    public AutoLap  autoLap;     //自动记圈

    public Map map;

    /**
     * Fields not assigned here keep Java defaults: sleepAuto, display and idleTime are 0, alarmOn
     * and vibrationOn are false, and zoneHrs is null.
     */
    public Settings() {
        timeFormat = TimeFormat.FORMAT_12;
        distanceUnit = DistanceUnit.KM;
        weightUnit = WeightUnit.KG;
        heightUnit = HeightUnit.CM;
        lastSyncDate = null;
        timeToBed = 23 * 3600 + 30 * 60;
        wakeUpTime = 6 * 3600;
        goalSleep = 8 * 3600;
        goalSteps = 10000;
        goalCalories = 2006;
        window = 10;
        idleTimeOn = false;
        hourlyAlertOn = false;
        goalDistance = 5000;
        goalExerciseDistanceM = 5000;
        goalExerciseTime = 3600;
        phoneAlertStartTime = 6 * 3600 + 30 * 60;
        phoneAlertEndTime = 23 * 3600;
        location = Location.LEFT_HAND;
        goalDailyDistanceM = 5000;
        // Converted once here through AndUtils.mConvertToMile so the mile goal starts from the
        // 5000 m goal.
        goalDailyDistanceMile = AndUtils.mConvertToMile(goalDailyDistanceM);
        language = Language.ENGLISH;
        timeFormat = TimeFormat.FORMAT_12;
        dateFormat = DateFormat.FORMAT_DDMM;
        hrLevel = HrLevel.LEVEL1;

        gpsTurnOn = GpsTurnOn.Gps_Off; //默认为不开启GPS
        autoLap  = AutoLap.DISTANCE_1KM;  //默认1公里
        map = Map.GOOGLE;  //默认
    }

    /**
     * lastSyncDate and zoneHrs are shared by reference, so mutating that Date or array affects
     * both objects.
     */
    public Settings (Settings settings) {
        // Copies each field declared in the class one by one, so a newly added field must also be
        // added here or the copy keeps its Java default.
        sleepAuto = settings.sleepAuto;
        timeToBed = settings.timeToBed;
        alarmOn = settings.alarmOn;
        wakeUpTime = settings.wakeUpTime;
        window = settings.window;
        vibrationOn = settings.vibrationOn;
        goalSteps = settings.goalSteps;
        goalCalories = settings.goalCalories;
        goalSleep = settings.goalSleep;
        goalExerciseTime = settings.goalExerciseTime;
        goalDistance = settings.goalDistance;
        goalExerciseDistanceM = settings.goalExerciseDistanceM;
        lastSyncDate = settings.lastSyncDate;
        idleTimeOn = settings.idleTimeOn;
        idleTime = settings.idleTime;
        dateFormat = settings.dateFormat;
        timeFormat = settings.timeFormat;
        phoneAlertStartTime = settings.phoneAlertStartTime;
        phoneAlertEndTime = settings.phoneAlertEndTime;
        hourlyAlertOn = settings.hourlyAlertOn;
        display = settings.display;
        distanceUnit = settings.distanceUnit;
        weightUnit = settings.weightUnit;
        heightUnit = settings.heightUnit;
        location = settings.location;
        language = settings.language;
        goalDailyDistanceM = settings.goalDailyDistanceM;
        goalDailyDistanceMile = settings.goalDailyDistanceMile;

        autoLap = settings.autoLap;
        map = settings.map;
        hrLevel = settings.hrLevel;
        zoneHrs = settings.zoneHrs;
        gpsTurnOn = settings.gpsTurnOn;
    };

    /**
     * Parameters are positional and several share a type (long times, int goals), so swapped
     * arguments compile silently. goalExerciseDistanceM stays 0 and hrLevel, zoneHrs and gpsTurnOn
     * stay null because no parameter sets them.
     */
    public Settings(TimeFormat timeFormat, DistanceUnit distanceUnit, WeightUnit weightUnit,HeightUnit heightUnit, Date lastSyncDate,
                    final long timeToBed, final long wakeUpTime, final long goalSleep, final int goalSteps,
                    final int goalCalories, final int window, final int sleepAuto, final int display,
                    final long idleTime, boolean alarmOn, boolean idleTimeOn, boolean vibrationOn,
                    final DateFormat dateFormat, final long goalExerciseTime, final int goalDistance,
                    boolean hourlyAlertOn, long phoneAlertStartTime, long phoneAlertEndTime, Location location,
                    Language language, int goalDailyDistanceM, float goalDailyDistanceMile, AutoLap autoLap,Map map) {

        this.timeFormat = timeFormat;
        this.distanceUnit = distanceUnit;
        this.weightUnit = weightUnit;
        this.lastSyncDate = lastSyncDate;
        this.timeToBed = timeToBed;
        this.wakeUpTime = wakeUpTime;
        this.goalSleep = goalSleep;
        this.goalSteps = goalSteps;
        this.goalCalories = goalCalories;
        this.window = window;
        this.sleepAuto = sleepAuto;
        this.display = display;
        this.idleTime = idleTime;
        this.alarmOn = alarmOn;
        this.idleTimeOn = idleTimeOn;
        this.vibrationOn = vibrationOn;
        this.dateFormat = dateFormat;
        this.goalExerciseTime = goalExerciseTime;
        this.goalDistance = goalDistance;
        this.heightUnit = heightUnit;
        this.hourlyAlertOn = hourlyAlertOn;
        this.phoneAlertStartTime = phoneAlertStartTime;
        this.phoneAlertEndTime = phoneAlertEndTime;
        this.location = location;
        this.language = language;
        this.goalDailyDistanceM = goalDailyDistanceM;
        this.goalDailyDistanceMile = goalDailyDistanceMile;

        this.autoLap = autoLap;
        this.map = map;

    }

    /**
     * Sends only thirteen of the settings, one per call, to DLog.e under TAG; fields such as
     * heightUnit, dateFormat, language and the alert times are not included.
     */
    public void print() {
        DLog.e(TAG,"timeFormat:" + timeFormat);
        DLog.e(TAG,"distanceUnit:" + distanceUnit);
        DLog.e(TAG,"weightUnit:" + weightUnit);
        DLog.e(TAG,"lastSyncDate:" + lastSyncDate);
        DLog.e(TAG,"timeToBed:" + timeToBed);
        DLog.e(TAG,"wakeUpTime:" + wakeUpTime);
        DLog.e(TAG,"goalSteps:" + goalSteps);
        DLog.e(TAG,"goalCalories:" + goalCalories);
        DLog.e(TAG,"goalSleep:" + goalSleep);
        DLog.e(TAG,"window:" + window);
        DLog.e(TAG,"sleepAuto:" + sleepAuto);
        DLog.e(TAG,"display:" + display);
        DLog.e(TAG,"idleTime:" + idleTime);
    }

    /**
     * Any value other than US, including null, selects the metric group of KG, KM and CM.
     */
    public void setUnit(Unit unit) {
        if (unit == Unit.US) {
            weightUnit = WeightUnit.LB;
            distanceUnit = DistanceUnit.MILE;
            heightUnit = HeightUnit.INCH;
        } else {
            weightUnit = WeightUnit.KG;
            distanceUnit = DistanceUnit.KM;
            heightUnit = HeightUnit.CM;
        }
    }

    /**
     * Reports US only when all three units are imperial; a mixed state such as LB with KM reports
     * UK, so setUnit(getUnit()) can overwrite individual choices.
     */
    public Unit getUnit() {
        return weightUnit == WeightUnit.LB && distanceUnit == DistanceUnit.MILE && heightUnit == HeightUnit.INCH ? Unit.US : Unit.UK;
    }
}
