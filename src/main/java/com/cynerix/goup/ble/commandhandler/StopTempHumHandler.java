/*
 * Sends the stop command and finishes once a reply starting with the expected prefix arrives;
 * other packets leave the command pending.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.util.DLog;

public class StopTempHumHandler extends CommandHandler
{
    public static final String TAG = "StopTempHumHandler";


    public StopTempHumHandler()
    {
        this.command = BLEService.Command.STOP_TEMP_HUM;
        this.sendData = BLECommand.Stop_Temp_Hum;
    }

    public void handleData(byte[] data, String s)
    {
        // The match is case-sensitive, so both 4f bytes must stay lower-case.
        if (s.matches("54 48 53 54 4f 50 4f 4b .*"))
        {
            // Only the finished flag and a log line change; no manager state is touched.
            this.finished = true;
            DLog.e(TAG,"Stop temp and hum");
        }
    }
}
