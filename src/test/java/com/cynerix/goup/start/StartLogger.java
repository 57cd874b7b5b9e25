/*
 * Drives one screenshot run. It fills TempHumLoggerStandIn with generated samples and steps the
 * test activity through its connect dialog. It then polls the main looper until the background
 * load finishes, and only then hands the activity to StartWatch.write.
 */
package com.cynerix.goup.start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cynerix.goup.activity.test;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.stub.TempHumLoggerStandIn;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.smarttemperature.R;

import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Starts the logger app (activity test) under Robolectric with the logger stand-in advertising two
 * files of samples, connects and syncs as a user would, and writes the screen to target/logger.png.
 * Run: mvn -q test -Dtest=StartLogger -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
public class StartLogger
{
    /**
     * This is the number of samples per file: 25 half-hour steps span 06:00 to 18:00.
     */
    private static final int SAMPLES = 25;

    @Test
    public void start() throws Exception
    {
        shadowOf(getMainLooper()).idle(); // the application binds BLEService
        TempHumLoggerStandIn logger = new TempHumLoggerStandIn();
        logger.files.add(samples(14));
        logger.files.add(samples(15));

        test screen = Robolectric.buildActivity(test.class).setup().get();
        screen.findViewById(R.id.connect).performClick(); // Connect
        // Three seconds of looper time let the scan fill the list before its first item is
        // clicked.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the device list shows
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // pick the logger
        // the sync runs, then the records are loaded off the main thread; it is done when the chart
        // shows the newest record whole
        TextView record = (TextView) screen.findViewById(R.id.record_number_text);
        // The series is read by reflection, so renaming the activity's temperatureSeries field
        // breaks this run.
        XYSeries temperature = ReflectionHelpers.getField(screen, "temperatureSeries");
        // The loop runs at most 500 rounds of idling plus a 10 ms sleep, about five seconds, which
        // gives the loading thread time to post back. The screen is written even if the wait runs
        // out.
        for (int i = 0; i < 500 && !(record.getText().toString().equals("2") && temperature.getItemCount() == SAMPLES); i++)
        {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }

        StartWatch.write(screen, "logger");
    }

    /**
     * A day of samples from 06:00, every 30 minutes: the temperature rises to its peak in the
     * afternoon while the humidity falls.
     */
    private static TempHumLoggerStandIn.File samples(int day)
    {
        int[] values = new int[2 * SAMPLES];
        for (int i = 0; i < SAMPLES; i++)
        {
            // The half sine is 0 at the first and last samples and 1 at i = 12, which is midday.
            double wave = Math.sin(Math.PI * i / (SAMPLES - 1));
            // Values alternate temperature and humidity. For day 14 the temperature rises from 174
            // to 284 and falls back, while the humidity falls from 720 to 420.
            values[2 * i] = (int) (160 + 110 * wave) + day;
            values[2 * i + 1] = (int) (720 - 300 * wave);
        }
        // Each file starts at 06:00 on that March 2024 day in the session's zone, with 1800
        // seconds between samples.
        return new TempHumLoggerStandIn.File(AndUtils.getDateByInt(2024, 3, day, 6, 0, 0,
                Session.getInstance().appTimeZone), 1800, values);
    }
}
