/*
 * Keeps at most one GATT connection: connect closes any earlier one, and the callback closes it
 * again on disconnection. After connecting, services are discovered and notifications on NOTIFY
 * are enabled through its client configuration descriptor; only then is BLE_READY_MSG sent.
 * Requests go to WRITE through write. Callbacks arrive on a Bluetooth thread, and send turns each
 * one into Messages, so both handlers deal with them on their own threads.
 */
package com.cynerix.goup.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.cynerix.goup.util.AndUtils;
import com.cynerix.goup.util.DLog;

import java.util.UUID;

/**
 * Owns the Bluetooth LE link: scans, connects, discovers the services, turns on the notifications
 * and writes requests. Each event goes to the activity handler and to the device handler as a
 * message: 1 connect, 2 disconnect, 3 ready (arg1 1 when the link's service answers), 4 value
 * (obj the bytes, data HEX the hex text, two lower-case digits and a space per byte; arg1 READ
 * for a characteristic read), 5 write (arg1 the status).
 */
public class BLEService extends Service
{
    public static final String TAG = "BLEService";

    /** The devices' serial service: requests are written to WRITE, replies notified on NOTIFY. */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the device push NOTIFY values.
     */
    public static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** The standard Device Information service; its firmware revision is the BLE version. */
    public static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID FIRMWARE_REVISION = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");

    public static final int BLE_CONNECT_MSG = 1;
    public static final int BLE_DISCONNECT_MSG = 2;
    public static final int BLE_READY_MSG = 3;
    public static final int BLE_VALUE_MSG = 4;
    public static final int BLE_WRITE_MSG = 5;
    /**
     * arg1 of BLE_VALUE_MSG for a read reply; a notification has 0.
     */
    public static final int READ = 1;
    public static final String HEX = "hex";

    public enum Command
    {
        GET_SETTINGS, SET_SETTINGS, START_TEMP_HUM, STOP_TEMP_HUM, DELETE_TEMP_HUM_DATA, GET_TEMP_HUM_FILE_NUM,
        GET_TEMP_HUM_DATA, GET_TEMP_HUM_REAL_TIME_DATA, GPS_GET_BASIC, GET_ALL_DAY, GET_TRACK_RECORD,
        MAKE_DATA_LINK, CLOSE_DATA_LINK, GET_BATTERY_LEVEL, SET_WATCH_SETTINGS, SET_CALIBRATION, SET_CALORIES,
        SET_USERNAME, START_EXERCISE, STOP_EXERCISE, SAVE_EXERCISE, START_HEART_RATE_MONITOR,
        STOP_HEART_RATE_MONITOR, CLEAR_DEVICE_DATA
    }

    public class LocalBinder extends Binder
    {
        public BLEService getService()
        {
            return BLEService.this;
        }
    }

    /**
     * Binding works only in-process: getService hands back this object itself.
     */
    private final IBinder binder = new LocalBinder();
    private Handler activityHandler;
    private Handler deviceHandler;
    private BluetoothGatt gatt;

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    public void setActivityHandler(Handler handler)
    {
        activityHandler = handler;
    }

    /** DeviceManager's handler. */
    public void setDeviceHandler(Handler handler)
    {
        deviceHandler = handler;
    }

    public boolean scan(ScanCallback callback)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The scanner is null when there is no Bluetooth hardware, when Bluetooth is off, or when
        // the system gives no scanner; returning false then tells the caller no scan was started.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null)
            return false;
        scanner.startScan(callback);
        return true;
    }

    public void stopScan(ScanCallback callback)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Repeats the checks, because getBluetoothLeScanner returns null while Bluetooth is off.
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null)
            adapter.getBluetoothLeScanner().stopScan(callback);
    }

    public boolean connect(BluetoothDevice device)
    {
        // Closing first frees the earlier connection's GATT client, so a reconnect doesn't leave
        // two open. autoConnect false makes one direct attempt.
        close();
        gatt = device.connectGatt(this, false, gattCallback);
        // The outcome comes later through onConnectionStateChange; true only means the attempt
        // started.
        return gatt != null;
    }

    public void disconnect()
    {
        // Keeps the GATT object; the disconnected callback then closes it and clears the field.
        if (gatt != null)
            gatt.disconnect();
    }

    public void close()
    {
        if (gatt != null)
            gatt.close();
        gatt = null;
    }

    public boolean hasService(UUID uuid)
    {
        return gatt != null && gatt.getService(uuid) != null;
    }

    public boolean write(byte[] value)
    {
        BluetoothGattCharacteristic c = characteristic(SERVICE, WRITE);
        // Returns false before services are discovered, or on a device without the serial service.
        if (c == null)
            return false;
        c.setValue(value);
        // Android allows one GATT operation at a time, so writeCharacteristic returns false while
        // another is pending; BLE_WRITE_MSG signals that the next one may go.
        return gatt.writeCharacteristic(c);
    }

    public boolean read(UUID service, UUID characteristic)
    {
        BluetoothGattCharacteristic c = characteristic(service, characteristic);
        // The value arrives as BLE_VALUE_MSG with arg1 READ, and is empty if the read failed.
        return c != null && gatt.readCharacteristic(c);
    }

    private BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic)
    {
        BluetoothGattService s = gatt == null ? null : gatt.getService(service);
        return s == null ? null : s.getCharacteristic(characteristic);
    }

    private void send(int what, int arg1, Object obj)
    {
        for (Handler handler : new Handler[] { activityHandler, deviceHandler })
        {
            if (handler != null)
            {
                // Each handler gets its own Message, since a Message can be sent only once; both
                // share the same byte array, so neither should change it.
                Message msg = handler.obtainMessage(what, arg1, 0, obj);
                if (obj instanceof byte[])
                    msg.getData().putString(HEX, AndUtils.stringFromBytes((byte[]) obj));
                msg.sendToTarget();
            }
        }
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
        {
            DLog.e(TAG, "connection state " + newState + " status " + status);
            // A connected state that comes with a failed status sends nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS)
            {
                send(BLE_CONNECT_MSG, 0, g.getDevice());
                g.discoverServices();
            }
            else if (newState == BluetoothProfile.STATE_DISCONNECTED)
            {
                // close releases the client for this link. The field is cleared only if it still
                // holds this connection, so a newer one made by connect is kept.
                g.close();
                if (g == gatt)
                    gatt = null;
                send(BLE_DISCONNECT_MSG, 0, g.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status)
        {
            BluetoothGattService service = g.getService(SERVICE);
            BluetoothGattCharacteristic c = service == null ? null : service.getCharacteristic(NOTIFY);
            BluetoothGattDescriptor d = c == null ? null : c.getDescriptor(CLIENT_CONFIG);
            // A failed discovery, or a device without NOTIFY's descriptor, still gets a ready
            // message, with arg1 0.
            if (status != BluetoothGatt.GATT_SUCCESS || d == null)
            {
                send(BLE_READY_MSG, 0, null);
                return;
            }
            // Both steps are needed: the first lets Android deliver the notifications, and the
            // descriptor write asks the device to send them. The ready message waits for
            // onDescriptorWrite.
            g.setCharacteristicNotification(c, true);
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(d);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status)
        {
            send(BLE_READY_MSG, status == BluetoothGatt.GATT_SUCCESS ? 1 : 0, null);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c)
        {
            // Cloned because the next notification may replace the characteristic's value before
            // the handlers read it.
            send(BLE_VALUE_MSG, 0, c.getValue().clone());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            send(BLE_VALUE_MSG, READ, status == BluetoothGatt.GATT_SUCCESS ? c.getValue().clone() : new byte[0]);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
        {
            send(BLE_WRITE_MSG, status, null);
        }
    };
}
