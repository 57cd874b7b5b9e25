package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.util.DLog;

/**
 * Ends when the start reply arrives with this prefix.
 */
public class StartTempHumHandler extends CommandHandler
{
    public static final String TAG = "StartTempHumHandler";


    public StartTempHumHandler()
    {
        this.command = BLEService.Command.START_TEMP_HUM;
        this.sendData = BLECommand.Start_Temp_Hum;
    }

    public void handleData(byte[] data, String s)
    {
        // The match is case-sensitive, so 4f must stay lower-case as the packet text is written.
        if (s.matches("54 48 53 54 41 52 54 4f 4b .*"))
        {
            this.finished = true;
            DLog.e(TAG,"start temp and hum");
        }
    }
}
