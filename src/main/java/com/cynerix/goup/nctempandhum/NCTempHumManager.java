/*
 * Reads stored temperature/humidity data for the current device from the app's SQLite database
 * through a lazily created singleton. getNCTempHumRecord takes the device name from DeviceManager,
 * keeps it in a field, and turns each temp_hum row into an NCTempHumRecord. getNCSettings reuses
 * that stored name to read temp_hum_settings and returns an NCTempHumSettings. The name is
 * assigned only in getNCTempHumRecord, so getNCSettings has to follow it. Before any such call,
 * String.valueOf turns the null name into the text "null".
 */
package com.cynerix.goup.nctempandhum;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.model.TempHumSettings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NCTempHumManager {
	public static final String TAG = "NCTempHumManager";
	private static NCTempHumManager instance;
	private Context context;

	private String name;

	public static synchronized NCTempHumManager getInstance() {
		if (instance == null) {
			instance = new NCTempHumManager();
		}

		return instance;
		
	}

	public List<NCTempHumRecord> getNCTempHumRecord() {
		name = DeviceManager.getInstance().deviceInfo.name;
		List<NCTempHumRecord> list = new ArrayList<NCTempHumRecord>();
		Date start = new Date();
		Date end = new Date();

		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();
		String query = "SELECT start_time, end_time"
				+ ", record, sample_size, "
				+ "interval, timezone_start, "
				+ "timezone_end" 
				+ " FROM temp_hum WHERE device_name"
				+ " = ?";

		DLog.e(TAG, "get record name :" + name);
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(name) });
		// Each row with a non-null record becomes one NCTempHumRecord. Rows whose record is null
		// are logged and skipped.
		while (c.moveToNext()) {
			ArrayList<Integer> tempList = new ArrayList<Integer>();
			ArrayList<Integer> humList = new ArrayList<Integer>();

			String startText = c.getString(0);
			String endText = c.getString(1);
			String record = c.getString(2);
			int sampleSize = c.getInt(3);
			int interval = c.getInt(4);
			int startTimeZone = c.getInt(5);
			int endTimeZone = c.getInt(6);

			start = AndUtils.dateFromString(startText);
			end = AndUtils.dateFromString(endText);

			if (record != null) {
				try {
					// Values are stored as alternating temperature,humidity pairs
					String[] strings = record.split(",");
					
					// Each pass consumes two entries: the i++ inside the first parse moves to the
					// humidity value, and the loop's own i++ moves to the next pair. For
					// "25,60,26,61" this gives temp [25, 26] and hum [60, 61]. Only the
					// temperature entries reach the log line.
					for (int i = 0; i < strings.length; i++) {
						DLog.e(TAG,"(BB)"+strings[i]);
						
						tempList.add(Integer.parseInt(strings[i++]));
						humList.add(Integer.parseInt(strings[i]));
					}
					
				} catch (Exception e) {
					 
					DLog.e(TAG, "record parse exception");
				} finally {
					// Runs even after a parse error, so a record is still added with whatever was
					// parsed. For "25,60,26" the last humidity index is out of range, leaving temp
					// [25, 26] and hum [60].
					if (tempList != null && humList != null)
						list.add(new NCTempHumRecord(tempList,humList,sampleSize, interval, start, end,
								startTimeZone, endTimeZone));
				}

			} else {
				DLog.e(TAG, "record is empty");
			}
		}
		c.close();
		return list;
	}

	public NCTempHumSettings getNCSettings() {
		Date date = new Date();
		TempHumSettings.TimeFormat timeFormat = TempHumSettings.TimeFormat.FORMAT_12;
		int timeZone = 0;
		int interval = 0;
		int status = 0;

		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();
		String query = "SELECT id, date, "
				+ "time_format, timezone, "
				+ "interval, status FROM "
				+ "temp_hum_settings WHERE device_name"
				+ "=?";
		Cursor c = db.rawQuery(query, new String[] { String.valueOf(name) });
		// If several rows match, the last one wins. With no rows, the defaults set above are
		// returned.
		while (c.moveToNext()) {
			String dateText = c.getString(1);
			int timeFormatOrdinal = c.getInt(2);
			date = AndUtils.dateFromString(dateText);
			// The stored integer is used as an ordinal of TempHumSettings.TimeFormat, so a value
			// outside its range throws here.
			timeFormat = TempHumSettings.TimeFormat.values()[timeFormatOrdinal];
			timeZone = c.getInt(3);
			interval = c.getInt(4);
			status = c.getInt(5);
		}
		c.close();
		return new NCTempHumSettings(date, NCUtils.getInstance()
				.NCTimeFormatFromTimeFormat(timeFormat), timeZone, interval, status);
	}

}
