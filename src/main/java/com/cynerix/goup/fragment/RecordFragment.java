/*
 * Settings screen for data and device housekeeping: five buttons each open a yes/no dialog, and
 * only a yes runs the operation. Local clears, either the user's sleep, run and activity data or
 * the whole database, finish at once, while device operations are asynchronous. The action field
 * remembers which device operation is pending, so the connection callback and the DeviceManager
 * callbacks know what to do. Each of those callbacks resets action to UNDEFINED, sets the
 * connection host back to UNKNOWN and detaches the listener.
 */
package com.cynerix.goup.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.cynerix.goup.db.GoUpDB;
import com.cynerix.goup.manager.ActivityManager;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.RunManager;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.Session.ConnectionHost;
import com.cynerix.goup.manager.SleepManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

public class RecordFragment extends ConnectionFragment {

	/**
	 * UNDEFINED means no device operation is waiting for a callback.
	 */
	public enum Action {
		UNDEFINED, CLEAR_DEVICE_DATA, UNLINK_DEVICE, UNLINK_DEVICE_TO_ACCOUNT, ;
	}
	
	private Action action = Action.UNDEFINED;
	
	private OnClickListener selectButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null)
				listener.onShowMenu();
		}
	};
	
	private OnClickListener clearDeviceButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Context context = getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.r1_do_you_confirm_to_clear_all_data_on_device);
			builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing the device needs a connection first, so this goes through
					// performClearDeviceData rather than calling the device directly.
					performClearDeviceData();
				}
			});
			builder.setNegativeButton(R.string.popup_no, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};
	
	private OnClickListener clearMyDataButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.r1_do_you_confirm_to_clear_all_your_data);
			builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					User user = Session.getInstance().user;
					// Only local records are cleared. With no user logged in, the yes does nothing
					// and no alert appears.
					if (user != null) {
						SleepManager.getInstance().clearSleepData(user);
						RunManager.getInstance().clearRunData(user);
						ActivityManager.getInstance().clearActivityData(user);
						UIUtils.showAlert(R.string.success, R.string.r1_data_was_cleared_successfully, context);
					}
				}
			});
			builder.setNegativeButton(R.string.popup_no, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};
	
	private OnClickListener unlinkDeviceButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.r1_do_you_confirm_to_unlink_the_device);
			builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
					boolean connected = ConnectionManager.getInstance().isCurrentDeviceConnected();
					// Unlinking only goes ahead when the current device is already connected;
					// otherwise the yes has no effect and no message is shown. Closing the data
					// link reports back through onDeviceUnlink.
					if (connected) {
						action = Action.UNLINK_DEVICE;
						Session.getInstance().connectionHost = ConnectionHost.RECORD;
						DeviceManager.getInstance().setListener(deviceManagerListener);
						DeviceManager.getInstance().closeDataLink();
					}
				}
			});
			builder.setNegativeButton(R.string.popup_no, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};
	
	private OnClickListener unlinkDeviceToAccountButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.r1_unlink_device_to_my_accout);
			builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
					boolean connected = ConnectionManager.getInstance().isCurrentDeviceConnected();
					if (connected) {
						action = Action.UNLINK_DEVICE_TO_ACCOUNT;
						Session.getInstance().connectionHost = ConnectionHost.RECORD;
						DeviceManager.getInstance().setListener(deviceManagerListener);
						DeviceManager.getInstance().closeDataLink();
					} 
					// The account-side unlink runs whether or not the device was connected. It
					// drops the session's device and reloads the user straight after closeDataLink
					// is called, without waiting for onDeviceUnlink.
					if (deviceInfo != null) {
						DeviceInfoManager.getInstance().unlinkDevice(deviceInfo);
						Session.getInstance().deviceInfo = null;
						Session.getInstance().loadUser();
					}
				}
			});
			builder.setNegativeButton(R.string.popup_no, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};
	
	private OnClickListener clearAppDataButtonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.confirm);
			builder.setMessage(R.string.r1_do_you_confirm_to_clear_all_app_data);
			builder.setPositiveButton(R.string.popup_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clears the whole database and sets the stored user id to 0 before reloading,
					// so the reload starts from user id 0. The title is refreshed afterwards.
					GoUpDB.getInstance(context).clearDatabase();
					Session.getInstance().setPreferenceUserID(0);
					Session.getInstance().loadUser();
					UIUtils.showAlert(R.string.success, R.string.r1_data_was_cleared_successfully, context);
					updateTitle();
				}
			});
			builder.setNegativeButton(R.string.popup_no, null);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	};

	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
		@Override
		public void onDataDelete(boolean result) {
			// A failed delete shows nothing, but the reset below still runs, so a later operation
			// starts with no pending action.
			if (result) {
				UIUtils.showAlert(R.string.success, R.string.r1_data_was_cleared_successfully, context);
			}
			Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
			DeviceManager.getInstance().setListener(null);
			action = Action.UNDEFINED;
		}
		
		@Override
		public void onDeviceUnlink(boolean result) {
			DLog.e(TAG, "onDeviceUnlink:" + result);
			if (result) {
				// The message depends on which unlink was pending. A success while action is
				// UNDEFINED or CLEAR_DEVICE_DATA shows no alert.
				if (action == Action.UNLINK_DEVICE_TO_ACCOUNT) {
					UIUtils.showAlert(R.string.success, R.string.device_unlinked_to_account_successfully, context);
				} else if (action == Action.UNLINK_DEVICE) {
					UIUtils.showAlert(R.string.success, R.string.device_unlinked_successfully, context);
				}
			}
			Session.getInstance().connectionHost = ConnectionHost.UNKNOWN;
			DeviceManager.getInstance().setListener(null);
			action = Action.UNDEFINED;
		}
	};
	
	/**
	 * context must be set here because the dialog listeners build their dialogs from it. The title
	 * is set up first, then refreshed.
	 */
	private void setUp() {
		context = getActivity();
		setUpTitle();
		setUpButtons();
		updateTitle();
	}
	
	private void setUpButtons() {
		Button unlinkDeviceButton = (Button) findViewById(R.id.unlinkDeviceButton);
		Button unlinkDeviceToAccountButton = (Button) findViewById(R.id.unlinkDeviceToAccountButton);
		Button clearDeviceDataButton = (Button) findViewById(R.id.clearAllDeviceDatautton);
		Button clearMyDataButton = (Button) findViewById(R.id.clearAllMyDataDatautton);
		Button clearAppDataButton = (Button) findViewById(R.id.clearAllAppDataDatautton);
		unlinkDeviceButton.setOnClickListener(unlinkDeviceButtonClickListener);
		unlinkDeviceToAccountButton.setOnClickListener(unlinkDeviceToAccountButtonClickListener);
		clearDeviceDataButton.setOnClickListener(clearDeviceButtonClickListener);
		clearMyDataButton.setOnClickListener(clearMyDataButtonClickListener);
		clearAppDataButton.setOnClickListener(clearAppDataButtonClickListener);
	}
	
	private void performClearDeviceData() {
		// The listener is registered even when no device is linked. action is set before
		// checkAndMakeConnection, so performActionWhenConnectionSuccess sees CLEAR_DEVICE_DATA.
		DeviceManager.getInstance().setListener(deviceManagerListener);
		DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
		if (deviceInfo != null) {
			action = Action.CLEAR_DEVICE_DATA;
			checkAndMakeConnection(ConnectionHost.RECORD);
		} else {
			UIUtils.showAlert(R.string.error, R.string.no_device_linked_your_account, context);
		}
	}
	
	@Override
	public void performActionWhenConnectionSuccess() {
		DLog.e(TAG, "peroformActionWhenConnectionSuccess(A)");
		super.performActionWhenConnectionSuccess();
		DLog.e(TAG, "peroformActionWhenConnectionSuccess(B)");
		// Only a pending device clear acts on a successful connection; other actions fall through
		// untouched.
		switch (action) {
		case CLEAR_DEVICE_DATA:
			DLog.e(TAG, "peroformActionWhenConnectionSuccess(C)");
			// The host and listener are set again right before clearDeviceData, so the result
			// arrives in onDataDelete.
			Session.getInstance().connectionHost = ConnectionHost.RECORD;
			DeviceManager.getInstance().setListener(deviceManagerListener);
			DeviceManager.getInstance().clearDeviceData();
			break;
		default:
			break;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.sc_record, container, false);
		Button selectButton = (Button) findViewById(R.id.selectButton);
		selectButton.setOnClickListener(selectButtonClickListener);
		// This screen hides the tab bar. The select button is wired before setUp, which wires the
		// other buttons.
		if (listener != null)
			listener.setTabBarVisibility(View.GONE);
		setUp();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A resume drops any pending device action, so a connection that succeeds after the screen
		// returns does not clear the device.
		action = Action.UNDEFINED;
	}

	@Override
	public void onPause() {
		// Any dialog shown through UIUtils is dismissed before the screen pauses.
		UIUtils.hideDialog();
		super.onPause(); 
	}
}
