/*
 * A started-only Android service: onBind returns null so clients cannot bind to it, and its only
 * work is logging when it is created.
 */
package com.cynerix.goup.realtime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cynerix.goup.util.DLog;

public class WorkoutService extends Service{
	private final String TAG = getClass().getSimpleName();
	@Override
	public IBinder onBind(Intent intent) {
		 return null;
	}
 
	@Override
	 public void onCreate() {
	 DLog.e(TAG, "onCreate");
	 super.onCreate();
	 }

}
