/*
 * Decodes one GPS track packet of at least 26 bytes into speed, heart rate and a Location. The
 * point is marked valid only when both hemisphere bytes hold expected letters.
 */
package com.cynerix.goup.model;

import android.location.Location;

import com.cynerix.goup.manager.Session;
import com.cynerix.goup.util.AndUtils;

import java.util.Date;

public class GpsTrackPoint {
    public double speed;
    public int heartRate;
    public Location location;
    public boolean valid = false;
    public Date pointTime;
    public boolean hasGps;
    public boolean hasSpeed;

    public GpsTrackPoint(byte[] data) {
        int speedInt = (((data[4] & 0xff) << 8) | (data[5] & 0xff));
        // Big-endian bytes 4 and 5 divided by 50: 250 gives 5.0.
        this.speed = speedInt / 5.0 / 10.0;
        int hour;
        int min;
        int sec;
        hour = 0;
        min = 0;
        sec = 0;
        int[] times = AndUtils.timeArrayByDate(new Date(), Session.getInstance().appTimeZone);
        int year = times[0];
        int month = times[1];
        int day = times[2];
        pointTime = AndUtils.getDateByInt(year, month, day, hour, min, sec, Session.getInstance().appTimeZone);
        // Integer division truncates: 362 gives 72.
        this.heartRate = (((data[10] & 0xff) << 8) | (data[11] & 0xff)) / 5;
        AndUtils.bcdToDec(data[16]);
        // Bytes 16 to 18 give minutes as whole, hundredths and ten-thousandths; these are divided
        // by 60 and added to the degrees from byte 15. Values 22, 30, 15, 0 give 22 + 30.15/60 =
        // 22.5025.
        float latValue = AndUtils.bcdToDec(data[16]);
        latValue = latValue + (1.0f * AndUtils.bcdToDec(data[17]) / 100);
        latValue = latValue + (1.0f * AndUtils.bcdToDec(data[18]) / 10000);
        latValue = latValue / 60;
        latValue = latValue + AndUtils.bcdToDec(data[15]);
        if(data[19] == 'S'){
            latValue = latValue * -1;
        }
        
        float lontValue = AndUtils.bcdToDec(data[22]);
        lontValue = lontValue + (1.0f * AndUtils.bcdToDec(data[23]) / 100);
        lontValue = lontValue + (1.0f * AndUtils.bcdToDec(data[24]) / 10000);
        lontValue = lontValue / 60;
        // Longitude degrees take byte 20 times 100 plus byte 21.
        lontValue = lontValue + (1.0f * AndUtils.bcdToDec(data[20])*100);
        lontValue = lontValue + AndUtils.bcdToDec(data[21]);
        if(data[25] == 'W'){
            lontValue = lontValue * -1;
        }
        
        location = new Location("");
        location.setLatitude(latValue);
        location.setLongitude(lontValue);
        
        // The Location is filled in even when this check fails, so callers have to test valid.
        if(!((data[19] == 'N' || data[19] == 'S') && (data[25] == 'W' || data[25] == 'E'))){
            valid = false;
        }else{
            valid = true;
        }
    }
    
}
