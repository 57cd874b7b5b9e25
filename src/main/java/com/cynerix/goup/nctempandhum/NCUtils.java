/*
 * Converts the model's TempHumSettings.TimeFormat into this package's own TimeFormat, reached
 * through a lazily created shared instance.
 */
package com.cynerix.goup.nctempandhum;

import com.cynerix.goup.model.TempHumSettings;

public class NCUtils {
	private static NCUtils instance;
	private NCTempHumSettings.TimeFormat tf;
	
	public static NCUtils getInstance() {
		if (instance == null) {
			instance = new NCUtils();
		}
		return instance;
	}

	/**
	 * FORMAT_12 maps to FORMAT_12, and every other value, including null, maps to FORMAT_24. The
	 * result is also kept in tf, which each later call overwrites.
	 */
	public NCTempHumSettings.TimeFormat NCTimeFormatFromTimeFormat(TempHumSettings.TimeFormat t) {
		if (t == TempHumSettings.TimeFormat.FORMAT_12) {
			tf = NCTempHumSettings.TimeFormat.FORMAT_12;
		}else {
			tf = NCTempHumSettings.TimeFormat.FORMAT_24;
		}
		
		return tf;
	}

}
