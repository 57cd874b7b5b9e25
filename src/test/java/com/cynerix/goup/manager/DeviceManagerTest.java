package com.cynerix.goup.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.model.TempHumRecord;
import com.cynerix.goup.model.TempHumSettings;
import com.cynerix.goup.stub.TempHumLoggerStandIn;
import com.cynerix.goup.util.AndUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest
{
    /**
     * The singleton keeps its connection and listener from one test to the next.
     */
    private final DeviceManager manager = DeviceManager.getInstance();
    private final List<String> events = new ArrayList<String>();

    /** Connects and links the first device found, then runs the logger's sync as its main screen does. */
    private final DeviceManagerListener listener = new DeviceManagerListener()
    {
        public void onDeviceDiscover(boolean success, BluetoothDevice device)
        {
            events.add("discover " + success);
            // Only a successful discovery connects; a failed one is just logged.
            if (success)
                manager.connectDevice(device);
        }

        public void onDeviceConnect(boolean success, BluetoothDevice device)
        {
            events.add("connect " + success);
        }

        public void onServiceDiscover(boolean success)
        {
            events.add("services " + success);
            manager.makeDataLink();
        }

        public void onDeviceLink(boolean success, BluetoothDevice device)
        {
            events.add("link " + success);
        }

        public void onDeviceTimeout()
        {
            events.add("timeout");
        }

        public void onSettingsSync(boolean success)
        {
            events.add("settings " + success);
            // Asks for the file count, which starts the download reported through
            // onProgressDataGot and then onDataSync.
            manager.getTempHumFileNum();
        }

        public void onProgressDataGot(int fileIndex, int fileNumber)
        {
            events.add(fileIndex + "/" + fileNumber);
        }

        public void onDataSync(boolean success)
        {
            events.add("data " + success);
            manager.getBatteryLevel();
        }

        public void onBatteryLevelUpdate(int level)
        {
            events.add("battery " + level);
        }

        public void onRealTimeDataGot(boolean success)
        {
            events.add("real time " + success);
        }

        public void onDataDelete(boolean success)
        {
            events.add("delete " + success);
        }

        public void onDeviceDisconnected()
        {
            events.add("disconnected");
        }
    };

    private void link(TempHumLoggerStandIn logger)
    {
        shadowOf(Looper.getMainLooper()).idle(); // the application binds BLEService
        manager.setListener(listener);
        manager.syncSettings(); // no device yet: nothing happens
        manager.discoverAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logger.requests.size()); // the link alone
    }

    private static Date day(int day)
    {
        // Nine o'clock on the given day in Session's appTimeZone.
        return AndUtils.getDateByInt(2024, 3, day, 9, 0, 0, Session.getInstance().appTimeZone);
    }

    @Test
    public void syncReadsSettingsFilesAndBatteryIntoTempHumManager() throws Exception
    {
        TempHumLoggerStandIn logger = new TempHumLoggerStandIn();
        // The arguments after the interval alternate temperature and humidity: temperatures 251 to
        // 254 and humidities 600 to 603.
        logger.files.add(new TempHumLoggerStandIn.File(day(15), 60, 251, 600, 252, 601, 253, 602, 254, 603));
        // A second file for day 16, at interval 30 and with negative temperatures.
        logger.files.add(new TempHumLoggerStandIn.File(day(16), 30, -15, 400, -16, 401, -17, 402, -18, 403));
        link(logger);
        manager.syncSettings();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("discover true", "connect true", "services true", "link true", "settings true",
                "1/2", "2/2", "data true", "battery 80"), events);
        // The manager holds the same object as Session, not an equal one.
        assertSame(manager.deviceInfo, Session.getInstance().deviceInfo);
        assertEquals(TempHumLoggerStandIn.NAME, manager.deviceInfo.name);
        assertEquals(12, manager.deviceInfo.version);
        assertEquals(60, TempHumManager.getInstance().getSettings().interval);

        List<TempHumRecord> records = TempHumManager.getInstance().getTempHumRecord();
        // Polls up to 50 times at 100 ms, about five seconds, until both records appear. Day 15's
        // file comes first and day 16's second.
        for (int i = 0; i < 50 && records.size() < 2; i++)
        {
            Thread.sleep(100); // each record is stored by a thread
            records = TempHumManager.getInstance().getTempHumRecord();
        }
        assertEquals(Arrays.asList(251, 252, 253, 254), records.get(0).temp);
        assertEquals(Arrays.asList(400, 401, 402, 403), records.get(1).hum);
        assertEquals(day(16), records.get(1).start);
        assertEquals(30, records.get(1).interval);

        // a later sync asks for no file already stored
        events.clear();
        manager.getTempHumFileNum();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the data end and the battery level follow, with no progress events.
        assertEquals(Arrays.asList("data true", "battery 80"), events);
    }

    @Test
    public void commandsChangeTheLoggerAndTheStoredStatus()
    {
        TempHumLoggerStandIn logger = new TempHumLoggerStandIn();
        logger.files.add(new TempHumLoggerStandIn.File(day(15), 60, 251, 600));
        link(logger);
        // Set in TempHumSettings before setSettings(4) writes it to the logger.
        TempHumSettings.getInstance().interval = 150;
        manager.setSettings(4);
        manager.startTempHum();
        manager.getTempHumRealTimeData();
        manager.deleteTempHumData();
        // One idle runs all four queued commands in the order they were queued.
        shadowOf(Looper.getMainLooper()).idle();

        // The interval of 150 reaches the logger's settings bytes 8 to 10 as 30, 2 and 0.
        assertEquals(Arrays.asList(30, 2, 0), Arrays.asList((int) logger.settings[8], (int) logger.settings[9], (int) logger.settings[10]));
        int settingsWrites = 0;
        for (byte[] request : logger.requests)
            settingsWrites += Arrays.equals(Arrays.copyOfRange(request, 12, 20), Arrays.copyOfRange(BLECommand.Set_Temp_Hum_Settings, 12, 20)) ? 1 : 0;
        assertEquals(1, settingsWrites); // the acknowledgement ends the exchange
        // After startTempHum, the logger's byte 11 and the stored status both read 1.
        assertEquals(1, logger.settings[11]);
        assertEquals(1, TempHumManager.getInstance().getSettings().status);
        assertEquals(215, TempHumManager.getInstance().getRealTimeData().realTimeTemp);
        assertTrue(logger.files.isEmpty());
        // The first four events are the link steps, so the events after them are the real-time
        // read and the delete.
        assertEquals(Arrays.asList("real time true", "delete true"), events.subList(4, events.size()));
    }

    @Test
    public void anUnansweredRequestTimesOutAndTheNextOneGoesThrough()
    {
        TempHumLoggerStandIn logger = new TempHumLoggerStandIn()
        {
            protected List<byte[]> answer(byte[] request)
            {
                return is(request, BLECommand.Make_Data_Link) ? new ArrayList<byte[]>() : super.answer(request);
            }
        };
        link(logger);
        manager.getBatteryLevel();
        // Eleven seconds of looper time let the link request time out; the queued battery request
        // is then sent and answered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // There is no "link" event: the timeout takes its place.
        assertEquals(Arrays.asList("discover true", "connect true", "services true", "timeout", "battery 80"), events);

        manager.disconnectCurrentDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isConnected());
        // Index 5 comes after the five events above.
        assertEquals("disconnected", events.get(5));
    }
}
