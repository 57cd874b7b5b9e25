/*
 * Stateless singleton that compares Session's stored device with DeviceManager's live link and
 * scan list.
 */
package com.cynerix.goup.manager;

import android.bluetooth.BluetoothDevice;

import com.cynerix.goup.model.DeviceInfo;

/**
 * Matches the connected or discovered devices against the current user's device
 * (Session.deviceInfo).
 */
public class ConnectionManager
{
	private static ConnectionManager instance;

	public static synchronized ConnectionManager getInstance()
	{
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public boolean isCurrentDeviceConnected()
	{
		DeviceInfo info = Session.getInstance().deviceInfo;
		BluetoothDevice device = DeviceManager.getInstance().connectedDevice;
		// Needs all of these: a live connection, a stored device, and a connected device with the
		// same Bluetooth address; a missing stored device gives false.
		return DeviceManager.getInstance().isConnected() && info != null && device != null
				&& device.getAddress().equals(info.deviceID);
	}

	/**
	 * Connects the current user's device if the last scan found it, and tells whether it did.
	 */
	public boolean connectIfMatchCurrentUser()
	{
		DeviceInfo info = Session.getInstance().deviceInfo;
		for (BluetoothDevice device : DeviceManager.getInstance().getDeviceList())
		{
			// The first match is connected and the loop returns at once; with no stored device it
			// never connects.
			if (info != null && device.getAddress().equals(info.deviceID))
			{
				DeviceManager.getInstance().connectDevice(device);
				return true;
			}
		}
		return false;
	}
}
