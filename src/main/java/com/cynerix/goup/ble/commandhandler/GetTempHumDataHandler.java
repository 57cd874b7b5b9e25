/*
 * Reassembles temperature and humidity records. A packet ending in 00 00 00 54 starts a header
 * buffer, and one ending in 01 00 00 54 completes it as 40 bytes for TempHumManager.parseSysData.
 * The id that call returns then tags every later 54 packet passed to parseData. An all-ff packet
 * finishes the command.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.TempHumManager;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class GetTempHumDataHandler extends CommandHandler
{
    public static final String TAG = "GetTempHumDataHandler";
    /**
     * Used only to number data packets in the log; it starts at 1 and is never reset, so it keeps
     * counting across transfers on the same instance.
     */
    int packetNumber = 1;

    public GetTempHumDataHandler()
    {
        this.command = BLEService.Command.GET_TEMP_HUM_DATA;
        this.sendData = BLECommand.GET_TEMP_HUM_DATA;
    }

    public void handleData(byte[] data, String s)
    {
        if (s.matches(".*00 00 00 54 "))
        {
            tempData = new ArrayList<Byte>();

            for (int i = 0; i < 20; i++)
            {
                this.tempData.add(data[i]);
            }
        }
        else if (s.matches(".*01 00 00 54 "))
        {
            // Relies on the 00 packet having created tempData; the two 20-byte halves make the
            // 40-byte array parsed below.
            for (int i = 0; i < 20; i++)
            {
                this.tempData.add(data[i]);
            }

            byte[] bytes = ArrayUtils.toPrimitive(tempData.toArray(new Byte[tempData.size()]));
            this.tempID = TempHumManager.getInstance().parseSysData(bytes);
            DLog.e(TAG, "parseSysTempHumData");

        }
        else if (s.matches(".*54 "))
        {
            TempHumManager.getInstance().parseData(data, this.tempID);
            DLog.e(TAG, "parseTempHumData" + packetNumber++);
        }
        else if (s.matches("ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff "))
        {
            this.finished = true;
        }
    }
}
