/*
 * Collects a multi-packet GPS basic-info reply. Packets whose text ends in fd are appended to a
 * buffer that is also published on the Session singleton. A packet ending in fa drops the buffer
 * and resets the counter. Five all-ff packets mark the command finished, and the count carries
 * across calls in the inherited count field until an fa packet resets it.
 */
package com.cynerix.goup.ble.commandhandler;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;

public class GPSGetBasicHandler extends CommandHandler {
    public static final String TAG = "GPSGetBasicHandler";

    public GPSGetBasicHandler() {
        this.command = BLEService.Command.GPS_GET_BASIC;
        this.sendData = BLECommand.GPS_Get_Basic_Write;
    }

    public void handleData(byte[] data, String s) {
        DLog.e(TAG, "s:" + s);
        if (s.matches(".*fd "))
        {
            DLog.e(TAG, "fd");
            if (this.tempData == null)
            {
                DLog.e(TAG, "new temp data");
                tempData = new ArrayList<Byte>();
            }
            // Session.tempData is reassigned to the list returned by appendBytes after every
            // append, so it follows the buffer this handler holds.
            this.tempData = AndUtils.appendBytes(tempData, data);
            Session.getInstance().tempData = this.tempData;
        }
        else  if (s.matches(".*fa "))
        {
            DLog.e(TAG, "fa");
            this.tempData = null;
            this.count = 0;
        }
        else if (s.matches("ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff ff "))
        {
            this.count += 1;
            // One all-ff packet does not end the transfer; the fifth does. The buffer is then
            // dropped without parsing, while Session.tempData keeps the last list.
            if (this.count >= 5)
            {
                this.tempData = null;
                this.finished = true;
            }
        }
    }
}
