/*
 * Waits for the single packet starting with the given prefix, passes it to
 * TempHumManager.parseRealTimeData and finishes.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.TempHumManager;

public class GetTempHumRealTimeDataHandler extends CommandHandler
{
    public static final String TAG = "GetTempHumRealTimeDataHandler";

    public GetTempHumRealTimeDataHandler()
    {
        this.command = BLEService.Command.GET_TEMP_HUM_REAL_TIME_DATA;
        this.sendData = BLECommand.GET_TEMP_HUM_REAL_TIME_DATA;
    }

    public void handleData(byte[] data, String s)
    {
        // The pattern is anchored at the start, so other packets are ignored and the command stays
        // pending.
        if (s.matches("54 48 20 53 49 4e 47 4c 45 .*"))
        {
            TempHumManager.getInstance().parseRealTimeData(data);
            this.finished = true;
        }
    }
}
