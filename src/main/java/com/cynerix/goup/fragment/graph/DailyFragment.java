/*
 * Shows one day's activity, exercise and sleep as three bar charts with text summaries, for the
 * day that lies daysAgo days before today in the app time zone. onCreateView fixes theDay and the
 * distance unit, then update() sets the date caption and starts a GenerateData task. Its
 * background step, setUpData, reads the activity, run and sleep managers, fills the todayActivity,
 * todayRuns and todaySleeps fields and returns three series. Its result step runs on the main
 * thread and writes the summaries, builds renderers and datasets, and adds the chart views.
 * setUpTodayRenderer and makeColorList read the fields that setUpData fills, so they must run
 * after it.
 */
package com.cynerix.goup.fragment.graph;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.model.ActivityInfo;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.model.SleepInfo;
import com.cynerix.goup.model.SleepRecord;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.smarttemperature.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class DailyFragment extends Fragment {
    private final String TAG = this.getClass().getSimpleName();
    // Top
    private XYMultipleSeriesDataset todayActivityDataset;
    private XYMultipleSeriesDataset todayRunDataset;
    private XYMultipleSeriesDataset todaySleepDataset;
    private List<Float> todayActivity;
    private List<Float> todayRuns;
    private List<Integer> todaySleeps;
    private RelativeLayout todayContentLayout;
    private RelativeLayout todayTopContentLayoutRun;

    private GraphicalView activityGraphView;
    private GraphicalView runGraphView;

    private XYMultipleSeriesRenderer activityRenderer;
    private XYMultipleSeriesRenderer runRenderer;
    private CustomBarChart todayBarChart;
    // Bottom
    private XYMultipleSeriesRenderer sleepRenderer;

    protected XYMultipleSeriesDataset weeklyDataset;
    private RelativeLayout todaySleepContentLayout;
    private GraphicalView sleepGraphView;

    // Today
    public Date theDay = new Date();

    // Text
    private TextView sleepDescTextView;
    private TextView actDescTextView;
    private TextView toDayTextView;
    private TextView[] daysTextView;

    // Time format
    private TimeZone timeZone = Session.getInstance().appTimeZone;

    /**
     * Set in onCreateView from the distance unit in Settings. It picks the unit label and whether
     * the distance summary is shown in km or converted to miles.
     */
    protected boolean isKm = true;// if false>Mile
    private View rootView;
    private Context context;

    protected boolean hasPairError;
    protected boolean needConnect;
    protected int retry;
    protected boolean goToSignUp;
    protected boolean performSync;
    /**
     * The graph spans 32 hours: the last four hours of yesterday, all of today and four hours of
     * tomorrow. maxX counts one bar per hour (32) and maxXMinutes one per minute (32 * 60 = 1920).
     */
    private int totalHrs = 32;
    /**
     * Number of hourly activity bars, one per hour of the 32-hour span.
     */
    private int maxX = totalHrs;
    /**
     * Number of per-minute slots in the run and sleep series, 1920 for 32 hours.
     */
    private int maxXMinutes = totalHrs * 60;
    private float activityHeight = 1.5f;
    private float exeHeight = 2.3f;
    /**
     * Days back from today for this page, read from the "num" argument in onCreate.
     */
    int daysAgo;

    /**
     * Create a new instance of DailyFragment, providing "num" as an
     * argument.
     */
    public static DailyFragment newInstance(int num) {
        DailyFragment f = new DailyFragment();

        // Supply num input as an argument.
        Bundle args = new Bundle();
        // Read back in onCreate as daysAgo, so 0 shows today and 1 shows yesterday.
        args.putInt("num", num);
        f.setArguments(args);

        return f;
    }

    /**
     * Binds the summary and date views and writes the five axis captions at six-hour steps across
     * the day. In 12-hour mode both ends read 12:00 with the am suffix, because 24:00 is midnight
     * again.
     */
    private void setupTextView() {
        sleepDescTextView = rootView.findViewById(R.id.sleepDescTextView);
        actDescTextView = rootView.findViewById(R.id.actDescTextView);
        toDayTextView = rootView.findViewById(R.id.graphDateTextView);
        daysTextView = new TextView[7];

        TextView time1 = rootView.findViewById(R.id.timeTextView1);
        TextView time2 = rootView.findViewById(R.id.timeTextView2);
        TextView time3 = rootView.findViewById(R.id.timeTextView3);
        TextView time4 = rootView.findViewById(R.id.timeTextView4);
        TextView time5 = rootView.findViewById(R.id.timeTextView5);

        time1.setText("00:00");
        time2.setText("06:00");
        time3.setText("12:00");
        time4.setText("18:00");
        time5.setText("24:00");
        Settings settings = Session.getInstance().settings;
        if (settings != null) {
            if (settings.timeFormat == Settings.TimeFormat.FORMAT_12) {
                time1.setText("12:00" + getResources().getString(R.string.c1_am));
                time2.setText("6:00" + getResources().getString(R.string.c1_am));
                time3.setText("12:00" + getResources().getString(R.string.c1_pm));
                time4.setText("6:00" + getResources().getString(R.string.c1_pm));
                time5.setText("12:00" + getResources().getString(R.string.c1_am));
            }
        }
    }

    /*******************************************************************************
     **************************** Top **********************************************
     *******************************************************************************/

    private List<CategorySeries> setUpData() {
        // Runs on the GenerateData worker thread. It stores the per-slot lists in fields for the
        // later renderer and colour steps and returns the activity, run and sleep series in that
        // order.
        DLog.e(TAG, "setUpData");
        // Hours requested from yesterday and tomorrow, used to fill the four-hour margins on
        // either side of today.
        int[] yHrs = {
            20, 21, 22, 23
        };
        int[] tHrs = {
            1, 2, 3, 4
        };
        List<CategorySeries> series = new ArrayList<CategorySeries>();
        CategorySeries aSeries = new CategorySeries("");
        CategorySeries rSeries = new CategorySeries("");
        CategorySeries sSeries = new CategorySeries("");

        // 今天0:00
        Date today = AndUtils.getNormalizedDate(theDay, timeZone);
        // Both neighbours are derived from the normalized midnight, so their day boundaries follow
        // the app time zone.
        Date yesterday = AndUtils.getDateOffsetDay(today, -1, timeZone);
        Date tomorrow = AndUtils.getDateOffsetDay(today, 1, timeZone);
        // 今天0:00減4小時
        Date graphStartTime = AndUtils.getDateOffsetMinute(today, -60 * 4, timeZone);

        // Build activity data
        List<Float> activityAry = ActivityManager.getInstance().getCurrentDayActivityValues(today, 24);
        // The three lists are appended in time order (yesterday's tail, then today, then
        // tomorrow's head), so each position in todayActivity is one hour counted from
        // graphStartTime.
        List<Float> yActivityAry = ActivityManager.getInstance().getCurrentDayActivityValues(yesterday, yHrs);
        List<Float> tActivityAry = ActivityManager.getInstance().getCurrentDayActivityValues(tomorrow, tHrs);

        // 組装当天的所有数据
        todayActivity = new ArrayList<Float>();

        // Each hourly value is clamped the same way in all three loops. Zero or negative becomes
        // 0, values above 0 and below 500 are raised to 500 so small activity still shows a
        // visible bar, and 500 or more is kept. For example, -3 gives 0, 120 gives 500 and 800
        // stays 800.
        for (Float activityValue : yActivityAry) {
            float value = 0;
            if (activityValue > 0) {
                value = activityValue;
            }
            if (activityValue < 500 && activityValue > 0) {
                value = 500;
            }
            todayActivity.add(value);
        }
        for (Float activityValue : activityAry) {
            float value = 0;
            if (activityValue > 0) {
                value = activityValue;
            }
            if (activityValue < 500 && activityValue > 0) {
                value = 500;
            }
            todayActivity.add(value);
        }

        for (Float activityValue : tActivityAry) {
            float value = 0;
            if (activityValue > 0) {
                value = activityValue;
            }
            if (activityValue < 500 && activityValue > 0) {
                value = 500;
            }
            todayActivity.add(value);
        }

        // Pre-filled with 1920 zeros so that later set() calls can place run minutes at any index
        // of the span.
        todayRuns = new ArrayList<Float>();
        for (int i = 0; i < maxXMinutes; i++) {
            todayRuns.add(0f);
        }

        // 今天的运动记录
        int exeCount = RunManager.getInstance().getNoOfRunRecords(today);
        DLog.e(TAG, exeCount + "execount>>>>>>>>>>");
        // Records are fetched one by one by index, from 0 up to the count for today.
        if (exeCount > 0) {
            for (int i = 0; i < exeCount; i++) {
                RunRecord runRecord = RunManager.getInstance().getCurrentDayRunRecord(today, i);
                if (runRecord != null) {
                    Date runStartTime = runRecord.startTime;
                    // Minute offset of the run start relative to today 0:00.
                    int startIndex = AndUtils.getDiffMinsBetweenDates(runStartTime, today);
                    DLog.e(TAG, startIndex + "startIndex>>>>>>>>>>");
                    int length = runRecord.values.size();
                    DLog.e(TAG, length + "length>>>>>>>>>>");
                    for (int y = 0; y < length; y++) {
                        // the graph starts 4*60 minutes before today 0:00
                        Float aValue = (float) runRecord.steps;
                        if (aValue < 500 && aValue > 0) {
                            aValue = 500f;
                        }
                        // The 240 shifts a midnight-based offset onto the graph, which starts four
                        // hours earlier, so 06:30 (offset 390) lands at index 630. set() requires
                        // each index to fall within 0..1919.
                        todayRuns.set(startIndex + y + 4 * 60, aValue);
                    }
                }
            }
        }
        // 今天的睡眠记录
        todaySleeps = new ArrayList<Integer>();
        // If there is no record, todaySleeps stays empty. The sleep series then gets 1920 zeros,
        // and makeColorList returns no colours.
        SleepRecord sleepRecord = SleepManager.getInstance().getCurrentDaySleepRecord(today);
        List<Integer> sleepsValue = new ArrayList<Integer>();
        if (sleepRecord != null) {
            Date startTime = sleepRecord.startTime;
            sleepsValue = sleepRecord.values;
            int sleepTime = sleepRecord.values.size();
            AndUtils.getDateOffsetMinute(startTime, sleepTime, timeZone);
            // The record began before the graph's left edge, so its first minDiff minutes are
            // skipped. For a record starting 60 minutes before graphStartTime, slot 0 takes
            // values[60], and slots past the end of the values get 0.
            if (graphStartTime.after(startTime)) {
                int minDiff = (int) ((graphStartTime.getTime() - startTime.getTime()) / 1000 / 60);
                for (int i = 0; i < maxXMinutes; i++) {
                    Integer sleepValue = 0;
                    if (i + minDiff < sleepsValue.size()) {
                        sleepValue = sleepsValue.get(i + minDiff);
                    }
                    todaySleeps.add(sleepValue);
                }
            } else {
                // The record begins at or after the left edge, so minDiff empty slots come first.
                // For a record starting 150 minutes after graphStartTime, slot 150 takes
                // values[0].
                int minDiff = (int) ((startTime.getTime() - graphStartTime.getTime()) / 1000 / 60);
                for (int i = 0; i < maxXMinutes; i++) {
                    Integer sleepValue = 0;
                    int k = i - minDiff;
                    if (k >= 0 && k < sleepsValue.size()) {
                        sleepValue = sleepsValue.get(k);
                    }
                    todaySleeps.add(sleepValue);
                }
            }
        }
        // Takes up to 32 hourly values and pads with 0 if the managers returned fewer, so the
        // activity series always has maxX points.
        for (int i = 0; i < maxX; i++) {
            float aValue = 0;
            if (i < todayActivity.size()) {
                aValue = todayActivity.get(i);
            }
            aSeries.add(aValue);
        }
        // Run and sleep share one loop because both have one point per minute over the same 1920
        // slots.
        for (int i = 0; i < maxXMinutes; i++) {
            float rValue = 0;
            if (i < todayRuns.size()) {
                rValue = todayRuns.get(i);
            }
            rSeries.add(rValue);
            int sValue = 0;
            if (i < todaySleeps.size()) {
                sValue = todaySleeps.get(i);
            }
            // Sleep states are negated so the bars hang below zero, inside the -3..0 range that
            // sleepRenderer is given.
            sSeries.add(sValue * -1);
        }
        // setUpTodayDataset reads these by position (0 activity, 1 run, 2 sleep), so the order
        // must stay in step.
        series.add(aSeries);
        series.add(rSeries);
        series.add(sSeries);
        return series;
    }

    /**
     * Builds the two text summaries on the main thread. The activity text has percent of step
     * goal, steps, kcal, distance and active minutes; the sleep text has percent of sleep goal,
     * hours and minutes, and the sleep time range.
     */
    private void setUpTodayValues() {
        Settings settings = Session.getInstance().settings;
        Date today = AndUtils.getNormalizedDate(theDay, timeZone);
        /* Update the top part */
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        dateFormat.setTimeZone(timeZone);
        // Distance
        DecimalFormat decimalFormat = new DecimalFormat("0.0");

        int stepPercentage = 0;
        int sleepPercentage = 0;

        long sleepTime = 0;
        long activeTime = 0;
        float distance = 0;
        int totalSteps = 0;
        int goalSteps = 0;
        long goalSleepTime = 0;

        Date start = new Date();
        String unitStr = null;

        // The label is chosen here, and the matching conversion is applied after the activity data
        // is read.
        if (isKm) {
            unitStr = context.getString(R.string.d1_km);
        } else {
            unitStr = context.getString(R.string.mile);
        }
        int cal = 0;

        if (settings != null) {
            if (settings.timeFormat == Settings.TimeFormat.FORMAT_12) {
                // In 12-hour mode the range reads like 11:30PM-7:05AM instead of 23:30-07:05,
                // still in the app time zone.
                dateFormat = new SimpleDateFormat("h:mma");
                dateFormat.setTimeZone(timeZone);
            }
            goalSleepTime = settings.goalSleep;
            goalSteps = settings.goalSteps;
        }

        ActivityInfo activityInfo = ActivityManager.getInstance().getDailyActivityInfo(today, 1);
        if (activityInfo != null) {
            totalSteps = activityInfo.steps;
            // Divided by 60 with integer division, then shown with the minute label.
            activeTime = activityInfo.activeTime / 60;
            distance = activityInfo.distance * 1f;
            cal = activityInfo.calories;
        }

        Date end = new Date();
        DLog.e(TAG, "1 time" + (end.getTime() - start.getTime()));

        // The raw distance is divided by 1000 before display, either directly or before
        // kmConvertToMile. For example, 5400 shows as 5.4 with the km label.
        if (isKm) {
            distance = distance / 1000;
        } else {
            distance = AndUtils.kmConvertToMile(distance / 1000);
        }
        // The percentage is truncated and has no upper bound. 7500 steps against a 10000 goal
        // gives 75, and 12500 gives 125. With no goal set it stays 0.
        if (goalSteps > 0) {
            stepPercentage = (int) (totalSteps * 1f / goalSteps * 100);
        }

        String actMsg = stepPercentage + "%" + "\n";
        actMsg += totalSteps + context.getString(R.string.d1_steps) + " ";
        actMsg += cal + context.getString(R.string.d1_kcal) + "\n";
        actMsg += decimalFormat.format(distance) + unitStr + " " + activeTime + context.getString(R.string.d1_min);
        // Lower-cases the whole message, including the localized unit strings appended above.
        actMsg = actMsg.toLowerCase();
        actDescTextView.setText(actMsg);

        SleepInfo sleepInfo = SleepManager.getInstance().getDailySleepInfo(today, 1);
        // Total sleep is deep plus light sleep. It is split into hours and minutes below and also
        // compared against the sleep goal.
        sleepTime = sleepInfo.deepSleepTime + sleepInfo.lightSleepTime;
        SleepManager.getInstance().getCurrentDaySleepRecord(today);

        Date startTime = sleepInfo.startTime;
        Date sleepEndTime = sleepInfo.endTime;

        // Same truncating formula as steps. For example, 6 hours against an 8-hour goal gives 75.
        if (goalSleepTime > 0) {
            sleepPercentage = (int) (sleepTime * 1f / goalSleepTime * 100);
        }
        int[] times = AndUtils.timesFromTimeInterval(sleepTime);
        int sHr = times[0];
        int sMin = times[1];
        String sleepMsg = sleepPercentage + "%" + "\n";
        sleepMsg += sHr + context.getString(R.string.d1_hour) + " ";
        sleepMsg += sMin + context.getString(R.string.d1_min) + "\n";
        // The time range line is added only when both ends are known. Otherwise the message ends
        // after the minutes line.
        if (startTime != null && sleepEndTime != null) {
            sleepMsg += dateFormat.format(startTime) + "-" + dateFormat.format(sleepEndTime);

        }
        sleepDescTextView.setText(sleepMsg);
    }

    /**
     * Runs after setUpData, since it reads todayActivity and todayRuns. The size check keeps
     * Collections.max from failing on an empty list.
     */
    private void setUpTodayRenderer() {
        Float aMax = 0f;
        Float rMax = 0f;

        if (todayActivity.size() > 0) {
            aMax = Collections.max(todayActivity);
            rMax = Collections.max(todayRuns);
        }

        Float maxValue = Math.max(aMax, rMax);

        // Fixed ranges of {xMin, xMax, yMin, yMax}. Activity spans 32 hourly bars and runs span
        // 1920 minute bars, both with a 0..9000 y axis, so the two charts line up with each other.
        // Sleep uses -3..0 to hold the negated states.
        activityRenderer = buildTopXYMultipleSeriesRenderer(new double[] {
            1, maxX, 0, 9000
        }, 1);
        runRenderer = buildTopXYMultipleSeriesRenderer(new double[] {
            1, maxXMinutes, 0, 9000
        }, 2);
        sleepRenderer = buildTopXYMultipleSeriesRenderer(new double[] {
            1, maxXMinutes, -3, 0
        }, 3);

        // Gives the activity bars a colour gradient along the y axis, from the first colour at 0
        // to the second at 9000.
        SimpleSeriesRenderer ss = activityRenderer.getSeriesRendererAt(0);
        ss.setGradientEnabled(true);
        ss.setGradientStart(0, Color.parseColor("#EE4036"));
        ss.setGradientStop(9000, Color.parseColor("#F6921E"));
        activityRenderer.addSeriesRenderer(ss);
    }

    /**
     * Each series goes into its own dataset, because each chart gets its own renderer and range.
     */
    private void setUpTodayDataset(List<CategorySeries> series) {
        todaySleepDataset = new XYMultipleSeriesDataset();
        todayActivityDataset = new XYMultipleSeriesDataset();
        todayRunDataset = new XYMultipleSeriesDataset();
        CategorySeries aSeries = series.get(0);
        CategorySeries rSeries = series.get(1);
        CategorySeries sSeries = series.get(2);
        todayActivityDataset.addSeries(aSeries.toXYSeries());
        todayRunDataset.addSeries(rSeries.toXYSeries());
        todaySleepDataset.addSeries(sSeries.toXYSeries());
    }

    private void setUpTodayGraphView() {
        todayContentLayout = rootView.findViewById(R.id.todayTopContentLayout);
        todayTopContentLayoutRun = rootView.findViewById(R.id.todayTopContentLayoutRun);
        todaySleepContentLayout = rootView.findViewById(R.id.todayContentLayout);
        // The sleep chart gets one colour per minute from makeColorList, so each bar is tinted by
        // its sleep state. The other two charts use the single colour set in their renderer.
        todayBarChart = new CustomBarChart(todaySleepDataset, sleepRenderer,
                BarChart.Type.STACKED);
        todayBarChart.setColors(makeColorList());
        // Each chart is wrapped in a GraphicalView and added to fill its container. All three are
        // built with the STACKED bar type.
        sleepGraphView = new GraphicalView(context, todayBarChart);
        todaySleepContentLayout.addView(sleepGraphView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        CustomBarChart activityBarChart = new CustomBarChart(todayActivityDataset, activityRenderer,
                BarChart.Type.STACKED);
        activityGraphView = new GraphicalView(context, activityBarChart);
        todayContentLayout.addView(activityGraphView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        CustomBarChart runBarChart = new CustomBarChart(todayRunDataset, runRenderer,
                BarChart.Type.STACKED);
        runGraphView = new GraphicalView(context, runBarChart);
        todayTopContentLayoutRun.addView(runGraphView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 更新顶部日期
     */
    private void updateTodayTextView() {

        // Compares the normalized current day with the normalized theDay. The caption is the
        // localized "today" string when they match; otherwise theDay is formatted as year, short
        // month and day in the app time zone.
        String dateStr = null;
        Date today = AndUtils.getNormalizedDate(new Date(), timeZone);
        Date currentDay = AndUtils.getNormalizedDate(theDay, timeZone);
        String YMDStr = null;
        // Step.1 今天
        if (today.compareTo(currentDay) == 0) {
            dateStr = getActivity().getString(R.string.d1_today);
            DLog.e(TAG, "dateStr(A):" + dateStr);
        } else {
            // Step2. 非今天
            YMDStr = "yyyy MMM d";
            SimpleDateFormat f = new SimpleDateFormat(YMDStr);
            f.setTimeZone(timeZone);
            dateStr = f.format(currentDay);
            DLog.e(TAG, "dateStr(B):" + dateStr);
        }
        if (toDayTextView != null) {
            toDayTextView.setText(dateStr);
        }
    }

    /**
     * Builds one colour per entry of todaySleeps, in the same order as the sleep series.
     */
    private List<Integer> makeColorList() {
        List<Integer> colors = new ArrayList<Integer>();

        for (Integer value : todaySleeps) {
            // Each stored value is used as an index into the SleepRecord.State values, so it must
            // be a valid index. WAKE_UP, LIGHT_SLEEP and DEEP_SLEEP map to resource colours, and
            // any other state is drawn black.
            SleepRecord.State state = SleepRecord.State.values()[value];
            switch (state) {
                case WAKE_UP:
                    colors.add(context.getResources().getColor(R.color.smart_life_wake_up));
                    break;
                case LIGHT_SLEEP:
                    colors.add(context.getResources().getColor(R.color.smart_life_light_sleep));
                    break;
                case DEEP_SLEEP:
                    colors.add(context.getResources().getColor(R.color.smart_life_deep_sleep));
                    break;
                default:
                    colors.add(Color.parseColor("#000000"));
                    break;
            }
        }
        return colors;
    }

    private void generateDataAndUpdate() {
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks, rather than
        // queuing behind them on the serial executor.
        new GenerateData().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The order matters. The renderers must exist before the graph views that take them, and
     * datasets are built from the series produced by setUpData.
     */
    private void updateViews(List<CategorySeries> series) {
        setUpTodayValues();
        setUpTodayRenderer();
        setUpTodayDataset(series);
        setUpTodayGraphView();
    }

    private void updateGraph() {
        generateDataAndUpdate();
    }

    /**
     * Moves the manager queries in setUpData off the main thread. onPostExecute then does all view
     * work on the main thread with the result.
     */
    private class GenerateData extends AsyncTask<Object, Object, List<CategorySeries>> {

        @Override
        protected List<CategorySeries> doInBackground(Object... params) {
            return setUpData();
        }

        @Override
        protected void onPostExecute(List<CategorySeries> series) {
            updateViews(series);
        }
    }

    /**
     * When creating, retrieve this instance's number from its arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the page defaults to 1, which means yesterday.
        daysAgo = getArguments() != null ? getArguments().getInt("num") : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is kept across configuration changes. theDay is still recomputed from daysAgo
        // each time the view is created.
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.com_daily, container, false);

        Date date = new Date();
        date = AndUtils.getNormalizedDate(date, timeZone);
        // daysAgo counts days back from today: 0 shows today, 1 shows yesterday.
        theDay = AndUtils.getDateOffsetDay(date, -daysAgo, timeZone);
        rootView = v;
        context = getActivity();
        // default kilometer.
        isKm = true;
        Settings settings = Session.getInstance().settings;
        if (settings != null) {
            if (settings.distanceUnit == Settings.DistanceUnit.MILE) {
                isKm = false;
            }
        }

        // The text views must be bound before update(), since the date caption and summaries write
        // into them.
        setupTextView();
        update();
        return v;
    }

    /**
     * 刷新图表
     */
    public void update() {
        // update Today
        updateTodayTextView();
        // Only starts the task; the charts and summaries appear when it finishes.
        updateGraph();
    }

    /**
     * Builds a renderer for chart type 1 (activity), 2 (runs) or 3 (sleep). Any other type gets no
     * series renderer. All types then get the shared settings after the branches: transparent
     * background, 14sp labels, no zoom or pan, no legend, and the given range.
     */
    private XYMultipleSeriesRenderer buildTopXYMultipleSeriesRenderer(double[] range, int type) {
        XYMultipleSeriesRenderer newRenderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer r;
        if (type == 3) {
            int[] paddingx = new int[] {
                0, 0, 0, 0
            };
            // Sleep uses zero margins, no y labels, a transparent y axis and no bar spacing, so
            // its bars run edge to edge.
            newRenderer.setMargins(paddingx);
            r = new XYSeriesRenderer();
            r.setColor(context.getResources().getColor(R.color.lenovo_blue));
            newRenderer.setYLabels(0);
            newRenderer.setYAxisColor(Color.TRANSPARENT);
            newRenderer.addSeriesRenderer(r);
            newRenderer.setBarSpacing(0);
        } else if (type == 1) {

            // Margins are given as top, left, bottom, right. The negative bottom margin reduces
            // the space below the plot, and the right margin leaves room for the y labels on the
            // right-hand axis.
            float bottomPadding = AndUtils.convertDpToPixels(-25f, context);
            float rightPadding = AndUtils.convertDpToPixels(15f, context);
            int[] paddingx = new int[] {
                    0, 0, (int) bottomPadding, (int) rightPadding
            };
            newRenderer.setMargins(paddingx);
            r = new XYSeriesRenderer();
            r.setColor(context.getResources().getColor(R.color.smart_life_activity));
            newRenderer.setYLabelsAlign(Paint.Align.LEFT);
            newRenderer.setYAxisAlign(Paint.Align.RIGHT, 0);
            // Fixed text labels at 2000-step intervals, shown as 2k..8k with a blank label at 0,
            // matching the 0..9000 range.
            newRenderer.addYTextLabel(0, "");
            newRenderer.addYTextLabel(2000, "2k");
            newRenderer.addYTextLabel(4000, "4k");
            newRenderer.addYTextLabel(6000, "6k");
            newRenderer.addYTextLabel(8000, "8k");

            newRenderer.setYAxisColor(Color.BLACK);
            newRenderer.setShowAxes(true);
            newRenderer.setYLabels(5);
            newRenderer.setXLabels(32);
            newRenderer.setBarSpacing(0);
            newRenderer.setBarWidth(20f);
            newRenderer.addSeriesRenderer(r);

            float labelsPadding = AndUtils.convertDpToPixels(6f, context);
            newRenderer.setYLabelsPadding(labelsPadding);
        } else if (type == 2) {

            // The run renderer copies the activity layout so the two charts align, but has no bar
            // width or x label count of its own.
            float bottomPadding = AndUtils.convertDpToPixels(-25f, context);
            float rightPadding = AndUtils.convertDpToPixels(15f, context);
            int[] paddingx = new int[] {
                    0, 0, (int) bottomPadding, (int) rightPadding
            };
            newRenderer.setMargins(paddingx);
            r = new XYSeriesRenderer();
            r.setColor(context.getResources().getColor(R.color.smart_life_exercise));
            newRenderer.setYLabelsAlign(Paint.Align.LEFT);
            newRenderer.setYAxisAlign(Paint.Align.RIGHT, 0);
            newRenderer.addYTextLabel(0, "");
            newRenderer.addYTextLabel(2000, "2k");
            newRenderer.addYTextLabel(4000, "4k");
            newRenderer.addYTextLabel(6000, "6k");
            newRenderer.addYTextLabel(8000, "8k");
            newRenderer.setYAxisColor(Color.BLACK);
            newRenderer.setShowAxes(true);
            newRenderer.setYLabels(5);
            newRenderer.addSeriesRenderer(r);

            float labelsPadding = AndUtils.convertDpToPixels(6f, context);
            newRenderer.setYLabelsPadding(labelsPadding);
        }

        newRenderer.setChartTitle("");
        newRenderer.setBackgroundColor(Color.TRANSPARENT);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final float val = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14.0f, metrics);
        newRenderer.setLabelsTextSize(val);
        newRenderer.setXTitle("");
        newRenderer.setYTitle("");
        newRenderer.setGridColor(Color.GRAY);

        // Applies to every type after its branch, so the x label count set for activity earlier is
        // replaced here and no chart draws x labels. The time captions come from the text views
        // set in setupTextView.
        newRenderer.setXLabels(0);

        newRenderer.setRange(range);

        // zooming
        newRenderer.setZoomEnabled(false, false);
        newRenderer.setZoomRate(1.2f);

        // scrolling
        newRenderer.setPanEnabled(false, false);

        newRenderer.setShowLegend(false);
        newRenderer.setXAxisColor(Color.TRANSPARENT);
        int textColor = context.getResources().getColor(R.color.smart_life_deep_blue);
        newRenderer.setYLabelsColor(0, textColor);

        // Alpha 0 makes the margin area fully transparent, so the layout background shows around
        // the plot.
        newRenderer.setMarginsColor(Color.argb(0, 0x01, 0x01, 0x01));

        newRenderer.setXLabelsColor(Color.GRAY);
        return newRenderer;
    }
}
