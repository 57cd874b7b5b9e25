/*
 * Routes all-day activity packets by their trailing text. A packet ending in 00 fa is parsed by
 * ActivityManager into a record id kept in tempID. One ending in 01 fa is copied into a fresh
 * tempData buffer. Other fa packets are detail data parsed against that id, and an all-ff packet
 * ends the command.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.ActivityManager;

import java.util.ArrayList;

public class GetAllDayHandler extends CommandHandler
{
    public static final String TAG = "GetActivityHandler";

    public GetAllDayHandler()
    {
        this.command = BLEService.Command.GET_ALL_DAY;
        this.sendData = BLECommand.Get_All_Daily_Data_Write;
    }

    public void handleData(byte[] data, String s)
    {
        // These tests must come before the general fa test, which would otherwise catch these
        // packets too.
        if (s.matches(".*00 fa ")
            || s.matches(".*00 00 fa "))
        {
            this.tempID = ActivityManager.getInstance().parse(data);
        }
        else if (s.matches(".*01 fa ")
            || s.matches(".*00 01 fa "))
        {
            tempData = new ArrayList<Byte>();

            // Copies exactly 20 bytes, so a shorter packet throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < 20; i++)
            {
                this.tempData.add(data[i]);
            }
        }
        else if (s.matches(".* fa ")
            || s.matches(".*fa "))
        {
            // Detail packets are dropped while tempID is -1.
            if (this.tempID != -1)
            {
                ActivityManager.getInstance().parseDetailData(data, this.tempID);
            }
        }
        else if (s.matches("ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff "))
        {
            this.finished = true;
        }
    }
}
