/*
 * Plain data holder for one temperature/humidity measurement span: its start and end dates, sample
 * interval, time zone at each end and sample count. The constructor sets every field, but all
 * fields stay public and mutable.
 */
package com.cynerix.goup.nctempandhum;

import java.util.Date;

public class NCTempHumInfo {
	public final String TAG = getClass().getSimpleName();

	public Date startTime;
	public Date endTime;
	public long interval;
	public int timeZone_start, timeZone_end;
	public int sampleSize;

	public NCTempHumInfo(Date startTime, Date endTime, long interval,
			int timeZone_start, int timeZone_end, int sampleSize) {
		
		this.startTime = startTime;
		this.endTime = endTime;
		this.interval = interval;
		this.timeZone_start = timeZone_start;
		this.timeZone_end = timeZone_end;
		this.sampleSize = sampleSize;		
	}

}
