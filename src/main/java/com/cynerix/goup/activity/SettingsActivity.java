/*
 * Shows a settings screen with styled labels and back and next navigation, and starts and binds
 * BLEService while it is open. onCreate loads the layout, applies a rounded asset font to the
 * labels and tags the two navigation buttons. It then starts and binds the service and registers a
 * receiver for Bluetooth broadcasts. Once bound, the service receives this activity's handler,
 * which only logs the BLE message codes it gets, and onDestroy releases the receiver, handler and
 * binding. service and device are static, so every instance of the activity shares them.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

public class SettingsActivity extends Activity {

	Typeface roundedFont;
	Button selectButton;
	Button nextButton;
	Button previousButton;
	TextView distanceUnitTextView;
	TextView syncDateTextView;

	TextView syncTimeTextView;
	TextView genderTextView;
	TextView ageTextView;
	TextView weightTextView;
	TextView heightTextView;
	TextView timeToBedTextView;

	TextView wakeUpTextView;
	TextView windowTextView;
	TextView sleepHourTextView;
	TextView stepsTextView;
	TextView weightUnitTextView;
	Context context;

	private static BLEService service = null;
	private static BluetoothDevice device = null;
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int REQUEST_SELECT_DEVICE = 1;
	private static BluetoothAdapter btAdapter = null;
	private static final int BLE_PROFILE_CONNECTED = 20;
	private static final int BLE_PROFILE_DISCONNECTED = 21;
	private static final int STATE_READY = 10;
	private static final int STATE_OFF = 10;

	/**
	 * Loads the font once from assets and applies it to each label; createFromAsset fails if the
	 * font file is missing from assets.
	 */
	private void setUpTextViews() {
		roundedFont = Typeface.createFromAsset(getAssets(),
				"fonts/ARLRDBD_0.TTF");

		distanceUnitTextView = findViewById(R.id.distanceUnitTextView);
		distanceUnitTextView.setTypeface(roundedFont);
		syncDateTextView = findViewById(R.id.syncDateTextView);
		syncDateTextView.setTypeface(roundedFont);
		syncTimeTextView = findViewById(R.id.syncTimeTextView);
		syncTimeTextView.setTypeface(roundedFont);
		genderTextView = findViewById(R.id.genderTextView);
		genderTextView.setTypeface(roundedFont);
		ageTextView = findViewById(R.id.ageTextView);
		ageTextView.setTypeface(roundedFont);
		weightTextView = findViewById(R.id.weightTextView);
		weightTextView.setTypeface(roundedFont);
		heightTextView = findViewById(R.id.heightTextView);
		heightTextView.setTypeface(roundedFont);
		timeToBedTextView = findViewById(R.id.timeToBedTextView);
		timeToBedTextView.setTypeface(roundedFont);
		wakeUpTextView = findViewById(R.id.wakeUpTextView);
		wakeUpTextView.setTypeface(roundedFont);
		windowTextView = findViewById(R.id.windowTextView);
		windowTextView.setTypeface(roundedFont);
		sleepHourTextView = findViewById(R.id.sleepHourTextView);
		sleepHourTextView.setTypeface(roundedFont);
		stepsTextView = findViewById(R.id.stepsTextView);
		stepsTextView.setTypeface(roundedFont);
	}

	private void setUpButtons() {
		selectButton = findViewById(R.id.selectButton);
		// Hidden while the two navigation buttons are shown.
		selectButton.setVisibility(View.INVISIBLE);

		previousButton = findViewById(R.id.previousButton);
		previousButton.setVisibility(View.VISIBLE);

		nextButton = findViewById(R.id.nextButton);
		nextButton.setVisibility(View.VISIBLE);

		// The tags carry the direction read by navigationButtonClickListener: -1 closes this
		// screen and 1 opens UserActivity.
		previousButton.setTag(-1);
		nextButton.setTag(1);

		previousButton.setOnClickListener(navigationButtonClickListener);
		nextButton.setOnClickListener(navigationButtonClickListener);
	}

	private void setUpBleService() {

		Intent bindIntent = new Intent(context, BLEService.class);

		// Started as well as bound, so the service keeps running after unbindService in onDestroy;
		// BIND_AUTO_CREATE creates it if the start has not yet done so.
		startService(bindIntent);
		bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Registered on this activity's context and unregistered in onDestroy, so the listener
		// lives only as long as the screen.
		context.registerReceiver(deviceStateListener, intentFilter);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the setup methods, which use it for the service intent and the receiver.
		context = this;
		setContentView(R.layout.sc_settings);

		setUpTextViews();
		setUpButtons();
		setUpBleService();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the synchronizing dialog on every resume, including the first one after onCreate.
		UIUtils.showDialog(context, R.string.synchronizing);
	}

	@Override
	protected void onDestroy() {
		// Releases what onCreate registered and bound, and the handler given to the service.
		context.unregisterReceiver(deviceStateListener);
		if (service != null)
			service.setActivityHandler(null);
		unbindService(serviceConnection);
		super.onDestroy();
	}
	
	private View.OnClickListener navigationButtonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent callingIntent;
			// The tag is unboxed as an Integer, so only buttons set up in setUpButtons may use
			// this listener; any tag value other than -1 or 1 falls through the switch and does
			// nothing.
			int tag = (Integer) v.getTag();
			switch (tag) {
			case -1:
				finish();
				break;
			case 1:
				callingIntent = new Intent(context, UserActivity.class);
				startActivity(callingIntent);
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_SELECT_DEVICE:
			// A cancelled pick or missing data leaves device unchanged.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String deviceAddress = data
						.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
				device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(
						 deviceAddress);
				DLog.e("", "... onActivityResult" + "device.address=="
						+ device + "mserviceValue" + service);

			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == Activity.RESULT_OK) {
				Toast.makeText(context, "Bluetooth has turned on ",
						Toast.LENGTH_SHORT).show();
			} else {
				DLog.e("", "BT not enabled");
				Toast.makeText(context, "Problem in BT Turning ON ",
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Accepted without action, so it is not logged as a wrong code.
		case 100: {
		}
			break;
		default:
			DLog.e("", "wrong requst Code");
			break;
		}
	}

	/**
	 * Logs bond-state changes and adapter state changes; the extracted device and states are only
	 * logged.
	 */
	private BroadcastReceiver deviceStateListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action
					.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				final BluetoothDevice dev = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				final int state = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, -1);
				DLog.e("", "BluetoothDevice.ACTION_BOND_STATE_CHANGED");
			}

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
						BluetoothAdapter.ERROR);
				DLog.e("", "BluetoothAdapter.ACTION_STATE_CHANGED"
						+ "state is" + state);

			}
		}
	};


	/**
	 * Codes matched against Message.what in handler, each of which is only logged.
	 */
	private static final int BLE_CONNECT_MSG = 1;
	private static final int BLE_DISCONNECT_MSG = 2;
	private static final int BLE_READY_MSG = 3;
	private static final int BLE_VALUE_MSG = 4;
	private static final int BLE_WRITE_MSG = 5;

	/**
	 * Messages with any other code go to the base Handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BLE_CONNECT_MSG:
				DLog.e("", "BLE_CONNECT_MSG");
				break;
			case BLE_DISCONNECT_MSG:
				DLog.e("", "BLE_DISCONNECT_MSG");
				break;
			case BLE_READY_MSG:
				DLog.e("", "BLE_READY_MSG");
				break;
			case BLE_VALUE_MSG:
				DLog.e("", "BLE_VALUE_MSG");
				break;
			case BLE_WRITE_MSG:
				DLog.e("", "BLE_WRITE_MSG");
				break;
			default:
				super.handleMessage(msg);
				break;

			}
		};
	};

	/**
	 * On connect, the binder is cast to BLEService.LocalBinder, so this works only with a service
	 * in the same process; the activity's handler is then handed to the service.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder rawBinder) {
			service = ((BLEService.LocalBinder) rawBinder).getService();
			DLog.e("", "onServiceConnected mService= "
					+ service);
			service.setActivityHandler(handler);

		}

		public void onServiceDisconnected(ComponentName classname) {
			// Cleared so onDestroy does not call into a service that has disconnected.
			service = null;
		}
	};

}
