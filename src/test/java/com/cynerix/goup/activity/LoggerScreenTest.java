/*
 * Drives the test activity and SetSettings through Robolectric while a TempHumLoggerStandIn object
 * answers the app's logger commands. Each test then checks the views, the alerts, the stored
 * records and settings, and what the logger object received. setUp and tearDown reset the
 * TempHumManager singleton and clear the database, so record numbering and stored settings start
 * fresh in every test. connectAndSync is the common first step: it fills the logger with two
 * files, connects through the device list and lets the sync finish. Every click is followed by
 * idling the main looper, so posted callbacks, dialogs and view updates have run before anything
 * is asserted.
 */
package com.cynerix.goup.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.TempHumManager;
import com.cynerix.goup.stub.TempHumLoggerStandIn;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.smarttemperature.R;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/**
 * The logger's main screen and its settings screen, driven as a user would, with the logger
 * stand-in answering.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerScreenTest
{
    /**
     * Holds the files the screen syncs, and the settings array and request list the tests read to
     * see what was sent.
     */
    private TempHumLoggerStandIn logger;
    private ActivityController<test> controller;
    private test screen;

    @Before
    public void setUp()
    {
        shadowOf(getMainLooper()).idle(); // the application binds BLEService
        // as in a new process: TempHumManager keeps the first application, with its preferences
        ReflectionHelpers.setStaticField(TempHumManager.class, "instance", null);
        // This must come after the reset above, so that getInstance builds a new manager, which is
        // then given this test's application.
        TempHumManager.getInstance().setUp(RuntimeEnvironment.getApplication());
        // With no records left from earlier tests, the two synced files show as record 2, the
        // number the first test expects.
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        // The static unit outlives each test; the settings test leaves it at 1, the Kelvin choice,
        // while the other tests expect 0, shown as °C.
        test.unit = 0;
    }

    @After
    public void tearDown()
    {
        // leaves no records or device preferences to the tests that run next in this process
        GoUpDB.getInstance(RuntimeEnvironment.getApplication()).clearDatabase();
        ReflectionHelpers.setStaticField(TempHumManager.class, "instance", null);
    }

    /**
     * Builds a March 2024 date on the given day and hour, with zero minutes and seconds, in
     * Session's app time zone.
     */
    private static Date march(int day, int hour)
    {
        return AndUtils.getDateByInt(2024, 3, day, hour, 0, 0, Session.getInstance().appTimeZone);
    }

    /**
     * Starts the screen with a logger holding two files (March 15 and 16, the newest with three
     * samples an hour apart), presses Connect, picks the logger and lets the sync run.
     */
    private void connectAndSync()
    {
        logger = new TempHumLoggerStandIn();
        // Start time, sample step in seconds, then temperature and humidity pairs in tenths: two
        // samples 60 s apart, so this record ends at 09:01:00.
        logger.files.add(new TempHumLoggerStandIn.File(march(15, 9), 60, 251, 600, 253, 605));
        // Three samples an hour apart, so this record runs from 08:00 to 10:00, the start plus (3
        // - 1) × 3600 s.
        logger.files.add(new TempHumLoggerStandIn.File(march(16, 8), 3600, 198, 550, -35, 562, 301, 701));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the records load within the sync
        // setup() takes the activity through create, start and resume, so its views exist before
        // Connect is clicked.
        controller = Robolectric.buildActivity(test.class).setup();
        screen = controller.get();
        click(screen, R.id.connect);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3)); // the device list shows after 3 s
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Idling until the looper is empty lets the connection and the whole sync finish before
        // the test goes on.
        shadowOf(getMainLooper()).idle();
    }

    private static void click(Activity activity, int id)
    {
        // Idling after the click runs whatever the click posted, so the caller can read the views
        // or the latest dialog straight away.
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Answers Yes to the confirmation on screen. */
    private static void confirm()
    {
        // Only the dialog shown last is pressed, so this must directly follow the click that
        // opened the confirmation.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static String alert()
    {
        // Reads the message of the dialog shown last, so it belongs right after the step that
        // should have shown the expected alert.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void connectAndSyncShowTheNewestRecord()
    {
        // saves that take a while: the records are read once the queued saves are done
        ReflectionHelpers.setField(TempHumManager.getInstance(), "saver",
                new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>())
                {
                    @Override
                    protected void beforeExecute(Thread thread, Runnable save)
                    {
                        // One thread and an unbounded queue run the saves one at a time in queue
                        // order, each starting 200 ms late, so the two files are stored about 400
                        // ms after the sync queues them.
                        LockSupport.parkNanos(TimeUnit.MILLISECONDS.toNanos(200));
                    }
                });
        connectAndSync();
        // Every field below describes record 2, the newer of the two files, as the screen shows it
        // once the sync has ended.
        assertEquals("Connected", text(screen, R.id.connection_text));
        assertEquals(TempHumLoggerStandIn.NAME, text(screen, R.id.tag_text));
        assertEquals("12", text(screen, R.id.version_text));
        assertEquals("80 %", text(screen, R.id.battert_level_text));
        assertEquals("2", text(screen, R.id.record_number_text));
        assertEquals("2024-03-16 08:00:00 GMT+00:00", text(screen, R.id.start_time_text));
        assertEquals("2024-03-16 10:00:00 GMT+00:00", text(screen, R.id.end_time_text));
        assertEquals("°C", text(screen, com.cynerix.newco.core.R.id.unit));
        assertEquals("Stopped", text(screen, R.id.status_text));
        // Left shows because an older record exists; right is gone because record 2 is the newest.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.left).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.right).getVisibility());
    }

    @Test
    public void leftAndRightBrowseTheRecords()
    {
        connectAndSync();
        click(screen, R.id.left);
        assertEquals("1", text(screen, R.id.record_number_text));
        assertEquals("2024-03-15 09:00:00 GMT+00:00", text(screen, R.id.start_time_text));
        // 09:00 plus (2 - 1) × 60 s gives the 09:01:00 end.
        assertEquals("2024-03-15 09:01:00 GMT+00:00", text(screen, R.id.end_time_text));
        // At the oldest record, left hides and right appears; right then returns to record 2.
        assertEquals(View.GONE, screen.findViewById(R.id.left).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.right).getVisibility());

        click(screen, R.id.right);
        assertEquals("2", text(screen, R.id.record_number_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.left).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.right).getVisibility());
    }

    @Test
    public void theListShowsALinePerSampleAndBackClosesIt()
    {
        connectAndSync();
        // The list hides the base layout and shows one line per sample of the current record.
        click(screen, R.id.list);
        assertEquals(View.GONE, screen.findViewById(R.id.baseLayout).getVisibility());
        // Values are the stored tenths cut toward zero: 198 gives 19, -35 gives -3, 301 gives 30,
        // and 550 gives 55.
        assertEquals(" time: Mar 16 08:00:00, temperature: 19, humidity: 55\n"
                + " time: Mar 16 09:00:00, temperature: -3, humidity: 56\n"
                + " time: Mar 16 10:00:00, temperature: 30, humidity: 70\n", text(screen, R.id.listData));

        // Back must close the list and show the base layout again, leaving no fragment under the
        // tag "TAG".
        screen.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.baseLayout).getVisibility());
        assertNull(screen.getFragmentManager().findFragmentByTag("TAG"));
    }

    @Test
    public void startAndStopChangeTheLoggerAndTheStatus()
    {
        connectAndSync();
        click(screen, R.id.start);
        assertEquals("Started", text(screen, R.id.status_text));
        // Both the logger's settings[11] and the stored settings status turn to 1, so the command
        // reached the logger and its result was kept.
        assertEquals(1, logger.settings[11]);
        assertEquals(1, TempHumManager.getInstance().getSettings().status);

        click(screen, R.id.stop);
        assertEquals("Stopped", text(screen, R.id.status_text));
        assertEquals(0, logger.settings[11]);
        assertEquals(0, TempHumManager.getInstance().getSettings().status);
    }

    @Test
    public void everyDeleteAlertsAndTheNextFileIsSyncedAndRealTimeStillShowsAReading()
    {
        connectAndSync();
        // The second pass deletes from an already empty logger and must still alert success.
        for (int i = 0; i < 2; i++)
        {
            click(screen, R.id.delete);
            confirm();
            assertTrue(logger.files.isEmpty());
            assertEquals("Data was cleared successfully.", alert());
        }

        // a file recorded after the delete is fetched by the next Sync and shown
        logger.files.add(new TempHumLoggerStandIn.File(march(17, 7), 60, 220, 500));
        // Delete empties only the logger; the two stored records remain, so the new file is stored
        // as record 3.
        click(screen, R.id.sync);
        assertEquals("3", text(screen, R.id.record_number_text));
        assertEquals("2024-03-17 07:00:00 GMT+00:00", text(screen, R.id.start_time_text));

        // the delete reply clears the screen's listener; Real time routes the reply back to it
        click(screen, R.id.real_time);
        // The reading appears at once and the panel shows; after 3 s the panel turns INVISIBLE,
        // not GONE.
        assertEquals("Temp: 21°C   RH: 48%", text(screen, R.id.real_time_data_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.real_time_layout).getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.real_time_layout).getVisibility());
    }

    @Test
    public void aClosedScreenIsNeitherPolledNorCalledBack()
    {
        connectAndSync();
        // With the screen destroyed, data is requested and the logger disconnected directly
        // through DeviceManager; the views keeping their last text shows that neither reply
        // reached the screen.
        controller.pause().stop().destroy();
        DeviceManager.getInstance().getTempHumRealTimeData();
        shadowOf(getMainLooper()).idle();
        assertEquals("", text(screen, R.id.real_time_data_text));
        DeviceManager.getInstance().disconnectCurrentDevice();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Connected", text(screen, R.id.connection_text));
    }

    @Test
    public void disconnectUnlinksAndDisconnectsTheLogger()
    {
        connectAndSync();
        click(screen, R.id.disconnect);
        confirm();
        assertEquals("The device was unlinked from the account.", alert());
        // Both the connection and Session's device info are dropped, and the screen clears the
        // logger's name.
        assertFalse(DeviceManager.getInstance().isConnected());
        assertNull(Session.getInstance().deviceInfo);
        assertEquals("Disconnected", text(screen, R.id.connection_text));
        assertEquals("", text(screen, R.id.tag_text));
    }

    @Test
    public void clearEmptiesTheStoredRecordsAndTheScreen()
    {
        connectAndSync();
        // Unlike delete, which empties the logger, clear removes the stored records; the screen
        // then shows no record and hides left.
        click(screen, R.id.clear);
        confirm();
        assertEquals("Data was cleared successfully.", alert());
        assertTrue(TempHumManager.getInstance().getTempHumRecord().isEmpty());
        assertEquals("", text(screen, R.id.record_number_text));
        assertEquals("", text(screen, R.id.start_time_text));
        assertEquals(View.GONE, screen.findViewById(R.id.left).getVisibility());
    }

    @Test
    public void settingsAreStoredAndSentAndTheUnitIsKept()
    {
        connectAndSync();
        click(screen, R.id.set_settings);
        // Built from the intent the screen started, so SetSettings gets the same extras it would
        // get in the app.
        SetSettings settings = Robolectric.buildActivity(SetSettings.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The form opens with the interval and time zone the sync read, and with the unit in
        // words.
        assertEquals("60", text(settings, R.id.interval));
        assertEquals("GMT+00:00", text(settings, R.id.timezone));
        assertEquals("Celsius", text(settings, com.cynerix.newco.core.R.id.unit));

        // an empty interval is refused and nothing is sent
        int requests = logger.requests.size();
        // The request count taken just before this Sync shows whether anything was sent.
        settings.intervalEditText.setText("");
        click(settings, R.id.sync);
        assertEquals("Invalid time interval.", alert());
        assertEquals(requests, logger.requests.size());

        settings.intervalEditText.setText("90");
        View unit = settings.findViewById(com.cynerix.newco.core.R.id.unit);
        // The unit picker opens on a touch-down; item 1 of its list is Kelvin, as the checks below
        // show.
        unit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(getMainLooper()).idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(settings, R.id.sync);
        assertEquals("Synchronize settings successfully.", alert());
        // sent: 90 s in the logger's own zone (code 52, the GMT+00:00 shown)
        assertEquals(30, logger.settings[8]);
        assertEquals(1, logger.settings[9]);
        assertEquals(52, logger.settings[7]);
        assertEquals(90, TempHumManager.getInstance().getSettings().interval);
        // The preference holds "Kelvin " with its trailing space, and the static unit becomes 1.
        assertEquals("Kelvin ", settings.getSharedPreferences("temphum", Context.MODE_PRIVATE).getString("unit", null));
        assertEquals(1, test.unit);

        // the open screen draws the next record in Kelvin, on the Kelvin axis
        click(screen, R.id.sync);
        // A Sync on the still open screen redraws the record with the Kelvin label and a Y range
        // of 253 to 353.
        assertEquals("°K", text(screen, com.cynerix.newco.core.R.id.unit));
        XYMultipleSeriesRenderer renderer = ReflectionHelpers.getField(screen, "renderer");
        assertEquals(253, renderer.getYAxisMin(0), 0);
        assertEquals(353, renderer.getYAxisMax(0), 0);

        // a new start takes the unit from the saved preference; a Sync without a pick keeps it
        test.unit = 0;
        // Building a new screen reads the saved preference back into unit, turning the 0 just set
        // into 1.
        Robolectric.buildActivity(test.class).setup();
        assertEquals(1, test.unit);
        // A SetSettings Sync with no unit picked must leave the preference as it was.
        click(Robolectric.buildActivity(SetSettings.class).setup().get(), R.id.sync);
        assertEquals(1, test.unit);
    }
}
