/*
 * Holds a device's temperature/humidity settings: a date, a 12- or 24-hour format, time zone,
 * interval and status. The no-argument constructor gives the current time, FORMAT_12 and zeros.
 * These match the fallbacks NCTempHumManager.getNCSettings returns when no settings row exists.
 */
package com.cynerix.goup.nctempandhum;

import java.util.Date;

public class NCTempHumSettings {
	public static final String TAG = "NCTempHumSettings";
	private static NCTempHumSettings instance;
	
	public Date date;
	public TimeFormat timeFormat;
	public int timeZone;
	public int interval;
	public int status;

	public NCTempHumSettings(Date date, TimeFormat timeFormat, int timeZone,
			int interval, int status) {
		this.date = date;
		this.timeFormat = timeFormat;
		this.timeZone = timeZone;
		this.interval = interval;
		this.status = status;
	}

	public NCTempHumSettings() {
		date = new Date();
		timeFormat = TimeFormat.FORMAT_12;
		timeZone = 0;
		interval = 0;
		status = 0;
	}

	/**
	 * Lazily creates one shared default instance. It is separate from objects made with the public
	 * constructors, such as the one getNCSettings returns.
	 */
	public static synchronized NCTempHumSettings getInstance() {
		if (instance == null) {
			instance = new NCTempHumSettings();
		}

		return instance;
		
	}
	public enum TimeFormat {
		FORMAT_12, FORMAT_24
	}
}
