/*
 * Decodes real-time workout packets into WorkoutManager, choosing the layout by the text that ends
 * the packet: a5 b0 carries position and speed, a6 b0 carries distance, calories, duration, speeds
 * and steps, and a7 b0 carries heart-rate figures. A recognised packet finishes the command even
 * when it is shorter than 20 bytes and nothing is decoded. Packets matching none of the three
 * leave the handler unfinished.
 */
package com.cynerix.goup.ble.commandhandler;

import android.location.Location;

import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.LocationRecord;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.Date;

public class GPSRealTimeHandler
  extends CommandHandler
{
  private final String TAG = getClass().getSimpleName();
  
  public void handleData(byte[] data, String s)
  {
    if (s.matches(".* a5 b0 "))
    {
		boolean valid = false;
		if (data.length >= 20)
		{
			float latitude = 0.0F;
			float longitude = 0.0F;
			// With bcdToDec results d0 to d3 from data[0..3], latitude = d0 + (d1 + d2/100 +
			// d3/10000) / 60; for example, values 22, 30, 50 and 0 give 22 + 30.5/60 ≈ 22.5083.
			latitude = AndUtils.bcdToDec(data[1])
					+ AndUtils.bcdToDec(data[2]) / 100.0F;
			latitude = (latitude + AndUtils.bcdToDec(data[3]) / 10000.0F) / 60.0F;
			latitude += AndUtils.bcdToDec(data[0]);

			// The hemisphere bytes are compared as ASCII characters, and 'S' negates the latitude.
			if (data[4] == ('S'))
			{
				latitude *= -1;
			}

			// Longitude uses the same minutes layout in data[7..9]; its degrees span data[5] as
			// hundreds and data[6] as units. For example, values 1, 13, 45, 0 and 0 give 45/60 +
			// 100 + 13 = 113.75.
			longitude = AndUtils.bcdToDec(data[7])
					+ AndUtils.bcdToDec(data[8]) / 100.0F;
			longitude = (longitude + AndUtils.bcdToDec(data[9]) / 10000.0F) / 60.0F;
			longitude += AndUtils.bcdToDec(data[5])
					* 100F;
			longitude += AndUtils.bcdToDec(data[6]);

			if (data[10] == ('W'))
			{
				longitude *= -1.0F;
			}

			// The fix counts as valid only when data[4] is N or S and data[10] is W or E;
			// otherwise the coordinates are logged but not stored.
			if (data[4] == ('N') || data[4] == ('S'))
			{
				if(data[10] == ('W') || data[10] == ('E'))
					valid = true;
			}
			
			DLog.e(TAG, "b4:"+Character.toString((char)data[4])+" b10:"+Character.toString((char)data[10])+ " valid:"+valid);
			DLog.e(TAG, "latitude:" + latitude + " longitude:" + longitude);
			
			// A value of exactly zero on either axis also skips storing the location.
			if (valid && latitude != 0 && longitude != 0)
			{
				Location location = new Location("");
	        	location.setLatitude(latitude);
	        	location.setLongitude(longitude);
	            WorkoutManager.getInstance().setLocationRecord(new LocationRecord(location, new Date()));
			}

			// Speed is a big-endian unsigned 16-bit value in tenths; for example, bytes 0x01 and
			// 0x2C give 300, which is stored as 30.0. It is stored whether or not the position was
			// valid.
			int speed = (data[11] & 0xff) << 8 | data[12] & 0xff;
			WorkoutManager.getInstance().setSpeed(speed / 10.0F);
			DLog.e(TAG, "speed" + speed / 10.0F);
		}
		this.finished = true;
    }
    else if (s.matches(".* a6 b0 "))
    {
			if (data.length >= 20)
		    {
				// Distance and calories are big-endian 32-bit values. Distance is divided by 100
				// and then by 1000, so 250000 becomes 2.5; calories are divided by 10000.
				int distance = ((data[0] & 0xff) << 24) | ((data[1] & 0xff) << 16)
						| ((data[2] & 0xff) << 8) | (data[3] & 0xff);
				int calories = ((data[4] & 0xff) << 24) | ((data[5] & 0xff) << 16)
						| ((data[6] & 0xff) << 8) | (data[7] & 0xff);
				int hours = data[8] & 0xff;
				int minutes = data[9] & 0xff;
				int seconds = data[10] & 0xff;
				// Average and maximum speed use the same 16-bit layout in tenths as the a5 b0
				// speed.
				int avgSpeed = (data[11] & 0xff) << 8 | data[12] & 0xff;
				int maxSpeed = (data[13] & 0xff) << 8 | data[14] & 0xff;
				// Steps are a big-endian 24-bit value in data[15..17].
				int steps = ((data[15] & 0xff) << 16) | ((data[16] & 0xff) << 8)
						| (data[17] & 0xff);
				DLog.e(TAG, "distance" + distance);
				DLog.e(TAG, "calories" + calories);
				DLog.e(TAG, "one" + hours);
				DLog.e(TAG, "two" + minutes);
				DLog.e(TAG, "three" + seconds);
				DLog.e(TAG, "avgSpeed" + avgSpeed * 0.1f);
				DLog.e(TAG, "maxSpeed" + maxSpeed * 0.1f);
				DLog.e(TAG, "steps" + steps);
				// Three bytes of hours, minutes and seconds are converted to seconds; for example,
				// 1, 2 and 3 give 3723.
				long time = (hours * 3600) + (minutes * 60) + seconds;
				DLog.e(TAG, "time" + time);
		        WorkoutManager.getInstance().setCalories(calories / 10000.0F);
		        WorkoutManager.getInstance().setDistance((distance / 100.0F) / 1000.0F);
				WorkoutManager.getInstance().setExerciseTime(time);
				WorkoutManager.getInstance().setAvgSpeed(avgSpeed * 0.1f);
				WorkoutManager.getInstance().setMaxSpeed(maxSpeed * 0.1f);
				WorkoutManager.getInstance().setSteps(steps);
		    }
			this.finished = true;
    }
    else if (s.matches(".* a7 b0 "))
    {
		if (data.length >= 20)
		{
			int maxHrm = data[0] & 0xff;
			int avgHrm = data[1] & 0xff;
			int inZoneHour = data[2] & 0xff;
			int inZoneMinute = data[3] & 0xff;
			int inZoneSecond = data[4] & 0xff;
			// In-zone time uses the same hours, minutes and seconds conversion.
			long time = (inZoneHour * 3600) + (inZoneMinute * 60) + inZoneSecond;
			WorkoutManager.getInstance().setMaxHeartRate(maxHrm);
			WorkoutManager.getInstance().setAvgHeartRate(avgHrm);
			WorkoutManager.getInstance().setInZoneTime(time);
		}
        this.finished = true;
    }
    
  }
}
