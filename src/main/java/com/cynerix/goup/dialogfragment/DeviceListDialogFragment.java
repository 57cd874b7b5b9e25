/*
 * Builds a list dialog from the devices DeviceManager holds at the moment the dialog is created,
 * and passes the tapped row's position to a single registered listener. Rows follow
 * getDeviceList() order, so row n stands for device n of that list.
 */
package com.cynerix.goup.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cynerix.goup.manager.DeviceManager;

import java.util.List;

/**
 * Lists the devices found by the last scan, in DeviceManager.getDeviceList() order; which is the
 * index of the picked one.
 */
public class DeviceListDialogFragment extends DialogFragment {
	private DeviceListDialogFragmentListener listener;

	public interface DeviceListDialogFragmentListener {
		public void onDeviceSelected(int which);
	}

	/**
	 * Replaces any listener set earlier; only one is held.
	 */
	public void addListener(DeviceListDialogFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		List<BluetoothDevice> devices = DeviceManager.getInstance().getDeviceList();
		String[] names = new String[devices.size()];
		for (int i = 0; i < names.length; i++) {
			String name = devices.get(i).getName();
			// A named device shows its name, two spaces, then its address; a device whose name is
			// null shows the address alone.
			names[i] = (name == null ? "" : name + "  ") + devices.get(i).getAddress();
		}
		return new AlertDialog.Builder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Without a listener the tap only closes the dialog.
				if (listener != null)
					listener.onDeviceSelected(which);
			}
		}).create();
	}
}
