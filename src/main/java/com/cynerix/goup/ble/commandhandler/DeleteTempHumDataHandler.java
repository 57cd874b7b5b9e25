package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.util.DLog;

/**
 * Handles the reply to the delete temperature and humidity data command; one matching packet ends
 * it.
 */
public class DeleteTempHumDataHandler extends CommandHandler
{
    public static final String TAG = "DeleteTempHumDataHandler";

    public DeleteTempHumDataHandler()
    {
        this.command = BLEService.Command.DELETE_TEMP_HUM_DATA;
        this.sendData = BLECommand.Delete_Temp_Hum_Data;
    }

    public void handleData(byte[] data, String s)
    {
        // String.matches is case-sensitive, so this needs lower-case hex, and at least one byte
        // before the final three.
        if (s.matches(".* ff ff fd "))
        {
            this.finished = true;
            DLog.e(TAG,"delete data");
        }
    }
}
