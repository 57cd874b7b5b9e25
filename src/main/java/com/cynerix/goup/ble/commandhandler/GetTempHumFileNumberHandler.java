/*
 * Handles the file-count reply. A packet starting with the longer prefix goes to parseFileNum, and
 * one starting with only the three-byte prefix goes to parseStartTime. Any other packet finishes
 * the command.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.TempHumManager;

public class GetTempHumFileNumberHandler extends CommandHandler
{
    public static final String TAG = "GetTempHumFileNumberHandler";

    public GetTempHumFileNumberHandler()
    {
        this.command = BLEService.Command.GET_TEMP_HUM_FILE_NUM;
        this.sendData = BLECommand.GET_TEMP_HUM_FILE_NUM;
    }

    public void handleData(byte[] data, String s)
    {
        // The longer prefix must be tested first because it also starts with the shorter one.
        if (s.matches("54 48 20 54 4f 54 41 4c .*"))
        {
            TempHumManager.getInstance().parseFileNum(data);
        }
        else if (s.matches("54 48 20 .*"))
        {
            TempHumManager.getInstance().parseStartTime(data);
        }
        else
        {
            this.finished = true;
        }
    }
}
