/*
 * Sends the temperature and humidity settings. On a reply ending in 00 ff it calls
 * DeviceManager.setSettings(4) and finishes; other replies are ignored.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.DeviceManager;

public class SetSettingsHandler extends CommandHandler
{
    public static final String TAG = "SetSettingsHandler";

    public SetSettingsHandler()
    {
        this.command = BLEService.Command.SET_SETTINGS;
        this.sendData = BLECommand.Set_Temp_Hum_Settings;
    }

    public void handleData(byte[] data, String s)
    {
        if (s.matches(".*00 ff "))
        {
            DeviceManager.getInstance().setSettings(4);
            this.finished = true;
        }
    }
}
