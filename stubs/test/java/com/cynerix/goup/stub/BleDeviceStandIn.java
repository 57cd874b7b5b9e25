// Stand-in for a Bluetooth LE device (the base of the logger and watch stand-ins), on Robolectric's shadows.
package com.cynerix.goup.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.cynerix.goup.ble.BLECommand;
import com.cynerix.goup.ble.BLEService;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A device in range: turning it on switches the phone's Bluetooth on and makes every later scan
 * find it under its name. When the app connects it offers BLEService's link service (and the
 * Device Information service when firmwareRevision is set), and answers each request written to
 * it with the packets of answer, notified one by one through the main looper.
 */
public abstract class BleDeviceStandIn
{
    public final BluetoothDevice device;
    /** The requests written to the device, in order. */
    public final List<byte[]> requests = new ArrayList<byte[]>();
    /** Set before the app connects to offer the Device Information service. */
    protected String firmwareRevision;
    /** What the link and battery requests answer. */
    public int version, battery;
    public String model;
    /** The all-0xff packet that ends a listing. */
    protected static final byte[] END = new byte[20];

    static
    {
        Arrays.fill(END, (byte) 0xff);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    protected BleDeviceStandIn(String name, String address)
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
    }

    /**
     * The packets that answer one request (none for a request the device does not know).
     */
    protected abstract List<byte[]> answer(byte[] request);

    /**
     * The answer to the link, unlink and battery requests every device knows; null for another.
     */
    protected byte[] linkAnswer(byte[] request)
    {
        if (is(request, BLECommand.Make_Data_Link))
        {
            byte[] p = packet("LINK", 4, version >> 8, version);
            System.arraycopy(model.getBytes(), 0, p, 6, model.length());
            return p;
        }
        if (is(request, BLECommand.Close_Data_Link))
            return packet("UNLINK", 0);
        if (is(request, BLECommand.Get_Battery_Level))
            return packet("BATTERY", 19, battery);
        return null;
    }

    /**
     * Notifies packets to the app, each in its own turn of the main looper.
     */
    public void push(List<byte[]> packets)
    {
        // Each packet reaches the app's onCharacteristicChanged whether or not the app has written
        // the notify characteristic's client configuration descriptor, unlike a real Bluetooth LE
        // peripheral, which sends notifications only after the client enables them through that
        // descriptor.
        for (final byte[] packet : packets)
        {
            main.post(() -> {
                notify.setValue(packet);
                app.onCharacteristicChanged(gatt, notify, packet);
            });
        }
    }

    /**
     * Whether the request is the given BLECommand request: all its non-zero bytes agree.
     */
    protected static boolean is(byte[] request, byte[] command)
    {
        for (int i = 0; i < command.length; i++)
        {
            if (command[i] != 0 && command[i] != request[i])
                return false;
        }
        return true;
    }

    /**
     * A 20-byte packet starting with the ASCII text, then the given bytes from offset at.
     */
    protected static byte[] packet(String text, int at, int... bytes)
    {
        byte[] p = new byte[20];
        System.arraycopy(text.getBytes(StandardCharsets.US_ASCII), 0, p, 0, text.length());
        for (int i = 0; i < bytes.length; i++)
        {
            p[at + i] = (byte) bytes[i];
        }
        return p;
    }

    /**
     * Second, minute, hour, day, month, year - 2000 at the offset, in the device's (the phone's) zone.
     */
    protected static void put(byte[] p, int at, Date date)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int[] t = { c.get(Calendar.SECOND), c.get(Calendar.MINUTE), c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) - 2000 };
        for (int i = 0; i < 6; i++)
        {
            p[at + i] = (byte) t[i];
        }
    }

    private void accept(BluetoothGatt gatt)
    {
        this.gatt = gatt;
        final ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService link = new BluetoothGattService(BLEService.SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        link.addCharacteristic(new BluetoothGattCharacteristic(BLEService.WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(BLEService.NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BLEService.CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        link.addCharacteristic(notify);
        shadow.addDiscoverableService(link);
        shadow.allowCharacteristicNotification(notify);
        if (firmwareRevision != null)
        {
            BluetoothGattService info = new BluetoothGattService(BLEService.DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic revision = new BluetoothGattCharacteristic(BLEService.FIRMWARE_REVISION,
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            revision.setValue(firmwareRevision);
            info.addCharacteristic(revision);
            shadow.addDiscoverableService(info);
        }
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback()
        {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState)
            {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status)
            {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status)
            {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
            {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
            {
                app.onCharacteristicWrite(g, c, status);
                byte[] request = c.getValue().clone();
                requests.add(request);
                push(answer(request));
            }
        });
        main.post(() -> shadow.notifyConnection(device.getAddress()));
    }
}
