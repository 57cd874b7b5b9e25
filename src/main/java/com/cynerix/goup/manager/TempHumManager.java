/*
 * Decodes byte packets from a temperature and humidity logger and keeps what they hold, normally
 * through one shared instance. parseFileNum and parseStartTime fill per-file start and end times,
 * which getFileNumberToSync compares with the times last saved in the device's SharedPreferences.
 * parseSysData decodes a file header, stores or updates its temp_hum row and starts an empty value
 * buffer. parseData then appends decoded values to that buffer and, once enough are in, queues a
 * save of the whole buffer to that row on a single background thread. getTempHumRecord waits for
 * queued saves and rebuilds records from the rows, while settings packets go through
 * TempHumSettings and the temp_hum_settings table.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.model.TempHumRealTimeData;
import com.cynerix.goup.model.TempHumRecord;
import com.cynerix.goup.model.TempHumSettings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TempHumManager
{
	public static final String TAG = "TempHumManager";
	private static TempHumManager instance;

	/**
	 * Taken from Session when the manager is built and used to turn every decoded date field into
	 * a Date.
	 */
	protected TimeZone timeZone;
	private Context context = null;
	/**
	 * Row id of the temp_hum entry being filled; set by parseData and read by updateRecord when it
	 * queues a save.
	 */
	private int id;
	/**
	 * Decoded values as comma-terminated text, alternating temperature and humidity; replaced with
	 * an empty builder by each parseSysData, so parseSysData must run before parseData appends to
	 * it.
	 */
	private StringBuilder valueBuffer;
	/**
	 * Number of samples expected in the current file, read by parseSysData; -1 until the first
	 * header.
	 */
	private int sampleSize = -1;
	/** Saves run one at a time in the order they are made, so the last save holds the longest buffer. */
	private final ExecutorService saver = Executors.newSingleThreadExecutor();
	/**
	 * Device name used to tag and select rows; refreshed from DeviceManager by parseSysData,
	 * getTempHumRecord and parseSettingsData, and read as it stands by addSettings, getSettings
	 * and the row writes.
	 */
	private String name;
	/**
	 * File count from the last parseFileNum; -1 before any.
	 */
	private int numOfFile;
	/**
	 * Start and end times keyed by file number, filled by parseStartTime and emptied by
	 * parseFileNum.
	 */
	private Map<Integer, Date> startTimeMap;
	private Map<Integer, Date> endTimeMap;
	/**
	 * Last decoded real-time reading; null until parseRealTimeData runs.
	 */
	private TempHumRealTimeData tempHumRealTimeData;

	public static synchronized TempHumManager getInstance()
	{
		if (instance == null)
			instance = new TempHumManager();

		return instance;
	}

	public TempHumManager()
	{
		timeZone = Session.getInstance().appTimeZone;
		id = -1;
		numOfFile = -1;
		startTimeMap = new HashMap<Integer, Date>();
		endTimeMap = new HashMap<Integer, Date>();
	}

	/**
	 * Only the first context is kept; later calls leave it unchanged.
	 */
	public void setUp(Context context)
	{
		if (this.context == null)
			this.context = context;
	}
	
	/**
	 * Temperature is a signed 16-bit value in bytes 9 and 10, low byte first, and humidity an
	 * unsigned one in bytes 11 and 12.
	 */
	public void parseRealTimeData(byte[] b)
	{
		int realTimeTemp = ((b[10] & 0xFF) << 8) | (b[9] & 0xFF);
		if ((b[10] & 0xFF) >= 0x80)
		{
			// negative value in two's complement
			realTimeTemp = ((~b[10] & 0xFF) << 8 | (~b[9] & 0xFF));
			DLog.e(TAG, "qu fan: " + realTimeTemp);
			// For example, byte 9 = 0xF6 and byte 10 = 0xFF invert to 0x0009, which is 9, and -(9
			// + 1) gives -10.
			realTimeTemp = -(realTimeTemp + 1);
			DLog.e(TAG, "- realTimeTemp: " + realTimeTemp);
		}
		int realTimeHum = ((b[12] & 0xFF) << 8) | (b[11] & 0xFF);
		tempHumRealTimeData = new TempHumRealTimeData(realTimeTemp, realTimeHum);
	}
	
	public TempHumRealTimeData getRealTimeData()
	{
		return tempHumRealTimeData;
	}

	public void parseFileNum(byte[] b)
	{
		// The file count is the unsigned byte at index 8; the files' times are read again after it.
		numOfFile = (b[8] & 0xFF);
		// Old times are dropped so that only the start-time packets following this count fill the
		// maps.
		startTimeMap.clear();
		endTimeMap.clear();
	}

	/**
	 * Bytes 4 to 9 hold the start second, minute, hour, day, month and year since 2000, and bytes
	 * 11 to 16 hold the end in the same order. Byte 3 is the file number and keys both maps, so a
	 * second packet for the same file replaces its times.
	 */
	public void parseStartTime(byte[] b)
	{
		// Read without a mask, so a byte of 0x80 or more gives a negative key.
		int fileNumber = b[3];

		int startSecond = b[4] & 0xFF;
		int startMinute = b[5] & 0xFF;
		int startHour = b[6] & 0xFF;
		int startDay = b[7] & 0xFF;
		int startMonth = b[8] & 0xFF;
		int startYear = (b[9] & 0xFF) + 2000;
		Date startTime = AndUtils.getDateByInt(startYear, startMonth, startDay, startHour, startMinute, startSecond, timeZone);

		int endSecond = b[11] & 0xFF;
		int endMinute = b[12] & 0xFF;
		int endHour = b[13] & 0xFF;
		int endDay = b[14] & 0xFF;
		int endMonth = b[15] & 0xFF;
		int endYear = (b[16] & 0xFF) + 2000;
		Date endTime = AndUtils.getDateByInt(endYear, endMonth, endDay, endHour, endMinute, endSecond, timeZone);

		DLog.e(TAG, "parse start time date: " + startTime);
		DLog.e(TAG, "parse end time date: " + endTime);

		startTimeMap.put(fileNumber, startTime);
		endTimeMap.put(fileNumber, endTime);
	}

	/**
	 * Uses the start and end times that addTempHumEntry last saved for this device and walks file
	 * keys 0 up to the map size minus one. A file whose start and end both equal the saved ones
	 * gives its key plus one. One with the same start but a later end gives its own key, and with
	 * no saved times or no match the result is 0. For example, saved times equal to those of file
	 * 2 give 3.
	 */
	public int getFileNumberToSync()
	{
		String dateString = context.getSharedPreferences(DeviceManager.getInstance().deviceInfo.name, Context.MODE_PRIVATE).getString("start time", "");
		String endTimeString = context.getSharedPreferences(DeviceManager.getInstance().deviceInfo.name, Context.MODE_PRIVATE).getString("end time", "");
		Date date = AndUtils.dateFromString(dateString);
		Date endDate = AndUtils.dateFromString(endTimeString);

		DLog.e(TAG, "get start time date: " + date);
		DLog.e(TAG, "get end time date: " + endDate);

		if ((startTimeMap != null) && (dateString != "") && (endTimeMap != null) && (endTimeString != ""))
		{
			DLog.e(TAG, "@@@@@@@@@@@");

			for (int i = 0; i < startTimeMap.size(); i++)
			{

				DLog.e(TAG, "###########");

				if ((date.compareTo(startTimeMap.get(i)) == 0) && (endDate.compareTo(endTimeMap.get(i)) == 0))
				{
					DLog.e(TAG, "from i to start 1111: " + (i + 1));
					return i + 1;
				}
				else if ((date.compareTo(startTimeMap.get(i)) == 0) && (endDate.compareTo(endTimeMap.get(i)) < 0))
				{
					DLog.e(TAG, "from i to start 2222: " + (i));
					return i;
				}
			}
		}
		return 0;
	}

	public int getFileNum()
	{
		return numOfFile;
	}

	/**
	 * Needs at least 40 bytes: bytes 0 to 5 give the start second up to the year, byte 6 its time
	 * zone, and bytes 7 to 13 the end and its time zone. Bytes 20 to 22 give the interval's
	 * seconds, minutes and hours, and bytes 23 to 26 the sample count, lowest byte first. The
	 * result is the stored row id, or -1 when the packet is short, the start second is above 60,
	 * or the insert fails before an id is read.
	 */
	public int parseSysData(byte[] b)
	{
		name = DeviceManager.getInstance().deviceInfo.name;
		DLog.e(TAG, "name :" + name);

		int id = -1;
		// Each header starts a new empty buffer, so values from an earlier file are not carried
		// into the next record.
		valueBuffer = new StringBuilder();

		if (b.length >= 40)
		{
			int startSecond = b[0] & 0xFF;
			int startMinute = b[1] & 0xFF;
			int startHour = b[2] & 0xFF;
			int startDay = b[3] & 0xFF;
			int startMonth = b[4] & 0xFF;
			int startYear = (b[5] & 0xFF) + 2000;
			int timezone_start = b[6] & 0xFF;

			int endSecond = b[7] & 0xFF;
			int endMinute = b[8] & 0xFF;
			int endHour = b[9] & 0xFF;
			int endDay = b[10] & 0xFF;
			int endMonth = b[11] & 0xFF;
			int endYear = (b[12] & 0xFF) + 2000;
			int timezone_end = b[13] & 0xFF;

			// get interval
			int intervalSecond = b[20] & 0xFF;
			int intervalMinute = b[21] & 0xFF;
			int intervalHour = b[22] & 0xFF;

			// get sample size
			sampleSize = ((b[26] & 0xFF) << 24) | ((b[25] & 0xFF) << 16) | ((b[24] & 0xFF) << 8) | (b[23] & 0xFF);

			// Only headers whose start second is 60 or less are stored; others return -1, while
			// sampleSize has still been taken from the packet.
			if (startSecond <= 60)
			{
				Date startTime = AndUtils.getDateByInt(startYear, startMonth, startDay, startHour, startMinute, startSecond, timeZone);
				Date endTime = AndUtils.getDateByInt(endYear, endMonth, endDay, endHour, endMinute, endSecond, timeZone);

				DLog.e(TAG, "(B)" + startTime + "*" + endTime);
				// The interval is in seconds: 30 s, 2 min and 1 h give 30 + 120 + 3600 = 3750.
				long interval = intervalSecond + intervalMinute * 60 + intervalHour * 60 * 60;
				Log.e(TAG, "parseSysData" + interval);
				id = addTempHumEntry(startTime, endTime, interval, timezone_start, timezone_end, sampleSize);
			}

		}

		return id;
	}

	/**
	 * Looks up the row with this start time and device name and updates its fields in place if one
	 * exists; otherwise it inserts a row and reads back its id. Either way the start and end times
	 * are then saved to the device's SharedPreferences, which is what getFileNumberToSync compares
	 * against.
	 */
	private int addTempHumEntry(Date startTime, Date endTime, long interval, int timezone_start, int timezone_end, int sampleSize)
	{
		int id = -1;
		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();

		String startTimeString = AndUtils.stringFromDate(startTime);
		String endTimeString = AndUtils.stringFromDate(endTime);

		// get current ID
		String sql = "SELECT temp_hum_id FROM temp_hum WHERE start_time=? AND device_name = ?";
		DLog.e("", sql);
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(startTimeString), String.valueOf(name) });
		if (c != null)
		{
			if (c.moveToFirst())
			{
				id = c.getInt(0);
			}
			c.close();
		}
		DLog.e(TAG, "current id:" + id);
		// A row with the same start time and device is reused rather than a second one added.
		if (id != -1)
		{
			// update
			sql = "UPDATE temp_hum SET start_time=?, end_time=?, interval=?, timezone_start=?, timezone_end=?, sample_size=? WHERE temp_hum_id=? "
					+ "AND device_name=?";
			try
			{
				db.execSQL(sql, new Object[] { String.valueOf(startTimeString), String.valueOf(endTimeString), interval, timezone_start,
						timezone_end, sampleSize, id, String.valueOf(name) });
				DLog.e(TAG, "AAAAAAA");
			}
			catch (Exception e)
			{
				DLog.e(TAG, "AAAAAAA exception");
			}

		}
		else
		{
			// otherwise insert
			sql = "INSERT INTO temp_hum (start_time, end_time, interval, timezone_start, timezone_end, sample_size, device_name) values (?, ?, ?, ?, ?, ?, ?)";
			try
			{
				db.execSQL(sql, new Object[] { String.valueOf(startTimeString), String.valueOf(endTimeString), interval, timezone_start,
						timezone_end, sampleSize, String.valueOf(name) });
				DLog.e(TAG, "BBBBBBBB");

				// Reads the id SQLite gave the row just inserted on this connection.
				sql = "SELECT last_insert_rowid()";
				Cursor c3 = db.rawQuery(sql, null);

				if (c3 != null)
				{
					if (c3.moveToFirst())
					{
						id = c3.getInt(0);
					}
					DLog.e(TAG, "get stored id:" + id);
				}
				c3.close();
			}
			catch (Exception e)
			{
				DLog.e(TAG, "BBBBBB exception");
			}

		}
		// This step runs even when the database write failed, and commit writes the two times
		// before returning.
		SharedPreferences sharedPreferences = context.getSharedPreferences(DeviceManager.getInstance().deviceInfo.name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("start time", AndUtils.stringFromDate(startTime));
		editor.putString("end time", AndUtils.stringFromDate(endTime));
		editor.commit();
		DLog.e(TAG, "to be stored start time" + startTimeString);
		DLog.e(TAG, "to be stored end time" + endTimeString);
		DLog.e(TAG, "data id :" + id);
		return id;
	}

	/**
	 * From a packet of at least 20 bytes, reads eight signed 16-bit values, low byte first, from
	 * bytes 0 to 15, decoding negative ones as in parseRealTimeData. Each value is appended with a
	 * trailing comma, while a shorter packet appends nothing but still sets id and may trigger a
	 * save.
	 */
	public void parseData(byte[] b, int tempHumID)
	{
		if (b.length >= 20)
		{
			for (int i = 0; i < 15; i += 2)
			{
				int value = 0;
				if ((b[i + 1] & 0xFF) >= 0x80)
				{
					value = -(((~b[i + 1] & 0xFF) << 8 | ~b[i] & 0xFF) + 1);
				}
				else
				{
					value = (b[i + 1] & 0xFF) << 8 | (b[i] & 0xFF);
				}
				valueBuffer.append(value).append(",");
			}
		}
		// This id is the row the next save writes to. With sampleSize 4, one full packet adds 8
		// commas, and the check 8 >= 8 queues a save.
		id = tempHumID;
		// Each sample is a temperature and a humidity value, each followed by a comma, so the record
		// is saved once the buffer holds two commas per sample. While sampleSize is -1, every call saves.
		if (valueBuffer.length() - valueBuffer.toString().replace(",", "").length() >= 2 * sampleSize)
			updateRecord();
	}

	/**
	 * Copies id and the buffer text now, so values appended later do not change the queued save;
	 * before any parseSysData the buffer is null and nothing is queued.
	 */
	public void updateRecord()
	{
		if (valueBuffer != null)
		{
			final int id = this.id;
			final String record = valueBuffer.toString();
			saver.execute(new Runnable()
			{
				public void run()
				{
					updateTempHumRecord(id, record);
				}
			});
		}
	}

	/**
	 * Runs on the saver thread and overwrites the row's record with the full text, so each save
	 * replaces the previous one rather than adding to it.
	 */
	private void updateTempHumRecord(int tempHumID, String record)
	{
		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();

		String sql = "UPDATE temp_hum set record = ? WHERE temp_hum_id = ? AND device_name = ?";

		try
		{
			db.execSQL(sql, new Object[] { String.valueOf(record), tempHumID, String.valueOf(name) });
		}
		catch (Exception e)
		{
			DLog.e(TAG, "stored in database failed");
		}
	}

	/**
	 * Returns one record per row of the current device that has a non-null record; rows without
	 * one are skipped.
	 */
	public List<TempHumRecord> getTempHumRecord()
	{
		try
		{
			// waits for the saves already queued, so the newest record is read whole
			saver.submit(new Runnable() { public void run() {} }).get();
		}
		catch (Exception e)
		{
			DLog.e(TAG, "waiting for saves failed");
		}

		// Refreshes the device name so rows are selected for the device currently in
		// DeviceManager.
		name = DeviceManager.getInstance().deviceInfo.name;

		List<TempHumRecord> list = new ArrayList<TempHumRecord>();
		Date startTimeDate = new Date();
		Date endTimeDate = new Date();

		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();

		// all records of the current device
		String sql = "SELECT start_time, end_time, record, sample_size, interval, timezone_start, timezone_end FROM temp_hum"
				+ " WHERE device_name =?";

		DLog.e(TAG, "get record name :" + name);

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(name) });

		while (c.moveToNext())
		{
			ArrayList<Integer> tempList = new ArrayList<Integer>();
			ArrayList<Integer> humList = new ArrayList<Integer>();

			String startTimeString = c.getString(0);
			String endTimeString = c.getString(1);
			String recordString = c.getString(2);
			int sampleSize = c.getInt(3);
			int interval = c.getInt(4);
			int timeZone_start = c.getInt(5);
			int timeZone_end = c.getInt(6);

			startTimeDate = AndUtils.dateFromString(startTimeString);
			endTimeDate = AndUtils.dateFromString(endTimeString);

			if (recordString != null)
			{
				try
				{
					// values alternate between temperature and humidity
					String strings[] = recordString.split(",");
					// split drops the trailing empty field, so "215,40,-10,38," gives four
					// strings, read as the pairs (215, 40) and (-10, 38); the loop advances i
					// twice per pair.
					for (int i = 0; i < strings.length; i++)
					{
						tempList.add(Integer.parseInt(strings[i++]));
						humList.add(Integer.parseInt(strings[i]));
					}
				}
				catch (Exception e)
				{
					// A bad number or an odd count stops the reading, and the finally block still
					// adds the record with the values read so far, which can leave one more
					// temperature than humidity.
					DLog.e(TAG, "record parse exception");
					// parse failed
				}
				finally
				{
					if ((tempList != null) && (humList != null))
					{
						list.add(new TempHumRecord(tempList, humList, sampleSize, interval, startTimeDate, endTimeDate, timeZone_start, timeZone_end));
					}
				}
			}
			else
			{
				DLog.e(TAG, "record is empty");
			}

		}
		c.close();
		return list;
	}

	/**
	 * A packet of at least 20 bytes sets the shared TempHumSettings: bytes 0 to 5 give the year
	 * since 2000 down to the second, the reverse of the file header's order. Byte 6 gives the time
	 * format, byte 7 the time zone, bytes 8 to 10 the interval and byte 11 the status. Shorter
	 * packets change nothing.
	 */
	public void parseSettingsData(byte[] b)
	{
		name = DeviceManager.getInstance().deviceInfo.name;

		TempHumSettings settings = TempHumSettings.getInstance();

		if (b.length >= 20)
		{
			int year = (b[0] & 0xFF) + 2000;
			int month = b[1] & 0xFF;
			int day = b[2] & 0xFF;
			int hour = b[3] & 0xFF;
			int min = b[4] & 0xFF;
			int sec = b[5] & 0xFF;

			int timeFormatInt = b[6] & 0xFF;
			int timezone = b[7] & 0xFF;

			int intervalSecond = b[8] & 0xFF;
			int intervalMinute = b[9] & 0xFF;
			int intervalHour = b[10] & 0xFF;

			int status = b[11] & 0xFF;

			Date date = AndUtils.getDateByInt(year, month, day, hour, min, sec, timeZone);
			TempHumSettings.TimeFormat timeFormat = TempHumSettings.TimeFormat.FORMAT_12;
			// A format byte with no matching enum value leaves the 12-hour default.
			if (timeFormatInt >= 0 && timeFormatInt < TempHumSettings.TimeFormat.values().length)
				timeFormat = TempHumSettings.TimeFormat.values()[timeFormatInt];
			int interval = intervalSecond + intervalMinute * 60 + intervalHour * 60 * 60;
			settings.timeFormat = timeFormat;
			settings.date = date;
			settings.timezone = timezone;
			settings.interval = interval;
			settings.status = status;

			DLog.e(TAG, "receive status: " + status);
		}
	}

	/**
	 * Inserts a new row from the shared settings on each call, tagged with the name field as it
	 * stands, so repeated calls add rows rather than replace one.
	 */
	public void addSettings()
	{
		TempHumSettings settings = TempHumSettings.getInstance();
		Date date = settings.date;
		int timeFormat = settings.timeFormat.ordinal();
		int status = settings.status;
		int interval = settings.interval;
		int timezone = settings.timezone;

		DLog.e(TAG, "add status:" + status);

		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();
		String sql = "INSERT INTO temp_hum_settings (date, time_format, status, interval, timezone, device_name) values (?, ?, ?, ?, ?, ?)";

		DLog.e(TAG, "(D) timezone" + timezone);
		try
		{
			db.execSQL(sql, new Object[] { AndUtils.stringFromDate(date), timeFormat, status, interval, timezone, String.valueOf(name) });
			DLog.e(TAG, "(E)addsettings");
		}
		catch (Exception e)
		{
			DLog.e(TAG, "settings adding failed");
		}

	}

	/**
	 * Walks every settings row of the device and keeps the values of the last one read; with no
	 * rows it returns the current date, the 12-hour format and zeros.
	 */
	public TempHumSettings getSettings()
	{
		Date date = new Date();
		TempHumSettings.TimeFormat timeFormat = TempHumSettings.TimeFormat.FORMAT_12;
		int interval = 0;
		int status = 0;
		int timeZone = 0;

		SQLiteDatabase db = GoUpDB.getInstance(context).getWritableDatabase();

		String sql = "SELECT id, date, time_format, timezone, interval, status"
				+ " FROM temp_hum_settings WHERE device_name=?";

		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(name) });

		while (c.moveToNext())
		{
			c.getInt(0);
			date = AndUtils.dateFromString(c.getString(1));
			// A stored format outside the enum's range throws here; values written by addSettings
			// come from ordinal and fit.
			timeFormat = TempHumSettings.TimeFormat.values()[c.getInt(2)];
			timeZone = c.getInt(3);
			interval = c.getInt(4);
			status = c.getInt(5);
		}
		c.close();

		return new TempHumSettings(date, timeFormat, timeZone, interval, status);
	}
}
