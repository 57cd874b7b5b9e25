/*
 * Feeds the logger's command handlers raw reply packets written as hex pairs. It checks what each
 * handler leaves in TempHumManager or TempHumSettings, and on which packet its finished flag turns
 * true. In the first test the file-count handler runs before the data handler, because the stored
 * record takes its times from the file list the count reply gave. setUp gives DeviceManager a
 * fresh DeviceInfo each time; one test switches to another address, and its record list then
 * starts empty.
 */
package com.cynerix.goup.ble.commandhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.TempHumManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.TempHumRecord;
import com.cynerix.goup.model.TempHumSettings;
import com.cynerix.goup.util.AndUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TempHumHandlersTest
{
    /**
     * Twenty 0xff bytes; the file-count and data handlers report finished on this packet.
     */
    private static final String END = "ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff";
    /**
     * Built in Session's app time zone, the zone in which the handlers turn packet times into
     * dates.
     */
    private final Date MARCH_15 = AndUtils.getDateByInt(2024, 3, 15, 9, 10, 30, Session.getInstance().appTimeZone);

    @Before
    public void setUp()
    {
        DeviceManager.getInstance().deviceInfo = new DeviceInfo("12:34:56:78:9A:BC", "Handlers test", null, 0, new Date(), "", "");
    }

    /** Hands the handler a packet given as hex pairs, with the text BLEService makes of it. */
    private static boolean feed(CommandHandler handler, String hex)
    {
        // Pairs must be split by single spaces; each is read in base 16 and cast to byte, so
        // values from 80 to ff become negative.
        String[] pairs = hex.split(" ");
        byte[] data = new byte[pairs.length];
        for (int i = 0; i < pairs.length; i++)
        {
            data[i] = (byte) Integer.parseInt(pairs[i], 16);
        }
        // Returns the finished flag as it stands after this one packet.
        handler.handleData(data, AndUtils.stringFromBytes(data));
        return handler.finished;
    }

    @Test
    public void fileCountTimesHeadersAndDataMakeOneRecord() throws Exception
    {
        GetTempHumFileNumberHandler files = new GetTempHumFileNumberHandler();
        feed(files, "54 48 20 54 4f 54 41 4c 02 00 00 00 00 00 00 00 00 00 00 00");
        // file 0: 2024-03-15 09:10:30 to 09:13:30
        assertFalse(feed(files, "54 48 20 00 1e 0a 09 0f 03 18 00 1e 0d 09 0f 03 18 00 00 00"));
        // The file list ends only on END, and the count reply gave two files.
        assertTrue(feed(files, END));
        assertEquals(2, TempHumManager.getInstance().getFileNum());

        GetTempHumDataHandler data = new GetTempHumDataHandler();
        feed(data, "1e 0a 09 0f 03 18 3c 1e 0d 09 0f 03 18 3c 00 00 00 00 00 54");
        feed(data, "3c 00 00 04 00 00 00 00 00 00 00 00 00 00 00 00 01 00 00 54");
        feed(data, "fb 00 58 02 06 ff 5a 02 00 00 00 00 0a 00 e8 03 02 00 00 54");
        assertTrue(feed(data, END));

        List<TempHumRecord> records = TempHumManager.getInstance().getTempHumRecord();
        // Polls at most 50 times, 100 ms apart, so the test waits up to about 5 s for the stored
        // record.
        for (int i = 0; i < 50 && records.isEmpty(); i++)
        {
            Thread.sleep(100); // the record is stored by a thread
            records = TempHumManager.getInstance().getTempHumRecord();
        }
        TempHumRecord record = records.get(0);
        // The four samples come in file order; -250 shows that temperatures are read as signed
        // values.
        assertEquals(Arrays.asList(251, -250, 0, 10), record.temp);
        assertEquals(Arrays.asList(600, 602, 0, 1000), record.hum);
        assertEquals(MARCH_15, record.start);
        assertEquals(60, record.interval);
        assertEquals(4, record.sampleSize);
        // file 0 is stored whole with the times the file count gave, so a sync goes on from file 1
        assertEquals(1, TempHumManager.getInstance().getFileNumberToSync());
    }

    @Test
    public void aFileIsStoredOnceAllItsSamplesHaveCome()
    {
        // a logger of its own, with 8 samples in a file, 4 to a packet
        DeviceManager.getInstance().deviceInfo = new DeviceInfo("12:34:56:78:9A:BD", "Eight samples", null, 0, new Date(), "", "");
        // The data handler runs without a file-count reply first; its record still takes its times
        // from the data packets.
        GetTempHumDataHandler data = new GetTempHumDataHandler();
        feed(data, "1e 0a 09 14 03 18 3c 1e 11 09 14 03 18 3c 00 00 00 00 00 54");
        feed(data, "3c 00 00 08 00 00 00 00 00 00 00 00 00 00 00 00 01 00 00 54");
        feed(data, "fa 00 58 02 fa 00 58 02 fa 00 58 02 fa 00 58 02 02 00 00 54");
        // Four of the eight samples have come, so nothing is stored yet.
        assertTrue(TempHumManager.getInstance().getTempHumRecord().isEmpty());
        feed(data, "fb 00 59 02 fb 00 59 02 fb 00 59 02 fb 00 59 02 03 00 00 54");
        // The second data packet completes the file, which is then stored once with all eight
        // samples in order.
        assertEquals(Arrays.asList(250, 250, 250, 250, 251, 251, 251, 251),
                TempHumManager.getInstance().getTempHumRecord().get(0).temp);
    }

    @Test
    public void settingsReplyFillsTheSettingsAndIsStoredWithItsDate()
    {
        GetTempHumSettingsHandler handler = new GetTempHumSettingsHandler();
        // The two packets differ only in their last byte, and only the second ends the handler.
        assertFalse(feed(handler, "18 03 0f 09 0a 1e 01 3c 1e 01 00 01 00 00 00 00 00 00 ee ef"));
        assertTrue(feed(handler, "18 03 0f 09 0a 1e 01 3c 1e 01 00 01 00 00 00 00 00 00 ee ee"));
        TempHumSettings settings = TempHumSettings.getInstance();
        assertEquals(MARCH_15, settings.date);
        assertEquals(TempHumSettings.TimeFormat.FORMAT_24, settings.timeFormat);
        assertEquals(60, settings.timezone);
        assertEquals(90, settings.interval);
        assertEquals(1, settings.status);

        // addSettings stores the current TempHumSettings, and getSettings reads back the same
        // date.
        TempHumManager.getInstance().addSettings();
        assertEquals(MARCH_15, TempHumManager.getInstance().getSettings().date);
    }

    @Test
    public void realTimeReplyGivesSignedTemperatureAndHumidity()
    {
        GetTempHumRealTimeDataHandler handler = new GetTempHumRealTimeDataHandler();
        // The packet the file-count test opens with does not finish the real-time handler; the
        // next packet does, and it sets the reading.
        assertFalse(feed(handler, "54 48 20 54 4f 54 41 4c 02 00 00 00 00 00 00 00 00 00 00 00"));
        assertTrue(feed(handler, "54 48 20 53 49 4e 47 4c 45 06 ff 8a 02 00 00 00 00 00 00 00"));
        assertEquals(-250, TempHumManager.getInstance().getRealTimeData().realTimeTemp);
        assertEquals(650, TempHumManager.getInstance().getRealTimeData().realTimeHum);
    }

    @Test
    public void startStopAndDeleteEndOnTheirOwnReplies()
    {
        String started = "54 48 53 54 41 52 54 4f 4b 00 00 00 00 00 00 00 00 00 00 00";
        String stopped = "54 48 53 54 4f 50 4f 4b 00 00 00 00 00 00 00 00 00 00 00 00";
        String deleted = "54 48 44 45 4c 45 54 45 00 00 00 00 00 00 00 00 00 ff ff fd";
        StartTempHumHandler start = new StartTempHumHandler();
        // Each handler carries its own command and finishes only on its own reply, ignoring the
        // others' replies.
        assertEquals(BLEService.Command.START_TEMP_HUM, start.command);
        assertFalse(feed(start, stopped));
        assertTrue(feed(start, started));
        StopTempHumHandler stop = new StopTempHumHandler();
        assertFalse(feed(stop, started));
        assertTrue(feed(stop, stopped));
        DeleteTempHumDataHandler delete = new DeleteTempHumDataHandler();
        assertFalse(feed(delete, started));
        assertTrue(feed(delete, deleted));
    }
}
