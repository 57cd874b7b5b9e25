/*
 * Sends every app message to logcat at error level, turning null tags and messages into printable
 * values.
 */
package com.cynerix.goup.util;

import android.util.Log;

/**
 * The app's log: every message goes to logcat at error level. Fragments without a tag pass null.
 */
public class DLog {
	public static void e(String tag, String msg) {
		// A null tag becomes "" and a null msg the text "null".
		Log.e(tag == null ? "" : tag, String.valueOf(msg));
	}
}
