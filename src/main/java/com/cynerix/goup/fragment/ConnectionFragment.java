/*
 * Drives a connect-then-act sequence through DeviceManager callbacks: discovery, connection,
 * service discovery and data link each advance a progress dialog, and any failure ends in an
 * alert. Session.connectionHost and the DeviceManager listener are claimed at the start and
 * released on both success and failure, so later callbacks stop reaching this fragment.
 */
package com.cynerix.goup.fragment;

import android.bluetooth.BluetoothDevice;

import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

/**
 * The base of the screens that talk to the current user's device: checkAndMakeConnection finds,
 * connects and links that device when it is not connected yet, then calls
 * performActionWhenConnectionSuccess.
 */
public abstract class ConnectionFragment extends BaseFragment {

	private DeviceManagerListener connectionListener = new DeviceManagerListener() {
		@Override
		public void onDeviceDiscover(boolean success, BluetoothDevice device) {
			if (success) {
				// connectIfMatchCurrentUser decides whether a connection starts; the connecting
				// dialog is shown only when it returns true.
				if (ConnectionManager.getInstance().connectIfMatchCurrentUser())
					UIUtils.showDialog(context, R.string.connecting);
			} else {
				fail(R.string.device_not_found);
			}
		}

		@Override
		public void onDeviceConnect(boolean success, BluetoothDevice device) {
			// A successful connection changes nothing here; the sequence continues in
			// onServiceDiscover.
			if (!success)
				fail(R.string.connect_failed);
		}

		@Override
		public void onServiceDiscover(boolean success) {
			if (success) {
				UIUtils.showDialog(context, R.string.s4_linking);
				// The link result arrives later in onDeviceLink.
				DeviceManager.getInstance().makeDataLink();
			} else {
				fail(R.string.connect_failed);
			}
		}

		@Override
		public void onDeviceLink(boolean success, BluetoothDevice device) {
			DLog.e(TAG, "onDeviceLink" + success);
			// The base implementation releases the dialog, host and listener; an override that
			// skips super leaves them held.
			if (success)
				performActionWhenConnectionSuccess();
			else
				fail(R.string.link_failed);
		}

		@Override
		public void onDeviceTimeout() {
			fail(R.string.link_failed);
		}

		@Override
		public void onDeviceDisconnected() {
			fail(R.string.connect_failed);
		}

		@Override
		public void onDevicePairError() {
			fail(R.string.pair_error);
		}
	};

	/**
	 * Calls performActionWhenConnectionSuccess at once when the current user's device is
	 * connected; otherwise discovers, connects and links it first, showing the progress and, on a
	 * failure, an alert.
	 */
	protected void checkAndMakeConnection(ConnectionHost host) {
		if (!DeviceManager.getInstance().isBluetoothEnabled()) {
			UIUtils.showAlert(R.string.error, R.string.turn_on_bluetooth_alert, context);
			return;
		}
		// When already connected, the action runs straight away, and no dialog, host or listener
		// is set up.
		if (ConnectionManager.getInstance().isCurrentDeviceConnected()) {
			performActionWhenConnectionSuccess();
			return;
		}
		// Stays set until the success path or fail resets it to UNKNOWN.
		Session.getInstance().connectionHost = host;
		DeviceManager.getInstance().setListener(connectionListener);
		DeviceManager.getInstance().discoverAll();
		// Later steps replace this message with connecting and linking.
		UIUtils.showDialog(context, R.string.discovering);
	}

	/**
	 * Ends the connection's progress and bookkeeping; a subclass then sends its request.
	 */
	public void performActionWhenConnectionSuccess() {
		UIUtils.hideDialog();
		Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
		DeviceManager.getInstance().setListener(null);
	}

	private void fail(int message) {
		// Every failure path ends here, so each leaves the same state as success apart from the
		// alert.
		UIUtils.hideDialog();
		UIUtils.showAlert(R.string.error, message, context);
		Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
		DeviceManager.getInstance().setListener(null);
	}
}
