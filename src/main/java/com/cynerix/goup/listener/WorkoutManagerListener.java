/*
 * Callback base shared by the workout screens and DeviceManager's heart-rate forwarding;
 * DeviceManager always passes true as isSuccess for a reading.
 */
package com.cynerix.goup.listener;

import android.bluetooth.BluetoothDevice;

/**
 * WorkoutManager's events and the heart-rate readings DeviceManager passes on. Every callback has
 * an empty body, so a subclass overrides only the events it needs.
 */
public class WorkoutManagerListener
{
	public void onStart()
	{
	}

	public void onStop()
	{
	}

	public void onReStart()
	{
	}

	public void onSavedData(boolean isSuccess)
	{
	}

	/**
	 * One heart-rate reading from the device; byte 1 is the rate.
	 */
	public void onUpdateHRM(boolean isSuccess, BluetoothDevice device, byte[] heartRateData)
	{
	}
}
