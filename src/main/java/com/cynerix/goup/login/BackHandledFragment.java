/*
 * Lets the host activity route Back to the fragment that started last.
 */
package com.cynerix.goup.login;

import android.app.Fragment;

/**
 * A fragment that gets Back first: when it starts it tells its activity (a BackHandledInterface)
 * that it is the selected one.
 */
public abstract class BackHandledFragment extends Fragment {

	/** Whether the fragment handled Back itself. */
	public abstract boolean onBackPressed();

	@Override
	public void onStart() {
		// The host activity must implement BackHandledInterface, or onStart throws
		// ClassCastException.
		super.onStart();
		((BackHandledInterface) getActivity()).setSelectedFragment(this);
	}
}
