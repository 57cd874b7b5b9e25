/*
 * Runs the dialogs shown when the user picks a Bluetooth device to connect. The listener from
 * createDeviceListDialogFragmentListener records the chosen index. It then either switches the
 * session to the user already linked to that device's address and connects, or opens chained
 * alerts: user-not-found, then upgrade, then clear-before-upgrade. Each of these alerts that
 * connects does so through connectAtSelectedIndex, which looks up the shared selectedIndex in
 * DeviceManager's current list. goToSignUp is set whenever the session user is dropped, and here
 * it is exposed only through its getter.
 */
package com.cynerix.goup.util;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;

import com.cynerix.goup.dialogfragment.DeviceListDialogFragment;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.model.User;
import com.cynerix.smarttemperature.R;

import java.util.List;

public class DeviceShowUtils {
	private Context context;
	private boolean goToSignUp;
	/**
	 * Index into DeviceManager's device list. It defaults to 0, and each selection in the dialog
	 * listener overwrites it.
	 */
	private int selectedIndex = 0;
	public Context getContext() {
		return context;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public boolean isGoToSignUp() {
		return goToSignUp;
	}
	public void setGoToSignUp(boolean goToSignUp) {
		this.goToSignUp = goToSignUp;
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}
	public void setSelectedIndex(int selectedIndex) {
		
		this.selectedIndex = selectedIndex;
	}
	public DeviceShowUtils(Context context) {
		this.context = context;
	}
	
	public DeviceShowUtils(Context context,int selectedIndex) {
		this.context = context;
		this.selectedIndex = selectedIndex;
	}
	public DeviceShowUtils(Context context,boolean goToSignUp) {
		this.context = context;
		this.goToSignUp = goToSignUp;
	}
	public DeviceShowUtils(Context context,boolean goToSignUp,int selectedIndex) {
		this.context = context;
		this.goToSignUp = goToSignUp;
		this.selectedIndex = selectedIndex;
	}
	/**
	 * Connect the device at the selected index.
	 */
	public void connectAtSelectedIndex() {
		List<BluetoothDevice> deviceList = DeviceManager.getInstance()
				.getDeviceList();
		// Only the upper bound is checked. If the list has shrunk since the selection, nothing
		// happens and no connecting dialog appears. Example: selectedIndex 2 with a two-device
		// list does nothing.
		if (selectedIndex < deviceList.size()) {
			BluetoothDevice thisDevice = deviceList
					.get(selectedIndex);
			UIUtils.showDialog(context, R.string.connecting);
			DeviceManager.getInstance().connectDevice(thisDevice);
		}
	}

	/**
	 * Show alert when upgrade device.
	 */
	public void showUpgradeAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.c2_new_device_found);
		builder.setMessage(R.string.c2_data_with_the_new_device);
		// Yes moves on to the clear-data alert instead of connecting. No only closes the dialog,
		// so no connection starts from this alert.
		builder.setPositiveButton(R.string.popup_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						showClearBeforeUpgradeAlert();
					}
				});
		builder.setNegativeButton(R.string.popup_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Dismiss dialog
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
		return;
	}

	/**
	 * Show alert if data clear is required when upgrading device firmware.
	 */
	public void showClearBeforeUpgradeAlert() {
		// Ask user before upgrading
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.c2_new_device_found);
		builder.setMessage(R.string.c2_clear_data_before_upgrade);
		builder.setPositiveButton(R.string.popup_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Sleep, run and activity data are cleared only when a session user
						// exists. The device at selectedIndex is connected afterwards in either
						// case, and No connects without clearing anything.
						User user = Session.getInstance().user;
						if (user != null) {
							// Delete sleep data of user
							SleepManager.getInstance().clearSleepData(user);

							// Delete run data of user
							RunManager.getInstance().clearRunData(user);

							// Delete activity data of user
							ActivityManager.getInstance().clearActivityData(
									user);
						}

						// Connect device
						connectAtSelectedIndex();
					}
				});
		builder.setNegativeButton(R.string.popup_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Connect device
						connectAtSelectedIndex();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Select which device you want to connect in the Dialog list and create a
	 * DeviceListDialogFragmentListener to listen the event when the user have
	 * selected
	 * 
	 * @return
	 */
	public DeviceListDialogFragment.DeviceListDialogFragmentListener createDeviceListDialogFragmentListener() {
		return new DeviceListDialogFragment.DeviceListDialogFragmentListener() {
			@Override
			public void onDeviceSelected(final int which) {
				// Stored before the checks below, so any alert that opens later connects to this
				// same index.
				selectedIndex = which;
				List<BluetoothDevice> deviceList = DeviceManager
						.getInstance().getDeviceList();
				if (which < deviceList.size()) {
					BluetoothDevice device = deviceList.get(which);
					if (device != null) {
						// The device's hardware address looks up a user already linked to that
						// device.
						User user = DeviceInfoManager.getInstance()
								.getUserByDeviceID(device.getAddress());
						if (user != null) {
							// The stored user ID is switched and the session reloaded before
							// connecting, so the connection runs under the linked user.
							Session.getInstance().setPreferenceUserID(
									user.userID);
							Session.getInstance().loadUser();
							DeviceManager.getInstance().connectDevice(device);
							UIUtils.showDialog(context, R.string.connecting);
						} else {
							// No linked user was found. If someone is logged in, ask before
							// replacing them; otherwise clear the session and connect directly.
							User sessionUser = Session.getInstance().user;
							if (sessionUser != null) {
								showUserNotFoundAlert();
							} else {
								// User not loaded, connect anyway
								goToSignUp = true;
								// Settings are cleared together with the user, so AppUtils'
								// formatters fall back to the 12-hour form and miles until new
								// settings are set.
								Session.getInstance().user = null;
								Session.getInstance().settings = null;
								connectAtSelectedIndex();
							}
						}
					}
				}
			}
		};
	}

	/**
	 * Yes drops the session user and settings, sets goToSignUp and connects. No goes on to
	 * showUpgradeAlert, which may in turn offer to clear data before connecting.
	 */
	public void showUserNotFoundAlert() {
		// Ask for whether you want to create a new one
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.c2_new_device_found);
		builder.setMessage(R.string.c2_new_device_found);
		builder.setPositiveButton(R.string.popup_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Set user to null
						goToSignUp = true;
						Session.getInstance().user = null;
						Session.getInstance().settings = null;

						connectAtSelectedIndex();
					}
				});
		builder.setNegativeButton(R.string.popup_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						showUpgradeAlert();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}
}
