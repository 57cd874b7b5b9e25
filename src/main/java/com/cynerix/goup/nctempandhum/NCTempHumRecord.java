/*
 * Holds one decoded temp_hum row: parallel temperature and humidity lists, where index i of each
 * comes from the i-th stored pair. It also carries the sample size, interval, start and end dates
 * and their time zones, all taken as given from NCTempHumManager.
 */
package com.cynerix.goup.nctempandhum;

import java.util.ArrayList;
import java.util.Date;

public class NCTempHumRecord {
	public ArrayList<Integer> temp;
	public ArrayList<Integer> hum;
	public int sampleSize;
	public int interval;
	public Date start;
	public Date end;

	public int startTimeZone;
	public int endTimeZone;

	public NCTempHumRecord(ArrayList<Integer> temp, ArrayList<Integer> hum,
			 int sampleSize, int interval, Date start, Date end, int startTimeZone,
			int endTimeZone) {
		
		this.temp = temp;
		this.hum = hum;
		this.sampleSize = sampleSize;
		this.interval = interval;
		this.start = start;
		this.end = end;
		this.startTimeZone = startTimeZone;
		this.endTimeZone = endTimeZone;
	}

}
