/*
 * Reads the cached fixes of the enabled location providers and gives the most accurate one's
 * coordinates, without asking for a new fix. setUp must give a Context first, and getX and getY
 * each scan the providers again, so one pair of calls may read two different fixes.
 */
package com.cynerix.goup.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Singleton giving the phone's last known position (the most accurate fix of the enabled
 * providers): getX the latitude, getY the longitude, 0 while there is none.
 */
public class HostLocationManager {
	public static final String TAG = "HostLocationManager";
	private static HostLocationManager instance;
	private Context context;

	public static synchronized HostLocationManager getInstance() {
		if (instance == null) {
			instance = new HostLocationManager();
		}
		return instance;
	}

	public void setUp(Context context) {
		this.context = context;
	}

	public double getX() {
		Location location = getLastKnownLocation();
		return location == null ? 0 : location.getLatitude();
	}

	public double getY() {
		Location location = getLastKnownLocation();
		return location == null ? 0 : location.getLongitude();
	}

	private Location getLastKnownLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location bestLocation = null;
		for (String provider : locationManager.getProviders(true)) {
			Location l = locationManager.getLastKnownLocation(provider);
			// A lower accuracy value is a smaller error radius: with fixes of 20 m and 5 m, the 5
			// m one is kept. Providers with no fix are skipped.
			if (l != null && (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy())) {
				bestLocation = l;
			}
		}
		return bestLocation;
	}
}
