/*
 * Runs the first-launch screen: the user can connect a Bluetooth device, skip to the home tab or
 * open a manual. Tapping the connect button installs deviceManagerListener on the DeviceManager
 * singleton. It then either links the already connected current device, drops another connected
 * device first, or starts discovery with a polling runnable that offers a device list once any
 * device turns up. The listener callbacks drive the rest: service discovery leads to a data link,
 * and a successful link calls performNext. performNext opens TabActivity when the device maps to a
 * stored user and SignUpActivity otherwise. The fields needConnect, hasPairError and retry are
 * shared between the click handler and the callbacks.
 */
package com.cynerix.goup.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cynerix.goup.adapter.LoginPagerAdapter;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.dialogfragment.DeviceListDialogFragment;
import com.cynerix.goup.fragment.BaseFragmentListener;
import com.cynerix.goup.fragment.UseManualFragment;
import com.cynerix.goup.login.BackHandledFragment;
import com.cynerix.goup.login.BackHandledInterface;
import com.cynerix.goup.manager.ConnectionManager;
import com.cynerix.goup.manager.DeviceInfoManager;
import com.cynerix.goup.manager.DeviceManager;
import com.cynerix.goup.manager.DeviceManagerListener;
import com.cynerix.goup.manager.Session;
import com.cynerix.goup.manager.UserManager;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.User;
import com.cynerix.goup.signup.LoginMainFragment;
import com.cynerix.goup.util.DLog;
import com.cynerix.goup.util.UIUtils;
import com.cynerix.smarttemperature.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements BackHandledInterface so a fragment can register itself through setSelectedFragment
 * and get the first chance to handle the back key.
 */
public class NewFirstTimeActivity extends Activity implements BaseFragmentListener, BackHandledInterface {
    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    
    private static final int BLE_PROFILE_CONNECTED = 20;
    private static final int BLE_PROFILE_DISCONNECTED = 21;
    private static final int STATE_OFF = 10;
    private static final int STATE_READY = 10;
    
    // log
    public static final String TAG = "FirstTimeActivity";

    /**
     * Set to this activity in onCreate and used for dialogs, toasts and intents; it is null before
     * onCreate runs.
     */
    protected Context context;

    private static BLEService service = null;
    private static  BluetoothDevice device = null;
    private static  BluetoothAdapter btAdapter = null;
    private ViewPager viewPager;
    private LoginPagerAdapter vpAdapter;
    private ArrayList<View> views;

    private LoginMainFragment loginMainFragment;
    // Different point images
    private ImageView[] points;


    // Current page index
    private int currentIndex;

    // String resource IDs
    private final static int[] pageTitles = { R.string.l1_daily_activity,
            R.string.l1_notifications, R.string.l1_sleep_alarms,
            R.string.l1_wireless_syncing };
    /**
     * Index i of this array, of pageContents1 and of pageTitles belongs to the same page; each
     * holds four entries.
     */
    private final static int[] pageContents = { R.string.l1_daily_activity_content,
            R.string.l1_notifications_content, R.string.l1_sleep_alarms_content,
            R.string.l1_wireless_syncing_content };
    private final static int[] pageContents1 = {
            R.string.l1_daily_activity_content1, R.string.l1_notifications_content1,
            R.string.l1_sleep_alarms_content1, R.string.l1_wireless_syncing_content1};

    /**
     * Created with no looper argument while the activity is constructed, so it is bound to that
     * thread's looper and posted runnables run on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Set only when an existing connection is dropped to switch devices; onDeviceDisconnected
     * reads it to restart discovery and then clears it.
     */
    private boolean needConnect = false;
    /**
     * Set by a pair error or a link loss. While true it stops the automatic connect after
     * discovery, the data link after service discovery and the disconnect alert. Each tap of the
     * connect button clears it.
     */
    private boolean hasPairError = false;

    /**
     * Counts data-link retries after timeouts in onDeviceTimeout; reset to 0 on each tap of the
     * connect button.
     */
    private int retry = 0;

    /**
     * Receives the fragment passed to setSelectedFragment; null until a fragment registers itself.
     */
    private BackHandledFragment backHandledFragment;

    /*-------------------------UI Setup-------------------------*/

    private void setUpButtons() {
        Button enterButton = findViewById(R.id.iHaveButton);
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The whole connect flow needs Bluetooth on; otherwise only an alert is shown and
                // no state changes.
                if (DeviceManager.getInstance().isBluetoothEnabled() ) {
                    retry = 0;
                    // Marks this screen as the one that started the connection. onServiceDiscover
                    // and onDeviceLink continue only while this value holds, and onDeviceLink
                    // resets it to UNKNOWN.
                    Session.getInstance().connectionHost = Session.ConnectionHost.FIRST_TIME;
                    // The listener is installed before any call below that can produce callbacks,
                    // so no result is missed.
                    DeviceManager.getInstance().setListener(deviceManagerListener);
                    // Three cases follow: the current device is already connected, another device
                    // is connected and must be dropped first, or nothing is connected and
                    // discovery starts.
                    boolean isConnectedCurrent = ConnectionManager.getInstance().isCurrentDeviceConnected();
                    hasPairError = false;
                    DLog.e(TAG, "isConnected:" + DeviceManager.getInstance().isConnected());
                    DLog.e(TAG, "isCurrentDeviceConnected:" + ConnectionManager.getInstance().isCurrentDeviceConnected());

                    if (!isConnectedCurrent) {
                        if (DeviceManager.getInstance().isConnected()) {
                            DeviceManager.getInstance().disconnectCurrentDevice();
                            // The flag makes onDeviceDisconnected restart discovery, so the switch
                            // to a new device continues after the old link is gone.
                            needConnect = true;
                        } else {
                            // The poll is posted before discovery starts; deviceDetectRunnable
                            // reposts itself every 3000 ms until the device list is non-empty.
                            // onPause removes it, and so do the listener callbacks that end the
                            // search.
                            handler.postDelayed(deviceDetectRunnable, 3000);
                            DeviceManager.getInstance().discoverAll();
                            UIUtils.showDialog(context, R.string.discovering);
                        }

                    } else {
                        // The current device is already connected, so discovery is skipped and the
                        // result of the link arrives in onDeviceLink.
                        DeviceManager.getInstance().makeDataLink();
                        UIUtils.showDialog(context, R.string.connecting);
                    }
                } else {
                    UIUtils.showAlert(R.string.error, R.string.turn_on_bluetooth_alert, context);
                }
            }
        });

        Button noDeviceButton = findViewById(R.id.iDontHaveButton);
        noDeviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the device goes straight to the home tab; the startFragment extra
                // carries the enum ordinal, not the enum.
                Intent intent = new Intent(context, TabActivity.class);
                intent.putExtra("startFragment", TabActivity.StartFragment.HOME.ordinal());
                startActivity(intent);
            }
        });

        Button useManualButton = findViewById(R.id.useManualButton);
        useManualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UseManualFragment useManualFragment = new UseManualFragment();
                FragmentTransaction transaction = getFragmentManager().beginTransaction();                
                // Replaces the contents of contentFragment and records the step on the back stack,
                // so onBackPressed can pop the manual off again.
                transaction.replace(R.id.contentFragment, useManualFragment, "useManaulTAG");
                transaction.addToBackStack("useManaulTAG");
                transaction.commit();
            }
        });
    }

    private void setUpTextViews() {
        /* Get Application version number */
        Context context = getApplicationContext();
        PackageManager manager = context.getPackageManager();
        String packageName = context.getPackageName();
        // Shown as the version if the package lookup below fails.
        String info = "not available";

        try {
            info = manager.getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView infoTextView = findViewById(R.id.versionTextView);
        // The label from R.string.version is joined with ": %s", so a versionName of 1.2 becomes
        // the label followed by ": 1.2".
        String versionString = String.format(getResources().getText(R.string.version) + ": %s", info);
        infoTextView.setText(versionString);

    }

    /* Go to the proper view after successful connection */
    public void performNext() {
        DLog.e(TAG, "performNext(A)");
        /* If connected OK, then check if the user account information are stored on the App */
        boolean success = false;
        // The device address is the key into DeviceInfoManager, and the stored DeviceInfo supplies
        // the user ID to load.
        BluetoothDevice currentDevice = DeviceManager.getInstance().connectedDevice;
        if (currentDevice != null) {
            DLog.e(TAG, "performNext(B)" + currentDevice.getAddress());
        	String deviceID =  currentDevice.getAddress();
        	DeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(deviceID);
            if (deviceInfo != null) {
                DLog.e(TAG, "performNext(C)"  + deviceInfo.userID);
            	User user = UserManager.getInstance().loadUser(deviceInfo.userID);
                if( user != null)
                {
                    DLog.e(TAG, "performNext(D)");
                	success =true;
                	// The user ID is stored in Session before Session.loadUser is called.
                	Session.getInstance().setPreferenceUserID(user.userID);
                	Session.getInstance().loadUser();
                    Session.getInstance().shouldSync = true;

                	Intent newIntent = new Intent(context, TabActivity.class);
                	newIntent.putExtra("startFragment", TabActivity.StartFragment.HOME.ordinal());
                	startActivity(newIntent);
                }
            }
        }
        // Device or its user couldn't be found, then go to Signup activity
        if (success == false) {
        	// Reached when there is no connected device, no DeviceInfo for its address or no
        	// stored user for that ID.
        	Intent newIntent = new Intent(context, SignUpActivity.class);
        	// NO_HISTORY keeps the sign-up screen off the back stack; request code 103 matches the
        	// case in onActivityResult that only logs.
        	newIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        	startActivityForResult(newIntent, 103);
        }
    }

    /*--------------------------------------------------------*/


    /*-------------------Activity Cycle-----------------------*/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // setContentView must come before the setup methods, whose findViewById calls would
        // otherwise return null.
        setContentView(R.layout.sc_first_time_new);
        setUpButtons();
        setUpTextViews();
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        DLog.e(TAG, "onPause(A)");
        // Hiding the dialog and stopping the poll keeps deviceDetectRunnable from opening an
        // AlertDialog while the activity is paused.
        UIUtils.hideDialog();
        handler.removeCallbacks(deviceDetectRunnable);
        super.onPause();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 1 and 2 match REQUEST_SELECT_DEVICE and REQUEST_ENABLE_BT; 100 and 103 are
        // literals, and 103 is the sign-up request from performNext.
        switch (requestCode) {

            case REQUEST_SELECT_DEVICE:
                // The selected device address is read but not used
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getStringExtra(BluetoothDevice.EXTRA_DEVICE);
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(context, "Bluetooth has turned on ", Toast.LENGTH_SHORT).show();

                } else {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    Toast.makeText(context, "Problem in BT Turning ON ", Toast.LENGTH_SHORT).show();
                }
                break;
            case 100:
                break;
            case 103:
            	DLog.e(TAG, "REQUEST_CODE_SIGN_UP");
                break;
            default:
                Log.e(TAG, "wrong requst Code");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        boolean handled = super.dispatchTouchEvent(event);
        // The touch time is recorded for every event after dispatch, whether or not a view handled
        // it.
        Session.getInstance().lastTouchTime = new Date();
        return handled;
    }

    /*--------------------------------------------------------*/

    //Interface methods
    @Override
    public void onShowMenu() {

    }

    @Override
    public void setTabBarVisibility(int visibility)
    {

    }

    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment)
    {
        this.backHandledFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // Back handling order: the registered fragment first; if it does not consume the key, pop
        // the fragment back stack; only when that stack is empty does the activity take the
        // default back action.
        if(backHandledFragment == null || !backHandledFragment.onBackPressed()){
            if(getFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            }
            else
            {
                getFragmentManager().popBackStack();
            }
        }
    }


    /*--------------------------------------------------------*/


    /*---------------------------Handler----------------------*/
    public Runnable deviceDetectRunnable = new Runnable() {

        @Override
        public void run() {
            // Any discovered device ends the polling; the check uses the list that DeviceManager
            // fills during discovery.
            if (DeviceManager.getInstance().getDeviceList().size() > 0) {
                UIUtils.hideDialog();
                // Discovery stops before the prompt. Choosing No does nothing further, so neither
                // discovery nor polling resumes until the connect button is tapped again.
                DeviceManager.getInstance().stopDiscover();
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.c2_new_device_found);
                builder.setMessage(R.string.c2_connect_new_device);
                builder.setPositiveButton(R.string.popup_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        DeviceListDialogFragment deviceListDialogFragment = new DeviceListDialogFragment();
                        deviceListDialogFragment.addListener(deviceListDialogFragmentListener);
                        deviceListDialogFragment.show(getFragmentManager(), "");
                    }
                });
                builder.setNegativeButton(R.string.popup_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                DLog.e(TAG, "device not found, postDelay 3000");
                // Reposts this same runnable, so the check repeats every 3000 ms until a device
                // appears or the callbacks are removed.
                handler.postDelayed(this, 3000);

            }
        }
    };

    // Listener for the device selected in the device list dialog
    private DeviceListDialogFragment.DeviceListDialogFragmentListener deviceListDialogFragmentListener = new DeviceListDialogFragment.DeviceListDialogFragmentListener() {

        @Override
        public void onDeviceSelected(int which) {
            List<BluetoothDevice> deviceList = DeviceManager.getInstance().getDeviceList();

            // The index is checked against the current list; with two devices, which = 2 is
            // ignored and nothing happens.
            if (which < deviceList.size()) {
                // The previous user session is cleared before connecting, so performNext later
                // resolves the user from the newly chosen device.
                Session.getInstance().clearUserSession();
                BluetoothDevice device = deviceList.get(which);
                // The outcome arrives in onDeviceConnect and then onServiceDiscover.
                DeviceManager.getInstance().connectDevice(device);
                UIUtils.showDialog(context, R.string.connecting);
			}
        }
    };

    private DeviceManagerListener deviceManagerListener = new DeviceManagerListener() {
        @Override
        public void onDeviceDiscover(boolean success, BluetoothDevice device) {
            DLog.e(TAG, "onDeviceDiscover" + success);

            if (success) {
                if (hasPairError == false) {
                    // With no pair error, ConnectionManager tries to connect to a device that
                    // matches the current user; if it reports true, polling stops so the
                    // new-device prompt never appears.
                    boolean res = ConnectionManager.getInstance().connectIfMatchCurrentUser();
                    if (res == true) {
                        handler.removeCallbacks(deviceDetectRunnable);
                    }
                }

            } else {
                // A failed discovery ends the search: polling stops and an alert replaces the
                // progress dialog.
                handler.removeCallbacks(deviceDetectRunnable);
                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.device_not_found, context);
            }
        }

        @Override
        public void onDeviceConnect(boolean success, BluetoothDevice device) {
            // Only failure is handled here; a successful connect continues through
            // onServiceDiscover.
            if (success == false) {
                handler.removeCallbacks(deviceDetectRunnable);

                UIUtils.hideDialog();
                UIUtils.showAlert(R.string.error, R.string.connect_failed, context);

            }

            DLog.e(TAG, "onDeviceConnect"  + success);
        }

        @Override
        public void onServiceDiscover(boolean success) {
            // Service discovery ends the search whatever its result, so polling stops and the
            // progress dialog is removed first.
            handler.removeCallbacks(deviceDetectRunnable);
            UIUtils.hideDialog();
            if (success == false) {
                UIUtils.showAlert(R.string.error, R.string.connect_failed, context);
            } else {
                if (hasPairError == false) {
                    if (Session.getInstance().connectionHost ==
                    		Session.ConnectionHost.FIRST_TIME) {

                        // The data link starts only for connections this screen started and only
                        // when no pair error has occurred.
                        UIUtils.showDialog(context, R.string.s4_linking);
                        DeviceManager.getInstance().makeDataLink();
                    }
                }
            }

            DLog.e(TAG, "onDeviceConnect" + success);
        }

        @Override
        public void onDeviceLink(boolean success, BluetoothDevice device) {

            UIUtils.hideDialog();
            // A successful link moves on only when this screen started the connection.
            if (success == true) {
                if (Session.getInstance().connectionHost ==
                		Session.ConnectionHost.FIRST_TIME) {

                    performNext();
                }
            } else {
                UIUtils.showAlert(R.string.error, R.string.link_failed, context);
            }
            DLog.e(TAG, "onDeviceLink" + success);
            // Resetting the host after every link result means later link callbacks will not call
            // performNext again.
            Session.getInstance().connectionHost = Session.ConnectionHost.UNKNOWN;
        }

        @Override
        public void onAllSettingsGet(boolean success) {
            DLog.e(TAG, "onAllSettingsGet" + success);
        }

        @Override
        public void onDeviceDisconnected() {
            // This branch is the second half of a device switch: the old device is gone, so
            // discovery and polling start the same way as a fresh tap.
            if (needConnect == true) {
                handler.postDelayed(deviceDetectRunnable, 3000);
                DeviceManager.getInstance().discoverAll();
                UIUtils.showDialog(context, R.string.discovering);

            } else {
                // After a pair error the disconnect alert is suppressed, because onDevicePairError
                // has already shown one.
                if(!hasPairError) {
                    UIUtils.showAlert(R.string.error, R.string.device_disconnected, context);
                    UIUtils.hideDialog();
                }

            }
            // Cleared in both branches so that a later disconnect does not restart discovery.
            needConnect = false;
        }

        @Override
        public void onDevicePairError() {
            // Only the first pair error after a tap shows an alert; the flag then blocks repeats
            // until the connect button clears it.
            if (hasPairError == false) {
                UIUtils.showAlert(R.string.error, R.string.pair_error, context);
                UIUtils.hideDialog();
            }
            hasPairError = true;
        }

        @Override
        public void onLinklossOccur() {
            // A link loss sets the flag without an alert, so the later disconnect alert and the
            // automatic connect and link steps are suppressed.
            hasPairError = true;

        }

        @Override
        public void onDeviceTimeout() {
            UIUtils.hideDialog();
            // Trace: the first timeout retries with retry 0 to 1, the second retries with 1 to 2,
            // and the third shows the failure alert, so at most two extra link attempts follow the
            // first.
            if (retry < 2) {
                UIUtils.showDialog(context, R.string.s4_linking);
                DeviceManager.getInstance().makeDataLink();
                retry++;
            } else {
                UIUtils.showAlert(R.string.error, R.string.sync_data_failed, context);
            }
        }
    };

    /*--------------------------------------------------------*/


}
