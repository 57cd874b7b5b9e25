/*
 * Answers the get-settings command by waiting for one packet whose text ends in 00 00 ee ee. It
 * converts that packet to a byte array, passes it to TempHumManager.parseSettingsData and then
 * finishes.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.TempHumManager;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;

import org.apache.commons.lang3.ArrayUtils;

public class GetTempHumSettingsHandler extends CommandHandler
{
    public static final String TAG = "GetTempHumSettingsHandler";

    public GetTempHumSettingsHandler()
    {
        this.command = BLEService.Command.GET_SETTINGS;
        this.sendData = BLECommand.Get_Setting_Write;
    }

    public void handleData(byte[] data, String s)
    {
        DLog.e(TAG, "GetTempHumSettingsHandler,handle data");

        if (s.matches(".*00 00 ee ee "))
        {
            // A fresh list for each matching reply discards anything buffered before, so the whole
            // settings block is taken from this one packet; other packets are ignored without
            // finishing.
            this.tempData = new ArrayList<Byte>();
            this.tempData = AndUtils.appendBytes(tempData, data);
            byte[] bytes = ArrayUtils.toPrimitive(tempData.toArray(new Byte[tempData.size()]));
            TempHumManager.getInstance().parseSettingsData(bytes);
            DLog.e(TAG, "parse settings data");
            this.finished = true;
        }
    }
}
