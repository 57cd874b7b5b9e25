/*
 * Runs as a sticky foreground service that watches phone calls, incoming SMS, an app-specific
 * notification broadcast and Bluetooth state, and keeps the current device connected and synced.
 * onCreate wires the telephony and broadcast listeners and registers the Bluetooth receiver. If
 * Bluetooth is on, it also starts checkConnectionRunnable, which reposts itself on the main-thread
 * handler every 30 or 60 seconds. The runnable starts discovery or a timed sync through
 * DeviceManager and hands over deviceManagerListener, whose callbacks connect a matching device or
 * clear the listener. Bluetooth turning on restarts the check chain, turning off drops the
 * connection, and onDestroy undoes the registrations.
 */
package com.cynerix.goup.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.cynerix.goup.listener.NotificationListener;
import com.cynerix.goup.listener.PhoneListener;
import com.cynerix.goup.listener.SMSContentObserver;
import com.cynerix.goup.listener.SMSListener;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.WorkoutManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.util.DLog;
import com.cynerix.newco.core.R;

import java.util.Calendar;

@SuppressLint("NewApi")
public class CallMonitorService extends Service {

	public static final String TAG = "CallMonitorService";
	private static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	protected TelephonyManager telephonyManager;
	protected PhoneListener phoneListener = new PhoneListener();
	
	protected SMSListener smsListener = new SMSListener();
	
	private SMSContentObserver smsContentObserver;
	/**
	 * Created on the main thread that constructs the service, so checkConnectionRunnable runs on
	 * the main looper.
	 */
	private Handler handler = new Handler();

	protected NotificationListener notificationListener = new NotificationListener();
	
	@Override
	public IBinder onBind(Intent intent) {
		 return null;
	}
	
	@Override
	 public void onCreate() {
		DLog.e(TAG, "onCreate");
		super.onCreate();
	
		setUpTelephonyManager(getApplicationContext());
		//Registering BroadcastReceiver corresponsing to the BluetoothAdapter Intent
	    final IntentFilter bluetoothIntentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
	    // Registered on the application context, so onDestroy must unregister it from that same
	    // context.
	    getApplicationContext().registerReceiver(mBluetoothAdapterReceiver, bluetoothIntentFilter);
	    // When Bluetooth is off, no check starts here; the STATE_ON branch of
	    // mBluetoothAdapterReceiver starts it later.
	    if (DeviceManager.getInstance().isBluetoothEnabled())
	    	handler.post(checkConnectionRunnable);
	    
	 	// Notification id 1 marks the service as foreground, which makes the system less likely to
	 	// stop it.
	 	startForeground(1, buildForegroundNotification());
	 }

	@Override
	 public int onStartCommand(Intent intent, int flags, int startId) {
		DLog.e(TAG, "onStartCommand " + intent);
		// START_STICKY asks the system to recreate the service after it is killed, running
		// onCreate again. The intent may then be null, which only reaches the log here.
		return START_STICKY;
	 }
	
	@Override
	 public void onDestroy() {
		DLog.e(TAG, "onDestroy");
		// What onCreate started and registered ends here, so a recreated service does not repeat it.
		handler.removeCallbacks(checkConnectionRunnable);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		getApplicationContext().unregisterReceiver(mBluetoothAdapterReceiver);
		getApplicationContext().unregisterReceiver(smsListener);
		getApplicationContext().unregisterReceiver(notificationListener);
		DeviceManager.getInstance().disconnectCurrentDevice();
		super.onDestroy();
	 }

	protected void setUpTelephonyManager(Context context) {
		phoneListener.setUp(context);
		smsListener.setUp(context);
		notificationListener.setUp(context);

		DLog.e(TAG, "setUpTelephonyManager");
		telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Call state changes go to phoneListener until onDestroy passes LISTEN_NONE.
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			
		if(smsListener == null)
			smsListener = new SMSListener();  

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(SMS_RECEIVED_ACTION);
		// Priority 1000 places this receiver early among the ordered receivers of the SMS
		// broadcast.
		intentFilter.setPriority(1000);
		context.registerReceiver(smsListener, intentFilter);

		
		String simSerial = telephonyManager.getSimSerialNumber();
		String phoneNumber = telephonyManager.getLine1Number();
		// Only whether each value exists is logged, never the value itself.
		DLog.e(TAG, "simSerial:" + (simSerial != null ? "<present>" : null));
		DLog.e(TAG, "phoneNumber:" + (phoneNumber != null ? "<present>" : null));
		
		// notificationListener receives only broadcasts sent with exactly this action string.
		String notificationAction = "com.cynerix.notification";
		IntentFilter filter      = new IntentFilter();
        filter.addAction(notificationAction);
        context.registerReceiver(notificationListener, filter);
		
		}
	
	/**
	 * A self-rescheduling check, first posted at start when Bluetooth is on, or when it turns
	 * on. It only acts while no connection host is set, the adapter exists and is on, and the
	 * device is known and not CRACKER.
	 */
	public Runnable checkConnectionRunnable = new Runnable() {
		  public void run() {
			  boolean doSync = false;
			  Session.ConnectionHost connectionHost = Session.getInstance().connectionHost;
			  DeviceInfo deviceInfo = Session.getInstance().deviceInfo;
			  DLog.e(TAG, "connectionHost:" + connectionHost);
				
			  //Make sure bluetooth available on the device
			  	BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();

				// Unless no connection host is set, Bluetooth exists and is on, and a known
				// non-CRACKER device is set, nothing is done beyond scheduling the next run 30 s
				// later.
				if (connectionHost == Session.ConnectionHost.UNKNOWN
						&& bluetoothAdapter != null
						&& bluetoothAdapter.isEnabled() && deviceInfo!=null && deviceInfo.getDeviceType() != DeviceInfo.DeviceType.CRACKER) {
					 DLog.e(TAG, "checkConnectionRunnable(B)");
					// Three cases: when fully connected nothing happens. When DeviceManager is
					// connected but the current device is not, it only logs. Otherwise a discovery
					// starts, with deviceManagerListener set to react to what is found.
					if (DeviceManager.getInstance().isConnected() && ConnectionManager.getInstance().isCurrentDeviceConnected()) {
						DLog.e(TAG, "OK");
					} else if (DeviceManager.getInstance().isConnected()) {
							DLog.e(TAG, "not isConnected");
					} else {
						DeviceManager.getInstance().discoverAll();
						DeviceManager.getInstance().setListener(deviceManagerListener);
						DLog.e(TAG, "connectIfMatchCurrentUser");
					}

						Calendar c = Calendar.getInstance();
				         int minutes = c.get(Calendar.MINUTE);
				         int hour = c.get(Calendar.HOUR_OF_DAY);
				         // Lists every hour from 0 to 23, so at minute 0 a sync is due each hour.
				         int[] syncHour = new int[]{
				        		 1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,0
				        		 };
				         
				         if (minutes == 0 ){
				        	for(int i=0; i<syncHour.length; i++) {
				        		if (hour == syncHour[i]) {
				        			doSync = true;
				        		}
				        	}
				         }
				         
				         // Only hour 0 is listed, adding one extra sync slot at 00:20.
				         int[] syncMin = {
				        		 0,
				         };
				         if (minutes == 20) {
				        	 for(int i=0; i<syncMin.length; i++) {
				         		if (hour == syncMin[i])
				         			doSync = true;
				        	 }
				         }
				         			  
				       // A due sync also needs the current device connected and a workout run mode
				       // that is neither RUN_MODE_START nor RUN_MODE_STOP.
				       if (doSync
						&& ConnectionManager.getInstance().isCurrentDeviceConnected()
	        		     && (WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_START && WorkoutManager.getInstance().runMode != WorkoutManager.RunMode.RUN_MODE_STOP) ) {
				        	   DeviceManager.getInstance().syncData();
								DLog.e(TAG, "performSync");
								DeviceManager.getInstance().setListener(deviceManagerListener);
								doSync = true;
							}
				         }
				
				// The delay follows the time check, not whether a sync ran. A run at 10:00:15
				// schedules the next one for 10:01:15, past minute 0, so the 30 s cadence cannot
				// act on the same slot twice. Every other run waits 30 s.
				long delay = doSync ? 1000*60 : 30000;
				//If do sync, delay run replace 30s to 60s, make sure sync data success
		        handler.postDelayed(this, delay);
		  }
		};
	
	/**
	 * onDeviceDiscover tries to connect a device matching the current user and clears the listener
	 * only once that succeeds. onDataSync clears it whatever the result.
	 */
	private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
		
		@Override
		public void onDeviceDiscover(boolean found, BluetoothDevice device) {
			// Ignored once a connection host is set, matching the runnable's own precondition.
			if (Session.getInstance().connectionHost == Session.ConnectionHost.UNKNOWN) {
				DLog.e(TAG, "onDeviceDiscover" + found);
				boolean connected = ConnectionManager.getInstance().connectIfMatchCurrentUser();
				if (connected) {
					DeviceManager.getInstance().setListener(null);
				}
			}
		}
		
		@Override
		public void onDataSync(boolean success) {
			DLog.e(TAG, "onDataSync");
				DeviceManager.getInstance().setListener(null);
		}
	};

	
	private final BroadcastReceiver mBluetoothAdapterReceiver = new BroadcastReceiver() {
	    
		@Override
	    public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
	             
	        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
	            // A missing extra yields ERROR, which matches no case and does nothing.
	            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
	            switch(state){
	                case BluetoothAdapter.STATE_OFF:
	                	Log.e(TAG,"Bluetooth off");
	                	//Bluetooth has been turned off; drop the current device connection
	                    DeviceManager.getInstance().disconnectCurrentDevice();
	                    break;
	                case BluetoothAdapter.STATE_TURNING_OFF:
	                	Log.e(TAG,"Turning Bluetooth off...");
	                    break;
	                case BluetoothAdapter.STATE_ON:
	                	Log.e(TAG,"Bluetooth on");
	                	// Removing first keeps a single chain of checks. Without it, a run already
	                	// pending plus this new one would double the polling rate.
	                	handler.removeCallbacks(checkConnectionRunnable);
	                	handler.postDelayed(checkConnectionRunnable, 0);
		           
	                    break;
	                case BluetoothAdapter.STATE_TURNING_ON:
	                	Log.e(TAG,"Turning Bluetooth on...");
	                    break;
	            }
	        }
	    }
	};
	
	/**
	 * Builds an ongoing notification titled with the app name, as startForeground requires.
	 */
	private Notification buildForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        builder.setOngoing(true);
        builder.setContentTitle(getString(R.string.app_name));
        return(builder.build());
    }
}
