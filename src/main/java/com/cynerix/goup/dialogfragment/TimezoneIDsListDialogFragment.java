/*
 * Shows every time-zone id the runtime knows as a list dialog and passes the tapped row's position
 * to a single registered listener.
 */
package com.cynerix.goup.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.TimeZone;

/**
 * Lists TimeZone.getAvailableIDs() in array order; which is the index of the picked id.
 */
public class TimezoneIDsListDialogFragment extends DialogFragment {
	private TimezoneIDsListDialogFragmentListener listener;

	public interface TimezoneIDsListDialogFragmentListener {
		public void onTimezoneSelected(int which);
	}

	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void addListener(TimezoneIDsListDialogFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The rows are the array exactly as returned here, so which is turned into an id by
		// indexing the same getAvailableIDs() order.
		return new AlertDialog.Builder(getActivity()).setItems(TimeZone.getAvailableIDs(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null)
					listener.onTimezoneSelected(which);
			}
		}).create();
	}
}
