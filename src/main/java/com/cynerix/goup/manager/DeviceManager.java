/*
 * All state lives on the main looper: BLEService messages arrive through handler, and send posts
 * to it, so the queue and written change on one thread only. A connection runs connect, then
 * BLE_CONNECT_MSG (loads or builds deviceInfo), then BLE_READY_MSG (opens the queue), then
 * makeDataLink, whose reply fills in version and model and sets linked. A disconnect drops
 * everything queued without reports. connected gates queuing, ready gates writing, written marks
 * the one request in flight, and linked records the data link. setUp must run first.
 */
package com.cynerix.goup.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;
import com.cynerix.goup.ble.commandhandler.CommandHandler;
import com.cynerix.goup.ble.commandhandler.DeleteTempHumDataHandler;
import com.cynerix.goup.ble.commandhandler.GPSGetBasicHandler;
import com.cynerix.goup.ble.commandhandler.GPSRealTimeHandler;
import com.cynerix.goup.ble.commandhandler.GetAllDayHandler;
import com.cynerix.goup.ble.commandhandler.GetTempHumDataHandler;
import com.cynerix.goup.ble.commandhandler.GetTempHumFileNumberHandler;
import com.cynerix.goup.ble.commandhandler.GetTempHumRealTimeDataHandler;
import com.cynerix.goup.ble.commandhandler.GetTempHumSettingsHandler;
import com.cynerix.goup.ble.commandhandler.GetTrackRecordHandler;
import com.cynerix.goup.ble.commandhandler.SetSettingsHandler;
import com.cynerix.goup.ble.commandhandler.StartTempHumHandler;
import com.cynerix.goup.ble.commandhandler.StopTempHumHandler;
import com.cynerix.goup.ble.commandhandler.WatchControlHandler;
import com.cynerix.goup.listener.WorkoutManagerListener;
import com.cynerix.goup.model.DeviceInfo;
import com.cynerix.goup.model.NotificationInfo.NotificationType;
import com.cynerix.goup.model.TempHumSettings;
import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.AppUtils;
import com.cynerix.goup.util.DLog;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * The one facade the screens call for a device. Each request is a CommandHandler in a queue: the
 * head's sendData is written once the link is ready, every packet goes to the head until it is
 * finished (or silent for TIMEOUT), and then it is reported by its command. The watch's pushes
 * (live workout, its buttons, heart-rate readings) are taken before that, whatever is waiting.
 * Every listener call is made on the main thread.
 */
public class DeviceManager
{
	public static final String TAG = "DeviceManager";
	/**
	 * Scan length in ms; scanEnd ends the scan after it.
	 */
	private static final long SCAN_PERIOD = 10000;
	/**
	 * Milliseconds without a packet or write result before the head fails.
	 */
	private static final long TIMEOUT = 10000;
	private static DeviceManager instance;

	/**
	 * Null whenever no device is connected; set from the connect message.
	 */
	public BluetoothDevice connectedDevice;
	/** Built when a device connects; Session.deviceInfo is this object once the data link is made. */
	public DeviceInfo deviceInfo;

	/**
	 * Never null: setListener falls back to a fresh DeviceManagerListener, so calls need no null
	 * check.
	 */
	private DeviceManagerListener listener = new DeviceManagerListener();
	private WorkoutManagerListener hrListener;
	private BLEService service;
	/**
	 * Filled only from scan results while scanning, without duplicates; getDeviceList returns this
	 * list itself, so callers see it change.
	 */
	private final List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
	private final LinkedList<CommandHandler> queue = new LinkedList<CommandHandler>();
	/**
	 * Per-connection flags, all cleared by dropLink: ready is set once services are found on a
	 * live link, and written stays set from a head's write until done.
	 */
	private boolean scanning;
	private boolean connected;
	private boolean ready;
	private boolean written;
	private boolean linked;
	/**
	 * During a logger sync, fileNumber counts up from TempHumManager's first file to sync towards
	 * fileTotal.
	 */
	private int fileNumber;
	private int fileTotal;

	public static synchronized DeviceManager getInstance()
	{
		if (instance == null)
			instance = new DeviceManager();
		return instance;
	}

	/**
	 * Binds BLEService, with no device connected.
	 */
	public void setUp(Context context)
	{
		// Clears any earlier state; once bound, the service gets handler, so its messages land in
		// handleMessage. Until then service is null.
		dropLink();
		context.bindService(new Intent(context, BLEService.class), new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				service = ((BLEService.LocalBinder) binder).getService();
				service.setDeviceHandler(handler);
			}

			public void onServiceDisconnected(ComponentName name)
			{
				service = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	public void setListener(DeviceManagerListener listener)
	{
		// Null restores a default listener, so listener is never null.
		this.listener = listener != null ? listener : new DeviceManagerListener();
	}

	/**
	 * A second listener for the heart-rate readings; null clears it.
	 */
	public void setHrListener(WorkoutManagerListener listener)
	{
		hrListener = listener;
	}

	public boolean isBluetoothEnabled()
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	public boolean isConnected()
	{
		return connected;
	}

	// ---- discovery and connection

	public void discoverAll()
	{
		stopDiscover();
		deviceList.clear();
		// A scan that cannot start is reported later on the main thread as a finished discovery
		// with no device.
		scanning = service != null && service.scan(scanCallback);
		if (scanning)
			handler.postDelayed(scanEnd, SCAN_PERIOD);
		else
			handler.post(() -> listener.onDeviceDiscover(false, null));
	}

	public void stopDiscover()
	{
		// Cancelling scanEnd first keeps an old timer from ending a new scan.
		handler.removeCallbacks(scanEnd);
		if (scanning && service != null)
			service.stopScan(scanCallback);
		scanning = false;
	}

	/**
	 * The devices found by the last scan, in the order found.
	 */
	public List<BluetoothDevice> getDeviceList()
	{
		return deviceList;
	}

	public void connectDevice(final BluetoothDevice device)
	{
		stopDiscover();
		// Any scan is cancelled and the old link's queue and flags are dropped before the new
		// connect. The outcome arrives later as BLE_CONNECT_MSG, or as BLE_DISCONNECT_MSG for a
		// failure.
		dropLink();
		if (service == null || !service.connect(device))
			handler.post(() -> listener.onDeviceConnect(false, device));
	}

	public void disconnectCurrentDevice()
	{
		// The result comes back as BLE_DISCONNECT_MSG.
		if (connected && service != null)
			service.disconnect();
	}

	public void makeDataLink()
	{
		// report reads the reply's bytes 4 to 5 and 6 onward.
		send(new Reply(BLEService.Command.MAKE_DATA_LINK, BLECommand.Make_Data_Link));
	}

	/**
	 * Unlinks, then disconnects.
	 */
	public void closeDataLink()
	{
		// report's case for this request disconnects even when the watch did not answer.
		send(new Reply(BLEService.Command.CLOSE_DATA_LINK, BLECommand.Close_Data_Link));
	}

	/**
	 * Unlinks an open data link, reporting nothing and staying connected.
	 */
	public void closeDataLinkIfNeeded()
	{
		if (linked)
		{
			// linked is cleared at once, before queuing, and the null command keeps report silent.
			linked = false;
			send(new Reply(null, BLECommand.Close_Data_Link));
		}
	}

	public void getBatteryLevel()
	{
		send(new Reply(BLEService.Command.GET_BATTERY_LEVEL, BLECommand.Get_Battery_Level));
	}

	public boolean hasDeviceInfoService()
	{
		return service != null && service.hasService(BLEService.DEVICE_INFO);
	}

	/**
	 * Reads the firmware revision of the Device Information service as the BLE version.
	 */
	public void getDeviceInfo()
	{
		// The value arrives as a BLE_VALUE_MSG with arg1 READ; if the read cannot start, the
		// listener gets the version already known, or null.
		if (service == null || !service.read(BLEService.DEVICE_INFO, BLEService.FIRMWARE_REVISION))
			handler.post(() -> listener.onBleVersionUpdate(deviceInfo == null ? null : deviceInfo.bleVersion));
	}

	// ---- the logger

	/**
	 * Sends the session's settings and user to a linked watch; for the logger, reads its settings
	 * and stores them. Nothing at all when no device is connected.
	 */
	public void syncSettings()
	{
		// linked is checked first, so deviceInfo is set when its name is read; every unlinked case
		// takes the logger branch.
		if (linked && AppUtils.deviceNameIsValid(deviceInfo.name))
			send(new Reply(BLEService.Command.SET_WATCH_SETTINGS,
					BLECommand.watchSettings(Session.getInstance().settings, Session.getInstance().user)));
		else
			send(new GetTempHumSettingsHandler());
	}

	/**
	 * Reads the file count and times, then each data file from TempHumManager's first file to sync.
	 */
	public void getTempHumFileNum()
	{
		send(new GetTempHumFileNumberHandler());
	}

	public void startTempHum()
	{
		send(new StartTempHumHandler());
	}

	public void stopTempHum()
	{
		send(new StopTempHumHandler());
	}

	public void deleteTempHumData()
	{
		send(new DeleteTempHumDataHandler());
	}

	public void getTempHumRealTimeData()
	{
		send(new GetTempHumRealTimeDataHandler());
	}

	/**
	 * Sends TempHumSettings (both callers pass 4). SetSettingsHandler calls this again when the
	 * logger acknowledges: that call ends the exchange.
	 */
	public void setSettings(int settings)
	{
		// Returns when a SetSettingsHandler is already in flight, so the call made on
		// acknowledgement does not queue a second one.
		if (written && queue.peek() instanceof SetSettingsHandler)
			return;
		SetSettingsHandler handler = new SetSettingsHandler();
		handler.sendData = BLECommand.tempHumSettings(TempHumSettings.getInstance());
		send(handler);
	}

	// ---- the watch

	public void syncCalibration()
	{
		send(new Reply(BLEService.Command.SET_CALIBRATION,
				BLECommand.withValue(BLECommand.Set_Calibration, Session.getInstance().calibration.runStride)));
	}

	public void syncCalories()
	{
		send(new Reply(BLEService.Command.SET_CALORIES,
				BLECommand.withValue(BLECommand.Set_Calories, Session.getInstance().settings.goalCalories, 2)));
	}

	public void syncUsername()
	{
		// Uses the platform's default charset.
		send(new Reply(BLEService.Command.SET_USERNAME,
				BLECommand.withText(BLECommand.Set_Username, Session.getInstance().user.name.getBytes())));
	}

	/**
	 * Reads the all-day data into ActivityManager.
	 */
	public void syncData()
	{
		send(new GetAllDayHandler());
	}

	/**
	 * Reads the laps' summaries into Session.tempData (Session.handleBasicData).
	 */
	public void getGpsRecordBasic()
	{
		send(new GPSGetBasicHandler());
	}

	/**
	 * Sends TrackRecordManager's request; the reply goes to TrackRecordManager.parseData.
	 */
	public void getTrackRecord(byte[] request)
	{
		GetTrackRecordHandler handler = new GetTrackRecordHandler();
		// The command is set so that report can announce the result; parsing the reply is the
		// handler's own job.
		handler.command = BLEService.Command.GET_TRACK_RECORD;
		handler.sendData = request;
		send(handler);
	}

	public void getActivityData()
	{
		// The null command means the reply is awaited but never reported.
		send(new Reply(null, BLECommand.Get_Activity_Data));
	}

	public void wristbandStartExercise(Date start)
	{
		send(new Reply(BLEService.Command.START_EXERCISE, BLECommand.withDate(BLECommand.Start_Exercise, start)));
	}

	public void wristbandStopExerciseWithDate(Date end)
	{
		send(new Reply(BLEService.Command.STOP_EXERCISE, BLECommand.withDate(BLECommand.Stop_Exercise, end)));
	}

	public void wristbandSaveExercise(Date start)
	{
		send(new Reply(BLEService.Command.SAVE_EXERCISE, BLECommand.withDate(BLECommand.Save_Exercise, start)));
	}

	public void startHeartRateMonitor()
	{
		send(new Reply(BLEService.Command.START_HEART_RATE_MONITOR, BLECommand.withValue(BLECommand.Heart_Rate_Monitor, 1)));
	}

	public void stopHeartRateMonitor()
	{
		send(new Reply(BLEService.Command.STOP_HEART_RATE_MONITOR, BLECommand.withValue(BLECommand.Heart_Rate_Monitor, 0)));
	}

	public void clearDeviceData()
	{
		send(new Reply(BLEService.Command.CLEAR_DEVICE_DATA, BLECommand.Clear_Data));
	}

	// ---- notices (see BLECommand.END_CALL)

	public void sendTelephone(String name)
	{
		// Notice types are the NotificationType ordinal plus one: an ordinal of 2 goes out as type
		// 3.
		sendNotice(NotificationType.CALLER_ID.ordinal() + 1, name.getBytes());
	}

	public void sendTelephoneUTF8(String name)
	{
		sendNotice(NotificationType.CALLER_ID.ordinal() + 1, name.getBytes(StandardCharsets.UTF_8));
	}

	public void sendTelephoneGB2312(String name)
	{
		sendNotice(NotificationType.CALLER_ID.ordinal() + 1, name.getBytes(Charset.forName("GB2312")));
	}

	public void sendEndCall()
	{
		sendNotice(BLECommand.END_CALL, new byte[0]);
	}

	public void sendMessage(String sender, String body)
	{
		// Sender and body are joined by a newline before encoding.
		sendNotice(NotificationType.SMS.ordinal() + 1, (sender + "\n" + body).getBytes());
	}

	public void sendMessageUTF8(String sender)
	{
		// Only the sender is encoded and sent.
		sendNotice(NotificationType.SMS.ordinal() + 1, sender.getBytes(StandardCharsets.UTF_8));
	}

	public void sendMessageGB2312(String sender, String body)
	{
		sendNotice(NotificationType.SMS.ordinal() + 1, (sender + "\n" + body).getBytes(Charset.forName("GB2312")));
	}

	public void sendAnalogSms()
	{
		sendNotice(NotificationType.SMS.ordinal() + 1, new byte[0]);
	}

	public void sendEmail()
	{
		sendNotice(NotificationType.EMAIL.ordinal() + 1, new byte[0]);
	}

	public void sendSocial(NotificationType type)
	{
		sendNotice(type.ordinal() + 1, new byte[0]);
	}

	private void sendNotice(int type, byte[] text)
	{
		// Each packet that BLECommand.notice returns is queued as its own request, in order.
		for (byte[] packet : BLECommand.notice(type, text))
		{
			Reply notice = new Reply(null, packet);
			notice.finished = true; // nothing answers it: done once written
			send(notice);
		}
	}

	/**
	 * Drives the logger file loop, and both success and failure end in onDataSync. With first file
	 * 3 and total 5, files 3 and 4 are requested, progress reports 4/5 and then 5/5, and
	 * onDataSync(true) follows. Any failure stops the loop with false.
	 */
	private void getNextTempHumFile(boolean success)
	{
		if (success && fileNumber < fileTotal)
		{
			GetTempHumDataHandler handler = new GetTempHumDataHandler();
			// The file number is added to the handler's own default request.
			handler.sendData = BLECommand.withValue(handler.sendData, fileNumber);
			send(handler);
		}
		else
		{
			listener.onDataSync(success);
		}
	}

	// ---- the queue

	private void report(CommandHandler handler, boolean success)
	{
		// Requests without a command end silently, such as notices and the quiet unlink.
		if (handler.command == null)
			return;
		// Only Reply keeps its raw packet; other handlers store what they read themselves.
		byte[] reply = handler instanceof Reply ? ((Reply) handler).reply : null;
		switch (handler.command)
		{
		case MAKE_DATA_LINK:
			if (success)
			{
				// Bytes 4 to 5 give the version, big-endian (01 2c is 300), and bytes 6 to the end
				// give the ASCII model, trimmed. Session gets deviceInfo only after this succeeds.
				deviceInfo.version = (reply[4] & 0xFF) << 8 | (reply[5] & 0xFF);
				deviceInfo.model = new String(reply, 6, reply.length - 6, StandardCharsets.US_ASCII).trim();
				Session.getInstance().deviceInfo = deviceInfo;
				linked = true;
				listener.onDeviceLink(true, connectedDevice);
			}
			else
			{
				// A failed link is reported as a timeout, whatever the cause.
				listener.onDeviceTimeout();
			}
			break;
		case CLOSE_DATA_LINK:
			linked = false;
			listener.onDeviceUnlink(success);
			disconnectCurrentDevice();
			break;
		case GET_BATTERY_LEVEL:
			if (success)
				deviceInfo.batteryLevel = reply[19] & 0xFF;
			listener.onBatteryLevelUpdate(deviceInfo.batteryLevel);
			break;
		case GET_SETTINGS:
			if (success)
				TempHumManager.getInstance().addSettings();
			listener.onSettingsSync(success);
			break;
		case START_TEMP_HUM:
		case STOP_TEMP_HUM:
			if (success)
			{
				TempHumSettings.getInstance().status = handler.command == BLEService.Command.START_TEMP_HUM ? 1 : 0;
				TempHumManager.getInstance().addSettings();
			}
			break;
		case GET_TEMP_HUM_FILE_NUM:
			// The file range is taken from TempHumManager at this point, and the loop runs even
			// after a failure so that onDataSync reports it.
			fileNumber = TempHumManager.getInstance().getFileNumberToSync();
			fileTotal = TempHumManager.getInstance().getFileNum();
			getNextTempHumFile(success);
			break;
		case GET_TEMP_HUM_DATA:
			if (success)
				listener.onProgressDataGot(++fileNumber, fileTotal);
			getNextTempHumFile(success);
			break;
		case DELETE_TEMP_HUM_DATA:
		case CLEAR_DEVICE_DATA:
			listener.onDataDelete(success);
			break;
		case GET_TEMP_HUM_REAL_TIME_DATA:
			listener.onRealTimeDataGot(success);
			break;
		case SET_WATCH_SETTINGS:
			listener.onSettingsSync(success);
			break;
		case SET_CALIBRATION:
			listener.onCalibrationSync(success);
			break;
		case SET_CALORIES:
			listener.onCaloriesSync(success);
			break;
		case SET_USERNAME:
			listener.onUsernameSync(success);
			break;
		case GET_ALL_DAY:
			listener.onDataSync(success);
			break;
		case GPS_GET_BASIC:
			listener.onGpsGetBasic(success);
			break;
		case GET_TRACK_RECORD:
			listener.onGetTrackRecord(success);
			break;
		case START_EXERCISE:
			listener.onStartExercise(success);
			break;
		case STOP_EXERCISE:
			listener.onStopExercise(success);
			break;
		case SAVE_EXERCISE:
			listener.onSaveExercise(success);
			break;
		case START_HEART_RATE_MONITOR:
			listener.onStartHeartRateMonitor(success);
			break;
		case STOP_HEART_RATE_MONITOR:
			listener.onStopHeartRateMonitor(success);
			break;
		default:
			break;
		}
	}

	/**
	 * Queues a request; nothing when no device is connected.
	 */
	private void send(final CommandHandler handler)
	{
		this.handler.post(() -> {
			// connected is checked when the post runs, so a request made while disconnected is
			// dropped without any report.
			if (connected)
			{
				queue.add(handler);
				next();
			}
		});
	}

	private void next()
	{
		CommandHandler head = queue.peek();
		// One request at a time: nothing is written before services are ready, and never while
		// another request is in flight.
		if (!ready || written || head == null)
			return;
		written = true;
		// The timer starts before the write, so a write that never reports back still ends the
		// request.
		handler.postDelayed(timeout, TIMEOUT);
		// A write that cannot start fails the head at once.
		if (!service.write(head.sendData))
			done(head, false);
	}

	private void done(CommandHandler head, boolean success)
	{
		// The timer is cancelled and written cleared before reporting, and next then writes
		// whatever is queued, so every end moves the queue on.
		handler.removeCallbacks(timeout);
		queue.remove(head);
		written = false;
		report(head, success);
		next();
	}

	private void onPacket(byte[] data, String s)
	{
		// Heart-rate packets go to both listeners and never touch the queue.
		if (s.endsWith(BLECommand.HEART_RATE))
		{
			listener.onUpdateHRM(true, connectedDevice, data);
			if (hrListener != null)
				hrListener.onUpdateHRM(true, connectedDevice, data);
			return;
		}
		// Push handlers are new for each packet, so no push state carries over; a finished push
		// consumes the packet.
		for (CommandHandler push : new CommandHandler[] { new GPSRealTimeHandler(), new WatchControlHandler() })
		{
			push.handleData(data, s);
			if (push.finished)
				return;
		}
		// Only a written head may take a packet; anything else is logged and dropped.
		CommandHandler head = written ? queue.peek() : null;
		if (head == null)
		{
			// a packet no request asked for
			DLog.e(TAG, "unrequested packet: " + s);
			return;
		}
		// Each packet restarts the timer, so a long reply fails only after TIMEOUT of silence.
		handler.removeCallbacks(timeout);
		handler.postDelayed(timeout, TIMEOUT);
		head.handleData(data, s);
		// A request finished by data ends here with success; one finished on sending ends in
		// BLE_WRITE_MSG.
		if (head.finished)
			done(head, true);
	}

	private void dropLink()
	{
		// deviceInfo and deviceList are left as they are.
		handler.removeCallbacks(timeout);
		queue.clear();
		connected = ready = written = linked = false;
		connectedDevice = null;
	}

	private final Runnable timeout = () -> {
		DLog.e(TAG, "no reply");
		// Reports the head as failed and moves on to the next request.
		done(queue.peek(), false);
	};

	private final Runnable scanEnd = () -> {
		stopDiscover();
		// A full scan ends with false and no device, the same signal as a scan that failed to
		// start.
		listener.onDeviceDiscover(false, null);
	};

	private final ScanCallback scanCallback = new ScanCallback()
	{
		@Override
		public void onScanResult(int callbackType, final ScanResult result)
		{
			handler.post(() -> {
				BluetoothDevice device = result.getDevice();
				// Results after stopDiscover are ignored, and a device already listed is not
				// reported again.
				if (scanning && !deviceList.contains(device))
				{
					deviceList.add(device);
					listener.onDeviceDiscover(true, device);
				}
			});
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case BLEService.BLE_CONNECT_MSG:
				connected = true;
				connectedDevice = (BluetoothDevice) msg.obj;
				// A known device reuses its stored record; otherwise a new one is built from the
				// address and advertised name, with the current date.
				deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo(connectedDevice.getAddress());
				if (deviceInfo == null)
					deviceInfo = new DeviceInfo(connectedDevice.getAddress(), connectedDevice.getName(), null, 0, new Date(), "", "");
				listener.onDeviceConnect(true, connectedDevice);
				break;
			case BLEService.BLE_DISCONNECT_MSG:
				// A disconnect before the connection was up counts as a failed connect and is
				// reported with the device from the message.
				boolean wasConnected = connected;
				dropLink();
				if (wasConnected)
					listener.onDeviceDisconnected();
				else
					listener.onDeviceConnect(false, (BluetoothDevice) msg.obj);
				break;
			case BLEService.BLE_READY_MSG:
				// Ready only after a successful discovery on a live connection; next then writes
				// anything queued in the meantime.
				ready = connected && msg.arg1 == 1;
				listener.onServiceDiscover(ready);
				next();
				break;
			case BLEService.BLE_VALUE_MSG:
				// Notifications are packets; a read result is the firmware revision, the only read
				// this class starts.
				if (msg.arg1 != BLEService.READ)
				{
					onPacket((byte[]) msg.obj, msg.getData().getString(BLEService.HEX));
				}
				else if (deviceInfo != null)
				{
					deviceInfo.bleVersion = new String((byte[]) msg.obj, StandardCharsets.US_ASCII);
					listener.onBleVersionUpdate(deviceInfo.bleVersion);
				}
				break;
			case BLEService.BLE_WRITE_MSG:
				// A failed write ends the head with failure; a successful one ends it only when
				// the request is already finished, such as a notice. All others wait for their
				// reply.
				if (written && (msg.arg1 != BluetoothGatt.GATT_SUCCESS || queue.peek().finished))
					done(queue.peek(), msg.arg1 == BluetoothGatt.GATT_SUCCESS);
				break;
			}
		}
	};

	/**
	 * A request whose reply starts with the request's own mnemonic (see BLECommand).
	 */
	private static class Reply extends CommandHandler
	{
		private final String prefix;
		private byte[] reply;

		Reply(BLEService.Command command, byte[] request)
		{
			this.command = command;
			this.sendData = request;
			// The prefix is stringFromBytes of the request's bytes before the first zero byte; a
			// request without a zero uses all of its bytes.
			int n = 0;
			while (n < request.length && request[n] != 0)
				n++;
			prefix = AndUtils.stringFromBytes(Arrays.copyOf(request, n));
		}

		public void handleData(byte[] data, String s)
		{
			// A packet without the prefix is ignored, and the request keeps waiting until the
			// timeout.
			if (s.startsWith(prefix))
			{
				reply = data;
				finished = true;
			}
		}
	}
}
