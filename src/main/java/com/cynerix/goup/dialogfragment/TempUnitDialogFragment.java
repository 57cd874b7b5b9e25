/*
 * Shows a fixed three-row list of temperature units and hands the tapped row's position to a
 * single registered listener.
 */
package com.cynerix.goup.dialogfragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Offers the temperature units; which is 0 Celsius, 1 Kelvin, 2 Fahrenheit.
 */
public class TempUnitDialogFragment extends DialogFragment {
	private TempUnitListDialogFragmentListener listener;

	public interface TempUnitListDialogFragmentListener {
		public void onUnitSelected(int which);
	}

	/**
	 * Replaces any earlier listener; only one is held.
	 */
	public void addListener(TempUnitListDialogFragmentListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The order of these strings fixes what which means, so reordering them changes the value
		// every listener receives.
		return new AlertDialog.Builder(getActivity()).setItems(new String[] { "Celsius", "Kelvin", "Fahrenheit" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.onUnitSelected(which);
					}
				}).create();
	}
}
