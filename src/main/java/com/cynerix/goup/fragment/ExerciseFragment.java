/*
 * Shows exercise history for a chosen period and keeps its views in step with that period. The
 * views are summary text (times, distance, pace or speed, calories, steps, goal percentages), a
 * seven-bar chart for daily, weekly and monthly periods, a per-minute bar chart for a current-day
 * run, a heart-rate line chart and a route map. It overrides GraphFragment's setUp and update
 * hooks: onCreateView calls setUp() and update(), and the pace/speed radio group flips isPace and
 * calls update() again. Values come from RunManager as pace, are turned into speed when isPace is
 * false, and are then unit-converted when miles are set. The map and heart-rate panels each hide
 * the other when toggled.
 */
package com.cynerix.goup.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.cynerix.goup.fragment.graph.DailyExerciseFragment;
import com.cynerix.goup.fragment.graph.DayExerciseFragment;
import com.cynerix.goup.fragment.graph.HeartRatePaceFragment;
import com.cynerix.goup.graph.CustomBarChart;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.model.RunInfo;
import com.cynerix.goup.model.RunRecord;
import com.cynerix.goup.model.Settings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.Point;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class ExerciseFragment extends GraphFragment {

    public static final String TAG = "ExerciseFragment";
    /**
     * Number of series updateDataset builds; with 1, a single series holds all seven period
     * values.
     */
    private static final int SERIES_NR = 1;

    /**
     * Set by buttonOnClickHandler and read by updateLayouts; it stays null until one of those
     * buttons is clicked.
     */
    private Mode mode;

    // components
    private Button gpsButton;
    private Button speedButton;
    private Button paceButton;
    private Button hrButton;
    private RadioGroup paceRadioGroup;
    private TextView indicatorTextView;

    // layouts
    private RelativeLayout layoutForPop;
    private ScrollView scrollView;
    private View indicator;
    private View mapLayout;
    private RelativeLayout hrLayout;

    private TextView startTimeTextView;
    private TextView endTimeTextView;
    private TextView averagePaceTextView;
    private TextView distanceTextView;
    private TextView exerciseTimeTextView;
    private TextView exerciseBurnTextView;
    private TextView speedTextView;
    private TextView stepsTextView;
    private TextView paceUnitTextView;
    private TextView speedUnitTextView;
    private TextView distanceUnitTextView;
    private TextView yLabelTextView;
    private TextView popUpYLabelTextView;


    /**
     * Start time of the RunInfo last loaded by updateTextViews, which graphTouchListener offsets
     * by the touched bar's minute index. It is only overwritten when a RunInfo is found, so it can
     * still hold the start of an earlier period.
     */
    private Date startTimeForIndicator;



    // map
    private GoogleMap map;
    private CustomMapFragment mapFragment;
    /**
     * Filled by mapButtonClickListener just before drawLine reads it, so drawLine needs it loaded
     * first.
     */
    private List<LatLng> locationAry;
    /**
     * The route now on the map, kept so drawLine can remove it before adding a new one and leave
     * at most one route drawn.
     */
    private Polyline polyline;

    // heart rate chart
    private GraphicalView lineChart;
    /**
     * Renderer for the heart-rate line chart; updateHrGraphData sets its axis maximums and time
     * labels on each load.
     */
    private XYMultipleSeriesRenderer hrRenderer;

    // cracker elements
    private ImageView goalDistanceImage, exerciseTimeImage;
    private TextView goalDistanceValue, exerciseTimeValue;
    private TextView goalDistanceName, exerciseTimeName;
    private TextView exerciseTimeGoalTextView, distanceGoalTextView;

    private RelativeLayout crackerElementLeftLayout;
    private RelativeLayout crackerElementRightLayout;


    private DailyExerciseFragment dailyExerciseFragment;
    private DayExerciseFragment dayExerciseFragment;

    private HeartRatePaceFragment heartRatePaceFragment;

    /**
     * Set only by updatePopUpDataset in the CURRENT_DAY state. updatePopUpRenderer reads its start
     * time, and updateHrGraphData reads its run id.
     */
    protected RunRecord runRecord;
    /**
     * Per-minute values of the run shown in the pop-up chart, already converted for isPace and
     * distance unit. While empty, updatePopUpRenderer uses its fixed fallback range.
     */
    protected List<Float> popUpValues = new ArrayList<>();

    /**
     * True shows pace and false shows speed; the labels, both datasets and the bar colour
     * threshold all read it.
     */
    private Boolean isPace = true;


    /**
     * Looked up by the same id as layoutForPop, so both fields name one container;
     * graphTouchListener adds and removes the time indicator here.
     */
    private RelativeLayout popUpGraphContentLayout;
    private TextView popUpYLabelView;

    @Override
    protected void setUpDate() {
        // Today's date in the app time zone, normalized by AndUtils, becomes the base date for the
        // periods.
        Date currentDate = new Date();
        Date currentDateInAppTimeZone = AndUtils.
                getAppDateFromSystemDate(currentDate, timeZone);
        Date normalizedDate = AndUtils.getNormalizedDate(currentDateInAppTimeZone,
                timeZone);
        setUpDate(normalizedDate);
    }

    @Override
    protected void setUpDataset() {

    }

    @Override
    protected void setUpRenderer() {

    }

    @Override
    protected void setUpPopUpRenderer() {

    }

    @Override
    protected void setUpPopUpDataset() {

    }

    @Override
    protected void setUpPopUpGraphView() {
        super.setUpPopUpGraphView();

        layoutForPop = (RelativeLayout) findViewById(R.id.popUpGraphContentLayout);
        popUpGraphView = ChartFactory.getBarChartView(context, popUpDataset,
                popUpRenderer, BarChart.Type.DEFAULT);
        // popUpGraphView ends up wrapping customPopUpBarChart, which is the object
        // updatePopUpGraphView recolours bar by bar before each repaint.
        customPopUpBarChart = new CustomBarChart(popUpDataset, popUpRenderer, BarChart.Type.DEFAULT);
        popUpGraphView = new GraphicalView(context, customPopUpBarChart);

        // Inflated once and reused: graphTouchListener adds it to the layout on touch down and
        // removes it on up or cancel.
        indicator = View.inflate(context, R.layout.graph_indicator, null);
        indicatorTextView = indicator.findViewById(R.id.indicatorTextView);
        // The touch listener maps the finger position to a bar index and shows that minute's clock
        // time in the indicator.
        popUpGraphView.setOnTouchListener(graphTouchListener);
        layoutForPop.addView(popUpGraphView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void setUpGraphView() {
        // nothing to do
    }

    @Override
    protected void setUpButtons() {
        super.setUpButtons();


        gpsButton = (Button) findViewById(R.id.gpsButton);
        speedButton = (Button) findViewById(R.id.speedButton);
        paceButton = (Button) findViewById(R.id.paceButton);
        hrButton = (Button) findViewById(R.id.hrButton);

        gpsButton.setAllCaps(true);
        speedButton.setAllCaps(true);
        paceButton.setAllCaps(true);
        hrButton.setAllCaps(true);

        // The GPS button toggles the map and the heart-rate button toggles the heart-rate chart.
        // Speed and pace share buttonOnClickHandler, which sets the mode of HeartRatePaceFragment.
        gpsButton.setOnClickListener(mapButtonClickListener);
        speedButton.setOnClickListener(buttonOnClickHandler);
        paceButton.setOnClickListener(buttonOnClickHandler);
        hrButton.setOnClickListener(hrButtonClickListener);
    }

    /**
     * In GPS mode this swaps the graphContentFragment container from heartRatePaceFragment to
     * dayExerciseFragment. Any other mode hides the map and shows the graph layout.
     */
    private void updateLayouts() {
        if (mode == Mode.GPS) {
            FragmentManager fragmentManager = ((FragmentActivity) getActivity())
                    .getSupportFragmentManager();
            dailyExerciseFragment = new DailyExerciseFragment();
            dayExerciseFragment = new DayExerciseFragment();

            fragmentManager
                    .beginTransaction()
                    .replace(R.id.graphContentFragment, dayExerciseFragment)
                    .commit();
        } else {
            mapLayout.setVisibility(View.INVISIBLE);
            graphLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must be inflated before setUp(), since every setup step below looks up child
        // views by id. update() runs last, once the scroll view, charts and map it touches exist.
        view = inflater.inflate(R.layout.sc_exercise_history, container, false);


        setUp();

        setUpScrollView();
        setUpGraph();
        setUpMap();
        update();

        return view;
    }

    @Override
    protected void setUpTextViews() {
        startTimeTextView = (TextView) findViewById(R.id.startTimeTextView);
        endTimeTextView = (TextView) findViewById(R.id.endTimeTextView);
        averagePaceTextView = (TextView) findViewById(R.id.averagePaceTextView);
        distanceTextView = (TextView) findViewById(R.id.distanceTextView);
        exerciseTimeTextView = (TextView) findViewById(R.id.exerciseTimeTextView);
        exerciseBurnTextView = (TextView) findViewById(R.id.exerciseBurnTextView);
        speedTextView = (TextView) findViewById(R.id.speedTextView);
        stepsTextView = (TextView) findViewById(R.id.stepsTextView);
        exerciseTimeGoalTextView = (TextView) findViewById(R.id.exerciseTimeGoalTextView);
        distanceGoalTextView = (TextView) findViewById(R.id.distanceGoalTextView);
        paceUnitTextView = (TextView) findViewById(R.id.textView_averagePacemikm);
        distanceUnitTextView = (TextView) findViewById(R.id.textView_wakwupmikm);
        speedUnitTextView = (TextView) findViewById(R.id.textView_speedmikm);
        yLabelTextView = (TextView) findViewById(R.id.yLabelTextView);
        popUpYLabelTextView = (TextView)  findViewById(R.id.popUpYLabelTextView);

        // Sets the kilometre labels for the first layout; updateTextViews sets them again on each
        // update and switches to mile units when required.
        if(isPace){
            yLabelTextView.setText(getResources().getText(R.string.pace)
                    + "\n"
                    + getResources().getText(R.string.min_km_in_lower));
            popUpYLabelTextView.setText(getResources().getText(R.string.pace)
                    + "\n"
                    + getResources().getText(R.string.min_km_in_lower));
        }else{
            yLabelTextView.setText(getResources().getText(R.string.speed)
                    + "\n"
                    + getResources().getText(R.string.km_hr_in_lower));
            popUpYLabelTextView.setText(getResources().getText(R.string.speed)
                    + "\n"
                    + getResources().getText(R.string.km_hr_in_lower));

        }
    }

    private void setUpScrollView() {
        scrollView = (ScrollView) findViewById(R.id.scrollView);
    }

    private void setUpGraph() {
        graphLayout = findViewById(R.id.graphLayout1);
        hrLayout = (RelativeLayout) findViewById(R.id.hrLayout);
        // The line chart is built on the same dataset object the bar data uses. setXLabels(0)
        // turns off numeric x labels, so only the text labels added in updateHrGraphData appear.
        hrRenderer = new XYMultipleSeriesRenderer();
        XYSeriesRenderer hrSeriesRenderer = new XYSeriesRenderer();
        hrSeriesRenderer.setColor(Color.RED);
        hrRenderer.addSeriesRenderer(hrSeriesRenderer);
        hrRenderer.setXLabels(0);
        lineChart = ChartFactory.getLineChartView(context, dataset, hrRenderer);
        hrLayout.addView(lineChart, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // heartRatePaceFragment fills graphContentFragment. buttonOnClickHandler calls into it, so
        // setUpGraph has to run before the speed or pace buttons can be pressed.
        FragmentManager fragmentManager = ((FragmentActivity) getActivity())
                .getSupportFragmentManager();
        heartRatePaceFragment = new HeartRatePaceFragment();

        fragmentManager
                .beginTransaction()
                .replace(R.id.graphContentFragment, heartRatePaceFragment)
                .commit();
    }

    public void setUpMap() {
        DLog.e(TAG, "setUpMap");

        mapLayout = findViewById(R.id.mapLayout);
        // The map fragment is placed through the platform FragmentManager of android.app, not the
        // support one used for the graph fragments.
        android.app.FragmentManager fragmentManager
                = getActivity().getFragmentManager();
        mapFragment = new WorkoutMapFragment();
        fragmentManager
                .beginTransaction()
                .replace(R.id.mapContentFragment, mapFragment)
                .commit();

        // While the map is touched, the scroll view is told not to intercept touch events, so a
        // drag pans the map instead of scrolling the page.
        mapFragment.setListener(new CustomMapFragment.OnTouchListener() {
            @Override
            public void onTouch() {
                scrollView.requestDisallowInterceptTouchEvent(true);
            }
        });
    }

    @Override
    protected void updateTextViews() {
        // Defaults shown when no date is selected or no RunInfo is found: zero values and null
        // times, which render as 00:00 or 0:00.
        Date startTime = null;
        Date endTime = null;
        float pace = 0;
        int distance = 0;
        long exerciseTime = 0;
        int calories = 0;
        int steps = 0;

        float speed = 0;

        int goalExerciseTimePercentage = 0;
        int goalDistancePercentage = 0;

        Settings settings = Session.getInstance().settings;
        // With no settings in the session, the defaults are kilometres and the 12-hour clock.
        Settings.DistanceUnit distanceUnit = Settings.DistanceUnit.KM;
        Settings.TimeFormat timeFormat = Settings.TimeFormat.FORMAT_12;

        DLog.e("", "settings is null : "+(settings == null));
        if (settings != null) {
            distanceUnit = settings.distanceUnit;
            timeFormat = settings.timeFormat;
        }



        // Kilometre labels are written first; the mile block below overwrites them, so the order
        // of these two blocks matters.
        if(isPace){
            yLabelTextView.setText(getResources().getText(R.string.pace)
                    + "\n"
                    + getResources().getText(R.string.min_km_in_lower));
            popUpYLabelTextView.setText(getResources().getText(R.string.pace)
                    + "\n"
                    + getResources().getText(R.string.min_km_in_lower));

        }else{
            yLabelTextView.setText(getResources().getText(R.string.speed)
                    + "\n"
                    + getResources().getText(R.string.km_hr_in_lower));
            popUpYLabelTextView.setText(getResources().getText(R.string.speed)
                    + "\n"
                    + getResources().getText(R.string.km_hr_in_lower));
        }

        if (distanceUnit == Settings.DistanceUnit.MILE) {
            if(isPace){
                yLabelTextView.setText(getResources().getText(R.string.pace)
                        + "\n"
                        + getResources().getText(R.string.min_mi_in_lower));
                popUpYLabelTextView.setText(getResources().getText(R.string.pace)
                        + "\n"
                        + getResources().getText(R.string.min_mi_in_lower));

            } else{
                yLabelTextView.setText(getResources().getText(R.string.speed)
                        + "\n"
                        + getResources().getText(R.string.mi_hr_in_lower));
                popUpYLabelTextView.setText(getResources().getText(R.string.speed)
                        + "\n"
                        + getResources().getText(R.string.mi_hr_in_lower));
            }
            paceUnitTextView.setText(R.string.c1_min_mi);
            distanceUnitTextView.setText(R.string.c1_miles);
            speedUnitTextView.setText(R.string.c1_mi_hr);
        } else {
            paceUnitTextView.setText(R.string.c1_min_km);
            distanceUnitTextView.setText(R.string.c1_km);
            speedUnitTextView.setText(R.string.c1_km_hr);
        }

        // A null beginSelectedDate skips every lookup and leaves all the defaults in place.
        if (beginSelectedDate != null) {
            RunInfo runInfo = null;

            // Keeps the content layout anchored below graphLayout on every update.
            moveCrackerElements(false);
            if (state == State.MONTHLY) {

                // MONTHLY: the month dateIndex months after beginSelectedDate, one month long.
                Date selectedDate = AndUtils.getDateOffsetMonth(beginSelectedDate, dateIndex, timeZone);
                runInfo = RunManager.getInstance().getMonthlyRunInfo(selectedDate, 1);
            } else if (state == State.CURRENT_DAY) {
                runInfo = RunManager.getInstance().getDailyRunInfoByIndex(beginSelectedDate, currentDayIndex);

                // When a day has more than one run, updateDate adds one to the count, and that
                // last index stands for the whole day. Example: 3 runs give a count of 4; indexes
                // 0–2 are single runs, and index 3 loads getDailyRunInfo for one day, the same
                // call DAILY uses.
                if (currentDayIndex == noOfCurrentDayRecords - 1 && noOfCurrentDayRecords >  1) {

                    runInfo = RunManager.getInstance().getDailyRunInfo(beginSelectedDate, 1);
                }

                showCrackerElements(isCracker);

            } else if (state == State.DAILY || state == State.WEEKLY) {

                // Example: WEEKLY with dateIndex 2 starts 14 days after beginSelectedDate and
                // spans 7 days; DAILY with dateIndex 2 starts 2 days after and spans 1 day.
                int noOfDays = 1;
                if (state == State.WEEKLY) {
                    noOfDays = 7;
                }

                Date selectedDate = AndUtils.getDateOffsetDay(beginSelectedDate,
                        dateIndex * noOfDays, timeZone);
                runInfo = RunManager.getInstance().getDailyRunInfo(selectedDate,
                        noOfDays);
            }


            if (runInfo != null) {
                startTime = runInfo.startTime;
                startTimeForIndicator = startTime;
                endTime = runInfo.endTime;
                pace = runInfo.pace;
                distance = runInfo.distance;
                exerciseTime = runInfo.exerciseTime;
                calories = runInfo.calories;
                steps = runInfo.steps;
                goalDistancePercentage = runInfo.goalDistancePercentage;
                goalExerciseTimePercentage = runInfo.goalExercisePercentage;
            }
        }

        // When pace is 0, speed stays 0 instead of becoming infinite. Example: pace 6 gives 6/60 =
        // 0.1 and speed 1/0.1 = 10.
        if (pace > 0) {
            speed = 1 / (pace / 60);
        }
        // Metres to kilometres as a float, e.g. 5230 becomes 5.23.
        float distanceInKM = distance * 1.0f / 1000;
        SimpleDateFormat formatter = new SimpleDateFormat(
                "HH:mm", Locale.US);
        formatter.setTimeZone(timeZone);

        // Start and end times appear only for CURRENT_DAY and DAILY; other states show N/A. With
        // the 12-hour setting, the HH:mm text is replaced by AndUtils' custom format.
        if (state == State.CURRENT_DAY || state == State.DAILY) {
            if (startTime != null) {
                startTimeTextView.setText(formatter.format(startTime));

                if(timeFormat == Settings.TimeFormat.FORMAT_12){
                    startTimeTextView.setText(AndUtils.dateStringFromCustomFormat(startTime, timeZone));
                }
            }else{
                startTimeTextView.setText("00:00");

                if(timeFormat == Settings.TimeFormat.FORMAT_12){
                    startTimeTextView.setText("0:00");
                }
            }
            if (endTime != null) {
                endTimeTextView.setText(formatter.format(endTime));
                if (timeFormat == Settings.TimeFormat.FORMAT_12) {
                    endTimeTextView.setText(AndUtils.dateStringFromCustomFormat(endTime, timeZone));
                }
            }else{
                endTimeTextView.setText("00:00");

                if(timeFormat == Settings.TimeFormat.FORMAT_12){
                    endTimeTextView.setText("0:00");
                }
            }
        } else {
            startTimeTextView.setText("" + getResources().getText(R.string.na_in_upper));
            endTimeTextView.setText("" + getResources().getText(R.string.na_in_upper));
        }

        // The US locale always gives a dot as the decimal separator. FLOOR truncates rather than
        // rounds, e.g. 1.239 km shows as 1.23.
        NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);

        distanceTextView.setText(numberFormat.format(distanceInKM));

        // Pace is multiplied by 3600 and truncated, e.g. pace 6 gives 21600. For miles, this value
        // is scaled by mileConvertToKm before it is formatted.
        long timeInterval = (int) (pace * 60 * 60);
        if (distanceUnit == Settings.DistanceUnit.MILE) {
            distanceTextView.
                    setText(numberFormat.format(AndUtils.kmConvertToMile(distanceInKM)));

            if (pace > 0) {
                // Miles in one kilometre divided by pace/60; with pace 6 this is the kilometre
                // speed of 10 multiplied by kmConvertToMile(1).
                speed = AndUtils.kmConvertToMile(1) / (pace / 60);
            }
            timeInterval = (long) AndUtils.mileConvertToKm(1.0f * timeInterval);
        }

        // Speed is formatted while two fraction digits are still set. The next two lines drop to
        // zero digits for calories and steps, so moving this line below them would change the
        // speed text.
        speedTextView.setText(numberFormat.format(speed));
        numberFormat.setMaximumFractionDigits(0);
        numberFormat.setMinimumFractionDigits(0);

        averagePaceTextView.
                setText(AndUtils.stringFromTimeInterval(timeInterval));
        exerciseTimeTextView.
                setText(AndUtils.stringFromTimeIntervalWithSecNoPad(exerciseTime));
        exerciseBurnTextView.setText(numberFormat.format(calories));
        stepsTextView.setText(numberFormat.format(steps));
        exerciseTimeGoalTextView.setText(goalExerciseTimePercentage + "%");
        distanceGoalTextView.setText(goalDistancePercentage + "%");

        // The goal circles are redrawn only when isCracker is set; the percentage text views above
        // are always updated.
        if (isCracker) {
            updateCrackerElements(goalExerciseTimePercentage, goalDistancePercentage);
        }

        updateTitle();
    }

    @Override
    protected void updateDataset() {
        Settings settings = Session.getInstance().settings;
        Settings.DistanceUnit distanceUnit
                = Settings.DistanceUnit.KM;
        if (settings != null) {
            distanceUnit = settings.distanceUnit;
        }

        // Each period state loads seven values starting at beginSelectedDate. CURRENT_DAY has no
        // case here, so values keeps its previous contents.
        switch (state) {
            case DAILY:
                values = RunManager.getInstance().
                        getDailyRunValues(beginSelectedDate, 7);
                break;
            case WEEKLY:
                values = RunManager.getInstance().
                        getWeeklyRunValues(beginSelectedDate, 7);
                break;
            case MONTHLY:
                values = RunManager.getInstance().
                        getMonthlyRunValues(beginSelectedDate, 7);
                break;
        }

        // This dataset is also the one the heart-rate line chart was built on, so clearing it here
        // replaces whatever updateHrGraphData put there, and updateHrGraphData likewise replaces
        // these bars.
        dataset.clear();

        if(!isPace){
            for(int i = 0; i< values.size(); i++){

                values.set(i, AndUtils.speedFromPace(values.get(i)));

            }
        }

        // Pace is time per distance and speed is distance per time, so they scale in opposite
        // directions. Pace goes through mileConvertToKm and speed through kmConvertToMile. If the
        // two calls are swapped, or the speed conversion above is moved after this block, the
        // wrong value is converted.
        if (distanceUnit == Settings.DistanceUnit.MILE) {
            if(isPace){
                for(int i = 0; i < values.size() ; i++ ){
                    values.set(i, AndUtils.mileConvertToKm(values.get(i)));
                }
            }else{

                for(int i = 0; i < values.size() ; i++ ){
                    values.set(i, AndUtils.kmConvertToMile(values.get(i)));
                }
            }
        }

        // toXYSeries places item k at x = k + 1, so seven values sit at x 1–7. That is why
        // updateRenderer uses an x range of 0.5 to 7.5.
        for (int i = 0; i < ExerciseFragment.SERIES_NR; i++) {
            CategorySeries series = new CategorySeries("");
            for (int k = 0; k < values.size(); k++) {
                series.add(values.get(k));
            }
            dataset.addSeries(series.toXYSeries());
        }
    }

    @Override
    protected void updateRenderer() {
        // An empty list leaves the renderer's previous range untouched. Otherwise y runs from 0 to
        // max + 1, e.g. a highest value of 9.2 gives a top of 10.2.
        if (values.size() > 0) {

            Float f = Collections.max(values);

            DLog.e("","f:"+Float.toString(f));

            f = f+1;

            renderer.setRange(new double[]{0.5, 7.5, 0, f});
        }
    }

    @Override
    protected void updateGraphView() {
        // Both branches hide the graph, pop-up and goal layouts. Only the period states recolour
        // the bars from values and repaint; CURRENT_DAY instead applies showCrackerElements.
        if (state == State.CURRENT_DAY) {
            graphLayout.setVisibility(View.INVISIBLE);
            showCrackerElements(isCracker);
            popUpGraphLayout.setVisibility(View.INVISIBLE);
            crackerElementLeftLayout.setVisibility(View.INVISIBLE);
            crackerElementRightLayout.setVisibility(View.INVISIBLE);
            graphLayout.setVisibility(View.INVISIBLE);

        } else {
            customBarChart.setColors(makeColorList(values));
            graphView.repaint();
            popUpGraphLayout.setVisibility(View.INVISIBLE);
            crackerElementLeftLayout.setVisibility(View.INVISIBLE);
            crackerElementRightLayout.setVisibility(View.INVISIBLE);
            graphLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void updateGraphTextViews() {

        super.updateGraphTextViews();
        // The dateIndex check avoids reading past the end of values. The value is multiplied by
        // 3600, as in updateTextViews, e.g. 0.1 becomes 360.
        if(values !=null ){
            if (dateIndex < values.size()) {

                float hours = values.get(dateIndex);
                long timeInterval = (long) (hours * 60 * 60);

                if(isPace){
                    graphRightTextView.setText(
                            getResources().getText(R.string.avg_pace)
                                    + ":"
                                    + AndUtils.stringFromTimeInterval(timeInterval));
                }else{

                    // The speed text is copied from speedTextView, so it matches the selected
                    // period only if updateTextViews has already run in this update.
                    graphRightTextView.setText(
                            getResources().getText(R.string.avg_speed)
                                    + ":"
                                    + speedTextView.getText());
                }
            }
        }
    }

    @Override
    protected void updatePopUpDataset() {
        Settings settings = Session.getInstance().settings;
        Settings.DistanceUnit distanceUnit = Settings.DistanceUnit.KM;
        if (settings != null) {
            distanceUnit = settings.distanceUnit;
        }

        // Only CURRENT_DAY reloads the pop-up data. Other states leave popUpDataset as it was but
        // still reach the animation call below.
        if (state == State.CURRENT_DAY) {
            popUpDataset.clear();
            // This uses the same extra whole-day index as updateTextViews. The last index loads
            // the day's record with no run index, and every other index loads that single run.
            if (noOfCurrentDayRecords > 1 &&
                    currentDayIndex == noOfCurrentDayRecords - 1) {
                runRecord = RunManager.getInstance().
                        getCurrentDayRunRecord(oneDayDate);

                popUpValues = runRecord.values;
            } else {
                runRecord = RunManager.getInstance().
                        getCurrentDayRunRecord(oneDayDate, currentDayIndex);

                popUpValues = runRecord.values;

            }

            // Converts to speed first and then to the distance unit, in the same order as
            // updateDataset.
            if(!isPace){

                for(int i =0; i<popUpValues.size();i++){
                    popUpValues.set(i, AndUtils.speedFromPace(popUpValues.get(i)));
                }
            }

            if (distanceUnit == Settings.DistanceUnit.MILE) {
                if(isPace){
                    for(int i = 0; i < popUpValues.size() ; i++ ){
                        popUpValues.set(i, AndUtils.mileConvertToKm(popUpValues.get(i)));
                    }
                }else{

                    for(int i = 0; i < popUpValues.size() ; i++ ){
                        popUpValues.set(i, AndUtils.kmConvertToMile(popUpValues.get(i)));
                    }
                }
            }


            CategorySeries series = new CategorySeries("");
            for (int i = 0; i < popUpValues.size(); i++) {

                series.add(popUpValues.get(i));
            }
            popUpDataset.addSeries(series.toXYSeries());


        }

        // The animation runs on every call, whatever the state.
        graphStartAnimation(popUpGraphView);
    }

    @Override
    protected void updatePopUpRenderer() {
        // A null runRecord skips the time labels, but the y range is still set from popUpValues.
        if (popUpValues.size() > 0) {
            if(runRecord != null){

                int noOfMinutes = popUpValues.size();
                popUpRenderer.clearXTextLabels();
                // The 12-hour pattern h:mma is the default; the 24-hour H:mm is used only when the
                // settings ask for it.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mma", Locale.US);

                if (Session.getInstance().settings != null) {
                    if (Session.getInstance().settings.timeFormat == Settings.TimeFormat.FORMAT_24) {
                        simpleDateFormat = new SimpleDateFormat("H:mm", Locale.US);
                    }
                }
                simpleDateFormat.setTimeZone(timeZone);


                Date startDate = runRecord.startTime;
                // Treats each value as one minute, so the end label is the start plus the value
                // count in minutes. Example: 50 values from 7:05 end at 7:55.
                Date endDate = AndUtils.getDateOffsetMinute(startDate, noOfMinutes, timeZone);

                // Values sit at x 1 to size, so labels at 0.5 and size + 0.5 bracket the first and
                // last bar.
                popUpRenderer.addXTextLabel(0.5, simpleDateFormat.format(startDate));
                popUpRenderer.addXTextLabel(popUpValues.size() + 0.5, simpleDateFormat
                        .format(endDate));
                // Blank labels go at every 15th minute below noOfMinutes − 1, e.g. 15, 30 and 45
                // for 50 values.
                for(int i = 15; i<noOfMinutes -1 ;i=i+15){
                    popUpRenderer.addXTextLabel(i,"");
                }

            }


            Float f = Collections.max(popUpValues);

            DLog.e("","popUpValues f:"+Float.toString(f));
            // The y range runs from 90% of the smallest value to the largest, e.g. min 5 and max 8
            // give 4.5 to 8. The x range runs from 0 to size + 1.
            double maxValue = f*(1f);
            f = Collections.min(popUpValues);
            double minValue = f*(0.9f);

            popUpRenderer.setRange(new double[]{0, popUpValues.size() + 1, minValue, maxValue});
        }
        else {
            // With no values, labels are cleared and a small fixed range with zero height is used.
            popUpRenderer.clearXTextLabels();
            popUpRenderer.setRange(new double[]{-0.5, 2.0, 0, 0});
        }
    }

    /**
     * Returns one colour per value, in the same order, for the bar charts to apply bar by bar.
     */
    private List<Integer> makeColorList(List<Float> values) {

        List<Integer> colorList = new ArrayList<>();
        // The threshold of 12 is in pace units. It is converted with speedFromPace when speed is
        // shown, so comparisons use the same unit as the values.
        float indicator = 12f;

        if(!isPace){
            indicator = AndUtils.speedFromPace(indicator);
        }

        DLog.e("","indicator = "+indicator+", the bool is : "+isPace+", i/2 : "+indicator/2);
        Iterator<Float> it = values.iterator();
        while (it.hasNext()) {
            Float f = it.next();

            // Each value is compared with half the threshold and then with the full threshold to
            // choose its colour.
            if(f <(indicator/2)){
                colorList.add(Color.parseColor("#02c4dd"));
            }else{
                if (f < indicator) {
                    colorList.add(Color.parseColor("#02c4dd"));
                } else {
                    colorList.add(Color.parseColor("#02c4dd"));
                }
            }
        }

        return colorList;
    }

    @Override
    protected void updatePopUpGraphView() {

        // The pop-up chart is shown only for CURRENT_DAY, after its bars are recoloured;
        // showCrackerElements then decides whether the goal layouts cover it.
        if (state == State.CURRENT_DAY) {
            customPopUpBarChart.setColors(makeColorList(popUpValues));
            popUpGraphView.repaint();
            popUpGraphLayout.setVisibility(View.VISIBLE);

            showCrackerElements(isCracker);
        } else {
            popUpGraphLayout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    protected void updateDate() {
        super.updateDate();
        // Counts the runs on the selected date. With more than one run, an extra index is added
        // for the whole-day entry used by updateTextViews and updatePopUpDataset.
        noOfCurrentDayRecords = RunManager.
                getInstance().getNoOfRunRecords(beginSelectedDate);
        if(noOfCurrentDayRecords > 1){
            noOfCurrentDayRecords++;
        }
    }

    @Override
    protected void setLastDateToOneDayDate() {
        // Sets oneDayDate to today, normalized in the app time zone, and reads that day's run
        // count without adding the extra whole-day index.
        Date currentDate = new Date();
        Date currentDateInAppTimeZone =
                AndUtils.getAppDateFromSystemDate(currentDate, timeZone);
        oneDayDate = AndUtils.
                getNormalizedDate(currentDateInAppTimeZone, timeZone);

        if (oneDayDate != null) {
            noOfCurrentDayRecords = RunManager.
                    getInstance().getNoOfRunRecords(oneDayDate);
        }
    }


    /**
     * GPS makes updateLayouts swap in the day-exercise fragment; GRAPH hides the map and shows the
     * graph layout.
     */
    private enum Mode {
        GPS,
        GRAPH
    }

    /**
     * Sets the HeartRatePaceFragment mode from the clicked button, then refreshes the buttons and
     * the layout.
     */
    private View.OnClickListener buttonOnClickHandler
            = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Button button = (Button) view;

            switch (view.getId()) {
                case R.id.gpsButton:
                    mode = Mode.GPS;
                    break;
                case R.id.speedButton:
                    // A button that is already selected turns its mode off (NONE); otherwise SPEED
                    // or PACE is chosen.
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
                case R.id.hrButton:

                    // Heart rate is turned on when the button is not selected and off when it is.
                    heartRatePaceFragment.setHeartRateOn(!button.isSelected());
                    mode = Mode.GRAPH;
                    break;
            }

            // updateButtons runs before updateLayouts, so the layout change follows the button
            // state that was just set.
            updateButtons();
            updateLayouts();
        }
    };

    private View.OnClickListener hrButtonClickListener
            = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The map is hidden first, so the map and heart-rate panels are never visible
            // together.
            mapLayout.setVisibility(View.INVISIBLE);

            // isShown is true only when this view and all its ancestors are visible, so a panel
            // under a hidden parent counts as hidden and is reopened.
            if (hrLayout.isShown()) {
                hrLayout.setVisibility(View.INVISIBLE);
            } else {
                // The data is loaded before the panel is made visible; the load depends on
                // runRecord from updatePopUpDataset.
                updateHrGraphData();
                hrLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    private View.OnClickListener mapButtonClickListener
            = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            hrLayout.setVisibility(View.INVISIBLE);

            if (mapLayout.isShown()) {
                mapLayout.setVisibility(View.INVISIBLE);
            } else {
                // Loads the coordinates of the run at currentDayIndex on beginSelectedDate, then
                // draws them once the map panel is visible.
                int runID = RunManager.getInstance().getRunID(beginSelectedDate, currentDayIndex);
                locationAry = RunManager.getInstance().getCoordinates(runID);
                DLog.e(TAG, "runID:" + runID);

                mapLayout.setVisibility(View.VISIBLE);
                drawLine();
            }
        }
    };

    private View.OnTouchListener graphTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            float eventX = event.getX();
            float eventY = event.getY();
            Point point = new Point(eventX, eventY);
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.US);

            Settings settings = Session.getInstance().settings;
            if (settings != null) {
                if (settings.timeFormat == Settings.TimeFormat.FORMAT_12) {
                    // With the 12-hour setting the indicator uses hh:mma; otherwise it uses
                    // 24-hour HH:mm.
                    formatter = new SimpleDateFormat("hh:mma", Locale.US);
                }
            }
            formatter.setTimeZone(timeZone);

            Date startTime = startTimeForIndicator;
            Calendar calendar = Calendar.getInstance();


            // The bar under the finger, or null when the touch misses every point, in which case
            // the indicator text is left unchanged.
            SeriesSelection seriesSelection = popUpGraphView.getCurrentSeriesAndPoint(point);

            if(seriesSelection!=null){
                // With no loaded start time, the start of today in the app time zone is used
                // instead.
                if (startTime == null) {
                    Date currentDate = new Date();
                    Date currentDateInAppTimeZone =
                            AndUtils.getAppDateFromSystemDate(currentDate, timeZone);
                    Date normalizedDate = AndUtils.
                            getNormalizedDate(currentDateInAppTimeZone, timeZone);
                    startTime = normalizedDate;
                }
                int xIndex = seriesSelection.getPointIndex();
                // Each bar index adds one minute. Example: index 12 with a start of 07:00 shows
                // 07:12.
                long startTimeInLong = startTime.getTime() + (xIndex * 60 * 1000);
                calendar.setTimeInMillis(startTimeInLong);
                startTime = calendar.getTime();

                indicatorTextView.setText(formatter.format(startTime));
            }


            // The indicator is added on down, follows the finger on move and is removed on up or
            // cancel. Down and move only act when a bar is hit.
            if(event.getAction()==MotionEvent.ACTION_CANCEL){

                popUpGraphContentLayout.removeView(indicator);
            }
            else if(event.getAction()==MotionEvent.ACTION_DOWN)
            {
                if (seriesSelection != null) {

                    popUpGraphContentLayout.addView(indicator);

                    // Subtracting half the indicator's width centres it horizontally on the
                    // finger.
                    float width = indicator.getWidth();
                    indicator.setX(eventX - (width/2));
                }
            }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                if (seriesSelection != null) {
                    float width = indicator.getWidth();
                    indicator.setX(eventX - (width/2));
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_UP){

                popUpGraphContentLayout.removeView(indicator);
            }

            // Returning true for every event keeps the move and up events coming to this listener.
            return true;
        }
    };


    private RadioGroup.OnCheckedChangeListener radioListener
            = new RadioGroup.OnCheckedChangeListener() {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            int selectedButtonId = group.getCheckedRadioButtonId();

            switch (selectedButtonId) {
                case R.id.pace:

                    DLog.e("","radio pace checked");
                    // update() reruns the whole update chain, so the labels, datasets, colours and
                    // text all switch to the new quantity.
                    isPace = true;
                    update();
                    break;
                case R.id.speed:

                    DLog.e("","radio speed checked");
                    isPace =false;
                    update();


                    break;
            }
        }
    };

    @Override
    protected void setupRadioButton() {
        paceRadioGroup = (RadioGroup) findViewById(R.id.radiogroup1);
        // Until this listener is attached, radio changes leave isPace at its default of true.
        paceRadioGroup.setOnCheckedChangeListener(radioListener);
    }

    @Override
    protected void setUpCrackerElements() {

        popUpGraphContentLayout = (RelativeLayout) findViewById(R.id.popUpGraphContentLayout);
        popUpYLabelView = (TextView) findViewById(R.id.popUpYLabelTextView);

        crackerElementLeftLayout = (RelativeLayout) findViewById(R.id.crackerElementLeftRetivelayout);
        crackerElementRightLayout = (RelativeLayout) findViewById(R.id.crackerElementRightRetivelayout);

        goalDistanceImage = (ImageView) findViewById(R.id.goalDistanceImage);

        exerciseTimeImage = (ImageView) findViewById(R.id.goalExerciseTimeImage);

        goalDistanceValue = (TextView) findViewById(R.id.goalDistanceValue);
        exerciseTimeValue = (TextView) findViewById(R.id.exerciseTimeValue);
        goalDistanceName = (TextView) findViewById(R.id.goalDistanceName);
        exerciseTimeName = (TextView) findViewById(R.id.exerciseTimeName);

        // The font is loaded from the assets once here and applied to all four goal text views,
        // each with the same shadow.
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/boombox2.ttf");
        goalDistanceValue.setTypeface(type);
        goalDistanceValue.setShadowLayer(3, 1, 1, Color.BLACK);

        exerciseTimeValue.setTypeface(type);
        exerciseTimeValue.setShadowLayer(3, 1, 1, Color.BLACK);

        goalDistanceName.setTypeface(type);
        goalDistanceName.setShadowLayer(3,1,1, Color.BLACK);

        exerciseTimeName.setTypeface(type);
        exerciseTimeName.setShadowLayer(3,1,1,Color.BLACK);


        // The goal layouts start hidden and appear only through showCrackerElements(true).
        crackerElementLeftLayout.setVisibility(View.INVISIBLE);
        crackerElementRightLayout.setVisibility(View.INVISIBLE);

    }

    @Override
    protected void showCrackerElements(Boolean show) {
        // With no user in the session, visibility is left exactly as it was.
        if (Session.getInstance().user != null) {
            // The goal layouts and the pop-up chart, its label and the radio group swap places, so
            // only one group is visible at a time.
            if (show) {
                popUpGraphContentLayout.setVisibility(View.INVISIBLE);
                popUpYLabelView.setVisibility(View.INVISIBLE);
                paceRadioGroup.setVisibility(View.INVISIBLE);
                crackerElementLeftLayout.setVisibility(View.VISIBLE);
                crackerElementRightLayout.setVisibility(View.VISIBLE);
            } else {
                popUpGraphContentLayout.setVisibility(View.VISIBLE);
                popUpYLabelView.setVisibility(View.VISIBLE);
                paceRadioGroup.setVisibility(View.VISIBLE);
                crackerElementLeftLayout.setVisibility(View.INVISIBLE);
                crackerElementRightLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Anchors contentLayout below the button group or below graphLayout. addRule with BELOW
     * replaces any earlier BELOW anchor, so repeated calls do not pile up.
     */
    private void moveCrackerElements(Boolean toMove) {

        if (toMove) {
            DLog.e("DLog", "on moveCrackerElements... toMove:" + toMove);
            RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
            RelativeLayout.LayoutParams contentLayoutLp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutLp.addRule(RelativeLayout.BELOW, R.id.groupButtonLayout);
            contentLayout.setLayoutParams(contentLayoutLp);


        } else {
            DLog.e("DLog", "on moveCrackerElements... toMove:"+ toMove);
            RelativeLayout contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
            RelativeLayout.LayoutParams contentLayoutLp = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentLayoutLp.addRule(RelativeLayout.BELOW, R.id.graphLayout);
            contentLayout.setLayoutParams(contentLayoutLp);
        }
    }

    @Override
    protected void setUpForMile() {
        Settings settings = Session.getInstance().settings;
        if(settings!=null){
            Settings.DistanceUnit distanceUnit = Session.getInstance().settings.distanceUnit;

            if(distanceUnit == Settings.DistanceUnit.MILE){
            }
        }
    }

    private void updateCrackerElements(int exerciseTimePercentage, int goalDistancePercentage) {

        // The text is always updated; the circle images are redrawn only when a context is
        // available.
        exerciseTimeValue.setText(exerciseTimePercentage + "%");
        goalDistanceValue.setText(goalDistancePercentage + "%");

        if (context != null) {
            // updateCircle returns the ImageView, which is stored back into the field.
            exerciseTimeImage = UIUtils.updateCircle(context, exerciseTimeImage, exerciseTimePercentage);
            goalDistanceImage = UIUtils.updateCircle(context, goalDistanceImage, goalDistancePercentage);
        }
    }

    @Override
    protected void updateHeartRateButton() {
        // Any state change closes the heart-rate panel, so it never shows data from a previous
        // selection.
        hrLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void updateMapButton()
    {
        // The map panel is closed on each update. In CURRENT_DAY, the run id and coordinate count
        // for currentDayIndex are looked up and logged.
        mapLayout.setVisibility(View.INVISIBLE);
        if (state == State.CURRENT_DAY) {

            int runID = RunManager.getInstance().getRunID(beginSelectedDate, currentDayIndex);
            int coordinatesCount = RunManager.getInstance().getCoordinatesCount(runID);
            DLog.e(TAG, "currentDayIndex:" + currentDayIndex + ", runID:"+runID+", count:"+coordinatesCount );
        }
    }

    private void updateHrGraphData()
    {
        // Reads runRecord.runId, so updatePopUpDataset must have loaded a run record before this
        // panel is opened.
        List<Integer> values = RunManager.getInstance().getHeartRateRecord(runRecord.runId);
        DLog.e(TAG, "hr values:" + values.toString()  );

        XYSeries series = new XYSeries("Heart Rate");

        // The y axis reaches at least 130, or the highest reading plus one when that is larger,
        // e.g. a peak of 152 gives 153.
        int maxY = 130;
        int gap = 20;

        if(values.size() > 0 && Collections.max(values) > maxY)
        {
            maxY = Collections.max(values) + 1;
        }


        // Samples are plotted 20 x units apart, so the fourth reading (index 3) sits at x 60.
        for (int i = 0; i < values.size(); i++) {
            series.add(i  * gap, values.get(i));
        }

        dataset.clear();
        dataset.addSeries(series);

        hrRenderer.setYAxisMax(maxY);

        // The x maximum is at least 60 and is rounded up to a multiple of 60. Examples: 2 readings
        // give 40, so the maximum stays 60; 7 give 140, rounded up to 180; 9 give exactly 180.
        int increase = 60;
        int xAxisMax = increase;
        if( values.size() * gap > increase) {

            if( values.size() * gap % increase == 0 )
            {
                xAxisMax = values.size() * gap;
            } else
            {
                xAxisMax =  (values.size() * gap / increase + 1)* increase;
            }
        }

        if( values.size() > 0 ) {

            // Five labels mark 0, the quarters and the end; integer division can drop remainders,
            // e.g. 180 gives 45, 90, 135 and 180.
            int quarter = xAxisMax / 4;
            int half = xAxisMax / 2;
            int threeQuarters = xAxisMax * 3 / 4;
            int whole = xAxisMax;

            DLog.e(TAG, "one:" + quarter + ", two:" + half + ", three:"
                    + threeQuarters + ", four:" + whole);

            hrRenderer.setXAxisMax(xAxisMax);
            hrRenderer.clearXTextLabels();
            for (int i = 0; i <= xAxisMax; i++) {
                if (i == 0 || i == quarter || i == half || i == threeQuarters || i == whole) {
                    // x is read as seconds and shown as hh:mm:ss, e.g. 135 becomes 00:02:15.
                    int hrs = (i) / 60 / 60;
                    int min = (i - hrs * 60 * 60) / 60;
                    int sec = (i - hrs * 60 * 60 - min * 60);
                    String xString = String.format("%02d:%02d:%02d", hrs, min, sec);
                    hrRenderer.addXTextLabel(i, xString);
                }
            }
        }
        lineChart.repaint();
    }

    private void drawLine() {
        // An empty coordinate list draws nothing and leaves the map and camera as they were.
        if (locationAry.size() > 0) {

            if (map == null) {
                // The map is fetched from the fragment on first use and kept for later draws.
                map = mapFragment.getMap();
            }

            if (polyline != null) {
                polyline.remove();
            }


            int width = 5;
            int color = Color.RED;

            int zoomLevel = 17;


            PolylineOptions rectOptions = new PolylineOptions();
            // A geodesic line follows the earth's curvature between points rather than a straight
            // line on the flat map.
            rectOptions.width(width).color(color).geodesic(true);

            // The (0, 0) starting value is always replaced, because the list is known to be
            // non-empty here.
            LatLng lastLatLng = new LatLng(0, 0);
            for (int i = 0; i < locationAry.size(); i++) {
                LatLng currentLatLng = locationAry.get(i);
                rectOptions.add(currentLatLng);
                lastLatLng = currentLatLng;
            }

            // Add polyline to the map
            polyline = map.addPolyline(rectOptions);

            // Move to the last location
            LatLng startLocation = new LatLng(lastLatLng.latitude, lastLatLng.longitude);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(startLocation, zoomLevel));
        }
    }

}
