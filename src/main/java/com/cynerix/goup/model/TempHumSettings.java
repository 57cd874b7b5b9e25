/*
 * Holds settings for the temperature/humidity feature and offers one lazily created shared
 * instance through getInstance.
 */
package com.cynerix.goup.model;

import java.util.Date;

public class TempHumSettings {
	public Date date;
	public TimeFormat timeFormat;
	public int timezone;
	public int interval;
	public int status;
	public static final String TAG = "TempHumSettings";

	public TempHumSettings(Date date, TimeFormat timeFormat, int timezone, int interval, int status){
		this.date = date;
		this.timeFormat = timeFormat;
		this.timezone = timezone;
		this.interval = interval;
		this.status = status;
	}
	public TempHumSettings(){
		date = new Date();
		timeFormat = TimeFormat.FORMAT_12;
		timezone = 0;
		interval = 0;
		status = 0;
	}
	/**
	 * Separate from Settings.TimeFormat, so values of the two enums can't be assigned to each
	 * other.
	 */
	public enum TimeFormat { FORMAT_12, FORMAT_24 }

	private static TempHumSettings instance;
	/**
	 * synchronized makes concurrent first calls create one instance; the public constructors can
	 * still create others, which this method never returns.
	 */
	public static synchronized TempHumSettings getInstance(){
		if ( instance == null )
			instance=new TempHumSettings();
		return instance;
	}
}
