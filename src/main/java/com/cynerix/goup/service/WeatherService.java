/*
 * A bound service whose binder has no methods. Binding only hands back the single LocalBinder that
 * each service instance creates.
 */
package com.cynerix.goup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The service DashboardFragment starts and binds for the weather.
 */
public class WeatherService extends Service {
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
