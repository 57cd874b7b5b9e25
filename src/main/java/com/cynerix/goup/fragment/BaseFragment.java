/*
 * Gives the app's screens a shared base. onAttach stores the activity as context and, if it
 * implements BaseFragmentListener, as listener; subclasses set view after inflating. The title
 * helpers run in order: setUpTitle once the view exists, then updateTitle whenever connection
 * state may have changed.
 */
package com.cynerix.goup.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.smarttemperature.R;

import java.util.TimeZone;

/**
 * The base of the app's screens. It keeps the hosting activity as context and, when that activity
 * is a BaseFragmentListener, as listener; subclasses inflate view and look their views up in it.
 */
public abstract class BaseFragment extends Fragment {
	protected static final String TAG = "BaseFragment";
	protected Context context;
	protected View view;
	protected BaseFragmentListener listener;
	/**
	 * Read once when the fragment is constructed, so a later change to Session.appTimeZone is not
	 * seen by this instance.
	 */
	protected TimeZone timeZone = Session.getInstance().appTimeZone;
	private TextView titleTextView;

	/** For a screen's menu button. */
	protected OnClickListener selectButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// listener stays null when the host activity does not implement BaseFragmentListener,
			// and the click then does nothing.
			if (listener != null)
				listener.onShowMenu();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		if (activity instanceof BaseFragmentListener)
			listener = (BaseFragmentListener) activity;
	}

	protected View findViewById(int id) {
		// Throws a NullPointerException if view has not been set yet.
		return view.findViewById(id);
	}

	/**
	 * Finds the screen's title, if its layout has one.
	 */
	protected void setUpTitle() {
		// Leaves the title null when view is unset or the layout has no titleTextView, and
		// updateTitle then does nothing.
		titleTextView = view == null ? null : view.findViewById(R.id.titleTextView);
	}

	/**
	 * Shows the connected device's name in the title, or "Disconnected".
	 */
	protected void updateTitle() {
		if (titleTextView != null) {
			DeviceManager manager = DeviceManager.getInstance();
			// Falls back to "Disconnected" both when not connected and when connected without
			// deviceInfo.
			titleTextView.setText(manager.isConnected() && manager.deviceInfo != null ? manager.deviceInfo.name : "Disconnected");
		}
	}
}
