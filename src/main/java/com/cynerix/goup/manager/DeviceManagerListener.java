/*
 * Provides a base callback class in which every method has an empty body, so a subclass overrides
 * only the events it needs and inherits silent no-ops for the rest. Most callbacks report a single
 * success flag. A few carry a device, an address, raw byte arrays, counts or coordinates instead.
 * The class holds no state and acts on nothing by itself.
 */
package com.cynerix.goup.manager;

import android.bluetooth.BluetoothDevice;

/**
 * The class is not abstract, so it can be instantiated directly as a listener that ignores every
 * event.
 */
public class DeviceManagerListener
{
	public void onDeviceDiscover(boolean hasBond, BluetoothDevice device)
	{
	}

	public void onDeviceConnect(boolean isSuccess, BluetoothDevice device)
	{
	}

	public void onDeviceLink(boolean isSuccess, BluetoothDevice device)
	{
	}

	public void onDeviceTimeout()
	{
	}

	public void onDataSync(boolean isSuccess)
	{
	}

	public void onDataDelete(boolean isSuccess)
	{
	}

	public void onSettingsSync(boolean isSuccess)
	{	
	}

	public void onAllSettingsGet(boolean isSuccess)
	{
	}

	public void onBatteryLevelUpdate(int level)
	{
	}

	public void onCalibrationSync(boolean isSuccess)
	{
	}

	public void onStrideSuccessSet(boolean isSuccess)
	{
	}
	
	public void onServiceConnect()
	{
	}
	
	public void onServiceDisconnect()
	{
	}
	
	public void onDeviceConnected(String address)
	{
	}

	/**
	 * This overload takes no address and is separate from the one below. Overriding only one of
	 * the two onDeviceDisconnected variants leaves the other as a no-op, so a subclass that must
	 * see every disconnect should override both.
	 */
	public void onDeviceDisconnected()
	{
	}

	public void onDeviceDisconnected(String address)
	{
	}
	
	public void onDeviceUnlink(boolean isSuccess)
	{
	}
	
	public void onDevicePairError()
	{
	}
	
	public void onLinklossOccur()
	{		
	}
	
	public void onServiceDiscover(boolean isSuccess)
	{
	}

	public void onCaloriesSync(boolean isSuccess)
	{
	}

	public void onUsernameSync(boolean isSuccess)
	{
	}

	public void onBleVersionUpdate(String bleVersion)
	{
	}

	public void onRequestUpgrade(boolean isSuccess)
	{
	}

	public void onUpgradeTimeout()
	{
	}

	public void onEndUpgrade(boolean isSuccess)
	{
	}

	public void onSendUpgrade()
	{
	}

	public void onStartHeartRateMonitor(boolean isSuccess)
	{
	}

	public void onStopHeartRateMonitor(boolean isSuccess)
	{
	}

	public void onDeviceBusy()
	{
	}

	/**
	 * The numbered get and set callbacks are distinct methods, so each one must be overridden
	 * separately.
	 */
	public void onGetSettings0(boolean isSuccess)
	{
	}

	public void onGetSettings1(boolean isSuccess)
	{
	}

	public void onGetSettings2(boolean isSuccess)
	{
	}

	public void onSetSettings0(boolean isSuccess)
	{
	}

	public void onSetSettings1(boolean isSuccess)
	{
	}

	public void onSetSettings2(boolean isSuccess)
	{
	}

	public void onStartExercise(boolean isSuccess)
	{
	}

	public void onStopExercise(boolean isSuccess)
	{
	}

	public void onSaveExercise(boolean isSuccess)
	{
	}

	public void onGpsGetBasic(boolean isSuccess)
	{
	}

	public void onGpsGetFile(boolean isSuccess)
	{
	}
	
	public void onGetTrackRecord(boolean isSuccess)
	{
	}
	
	/**
	 * The byte array is passed through without any parsing in this class, so any decoding must
	 * happen in the overriding method.
	 */
	public void onUpdateHRM(boolean isSuccess,BluetoothDevice device,byte[] heartRateData)
	{
	}

	public void onUpdateBIKE(boolean isSuccess,BluetoothDevice device,byte[] speedCadenceData)
	{
	}

	public void onUpdateSHOES(boolean isSuccess,BluetoothDevice device,byte[] footpodData)
	{
		
	}

	public void onSendVibration(boolean isSuccess)
	{
	}

	public void onSetReminder(boolean isSuccess)
	{
	}
	public void onSetEvent(boolean isSuccess)
	{
	}
	public void onHeartRateSettingsSync(boolean isSuccess)
	{
	}
	
	/**
	 * Coordinates arrive as raw doubles and are not checked or converted here.
	 */
	public void onGPSUpdated(double latitude,double longitude)
	{
	}
	
	public void onSpeedUpdated(double speed)
	{		
	}

	public void onSetWeather(boolean isSuccess)
	{
	}

	public void onProgressDataGot(int fileIndex,int fileNumber)
    {
    }
    
    public void onRealTimeDataGot(boolean isSuccess)
    {
    }
}
