/*
 * Scans for Breeze advertisers and connects to them over GATT. It keeps one platform scan per
 * caller callback in mScans and one Channel per upper-case MAC in mChannels. connect creates a
 * Channel that is itself the GATT callback: once connected it discovers services, turns on
 * notifications from the notify characteristic, and reports AUTH_SUCCESSFUL or AUTH_FAILED through
 * the connection callback. Receivers and sends depend on that Channel, and sendMessage also needs
 * the write characteristic, which exists only after discovery. Each frame is sent as the type byte
 * followed by the payload. The write result goes back to the action callback, and notified data
 * goes to every registered receiver.
 */
package com.aliyun.alink.business.devicecenter.channel.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;
import com.aliyun.alink.business.devicecenter.api.discovery.LocalDeviceMgr;
import com.aliyun.alink.business.devicecenter.log.ALog;
import com.aliyun.iot.breeze.BreezeScanRecord;
import com.aliyun.iot.breeze.BreezeUuid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device center's Bluetooth channel to a Breeze device: finds devices that advertise the Breeze
 * record, connects over GATT, sends frames (one type byte, then the payload) on the write
 * characteristic and passes what the device notifies to the listeners registered for it.
 */
public class BleChannelClient {
    private static final String TAG = "BleChannelClient";
    /**
     * The standard Client Characteristic Configuration descriptor (0x2902); writing
     * ENABLE_NOTIFICATION_VALUE to it is what makes the device send notifications.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context mContext;
    /**
     * Keyed by the caller's callback so stopScan can find the platform ScanCallback made for it;
     * each caller callback has at most one running scan.
     */
    private final Map<IBleInterface.IBleScanCallback, ScanCallback> mScans = new HashMap<>();
    /**
     * Keyed by the upper-case MAC that connect and disconnect normalise to;
     * registerOnReceivedListener and sendMessage look up device.getMac() as given, which matches
     * for Channel objects because their mac is already upper-case.
     */
    private final Map<String, Channel> mChannels = new HashMap<>();

    /**
     * Holding the application context keeps no Activity alive; with a null context adapter()
     * returns null until init supplies one.
     */
    public BleChannelClient(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    /**
     * A null context leaves the current one in place.
     */
    public void init(Context context) {
        if (context != null) {
            mContext = context.getApplicationContext();
        }
    }

    /**
     * Null when there is no context, no Bluetooth service or no adapter, and every caller treats
     * that as Bluetooth being unavailable.
     */
    private BluetoothAdapter adapter() {
        BluetoothManager manager = mContext == null ? null
                : (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public synchronized void startScan(final IBleInterface.IBleScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        // Returns without calling onStartScan, so a caller that never hears onStartScan knows no
        // scan runs (no callback, adapter off or missing, or no LE scanner).
        if (callback == null || adapter == null || !adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            ALog.w(TAG, "startScan: bluetooth not available");
            return;
        }
        ScanCallback scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                // Only advertisements whose manufacturer data under the Breeze id parses as a
                // BreezeScanRecord are reported; every other result is dropped silently.
                ScanRecord record = result.getScanRecord();
                byte[] data = record == null ? null
                        : record.getManufacturerSpecificData(LocalDeviceMgr.BREEZE_MANUFACTURER_ID);
                BreezeScanRecord breeze = data == null ? null : BreezeScanRecord.parse(data);
                if (breeze == null) {
                    return;
                }
                DeviceInfo device = new DeviceInfo();
                // productId is the record's model id as decimal text and mac comes from the Breeze
                // record, not from the scanned device's address.
                device.productId = String.valueOf(breeze.getModelId());
                device.mac = breeze.getMacWithColon();
                device.linkType = LinkType.ALI_BLE.getName();
                callback.onBLEDeviceFound(device);
            }
        };
        // Starting again with the same callback replaces its scan; the earlier platform scan is
        // stopped so the callback never has two running.
        ScanCallback previousScan = mScans.put(callback, scanCallback);
        if (previousScan != null) {
            adapter.getBluetoothLeScanner().stopScan(previousScan);
        }
        adapter.getBluetoothLeScanner().startScan(scanCallback);
        callback.onStartScan();
    }

    public synchronized void stopScan(IBleInterface.IBleScanCallback callback) {
        // Removed first, so a second stopScan for the same callback does nothing and onStopScan
        // fires once per started scan.
        ScanCallback scanCallback = mScans.remove(callback);
        BluetoothAdapter adapter = adapter();
        if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        // onStopScan fires whenever a scan was known for this callback, even if the adapter is
        // gone and the platform scan could not be stopped.
        if (scanCallback != null && callback != null) {
            callback.onStopScan();
        }
    }

    public synchronized void connect(String mac, IBleInterface.IBleConnectionCallback callback) {
        BluetoothAdapter adapter = adapter();
        // checkBluetoothAddress accepts only upper-case "AA:BB:CC:DD:EE:FF" form, so
        // "aa:bb:cc:dd:ee:ff" passes only after toUpperCase; on failure DISCONNECTED is reported
        // with a null device because no channel exists.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac.toUpperCase())) {
            ALog.w(TAG, "connect: no adapter or bad mac " + mac);
            if (callback != null) {
                callback.onChannelStateChanged(null, IBleInterface.BleChannelState.DISCONNECTED);
            }
            return;
        }
        Channel channel = new Channel(mac.toUpperCase(), callback);
        // A second connect to the same MAC replaces the channel; the old GATT is disconnected and
        // closed, and its receivers and pending send go with it.
        Channel previous = mChannels.put(channel.mac, channel);
        if (previous != null && previous.gatt != null) {
            previous.gatt.disconnect();
            previous.gatt.close();
        }
        BluetoothDevice device = adapter.getRemoteDevice(channel.mac);
        // autoConnect false makes a direct connection attempt; the Channel passed here receives
        // every GATT callback for this device.
        channel.gatt = device.connectGatt(mContext, false, channel);
    }

    public synchronized void disconnect(String mac, IBleInterface.IBleConnectionCallback callback) {
        // Removed before closing so later sends and registrations no longer find it; the passed
        // callback always hears DISCONNECTED, with a null device when no channel was known.
        Channel channel = mac == null ? null : mChannels.remove(mac.toUpperCase());
        if (channel != null && channel.gatt != null) {
            channel.gatt.disconnect();
            channel.gatt.close();
        }
        if (callback != null) {
            callback.onChannelStateChanged(channel, IBleInterface.BleChannelState.DISCONNECTED);
        }
    }

    public synchronized void registerOnReceivedListener(IBleInterface.IBleChannelDevice device,
                                                        IBleInterface.IBleReceiverCallback callback) {
        // An unknown or disconnected device is ignored without notice, and a receiver already on
        // the list is not added twice, so each gets each notification once.
        Channel channel = device == null ? null : mChannels.get(device.getMac());
        if (channel != null && callback != null && !channel.receivers.contains(callback)) {
            channel.receivers.add(callback);
        }
    }

    public synchronized void sendMessage(IBleInterface.IBleChannelDevice device, int type, byte[] payload,
                                         IBleInterface.IBleActionCallback callback) {
        Channel channel = device == null ? null : mChannels.get(device.getMac());
        // The write characteristic is found only among discovered services, so a send before
        // AUTH_SUCCESSFUL, or to an unknown device, fails at once with -1.
        BluetoothGattCharacteristic write = channel == null ? null : channel.characteristic(BreezeUuid.CHARACTERISTIC_WRITE);
        if (write == null) {
            if (callback != null) {
                callback.onResponse(-1, null);
            }
            return;
        }
        // Type 2 with payload {0x10, 0x20} becomes {0x02, 0x10, 0x20}; a null payload sends the
        // single type byte, and the cast keeps only the low 8 bits of type.
        byte[] frame = new byte[(payload == null ? 0 : payload.length) + 1];
        frame[0] = (byte) type;
        if (payload != null) {
            System.arraycopy(payload, 0, frame, 1, payload.length);
        }
        // One write is tracked per channel; a later send replaces this callback, so callers wait
        // for onResponse before sending again.
        channel.pendingSend = callback;
        write.setValue(frame);
        // When the platform refuses the write, onCharacteristicWrite will not come, so the failure
        // is reported here with -1.
        if (!channel.gatt.writeCharacteristic(write) && callback != null) {
            channel.pendingSend = null;
            callback.onResponse(-1, null);
        }
    }

    /** One connected device and its GATT callbacks. */
    private static class Channel extends BluetoothGattCallback implements IBleInterface.IBleChannelDevice {
        final String mac;
        final IBleInterface.IBleConnectionCallback callback;
        /**
         * Copy-on-write lets onCharacteristicChanged iterate on the GATT callback thread while
         * registerOnReceivedListener adds under the client's lock.
         */
        final List<IBleInterface.IBleReceiverCallback> receivers = new CopyOnWriteArrayList<>();
        BluetoothGatt gatt;
        /**
         * The callback of the write in flight: set by sendMessage, taken by onCharacteristicWrite.
         */
        IBleInterface.IBleActionCallback pendingSend;

        Channel(String mac, IBleInterface.IBleConnectionCallback callback) {
            this.mac = mac;
            this.callback = callback;
        }

        @Override
        public String getMac() {
            return mac;
        }

        private void report(IBleInterface.BleChannelState state) {
            if (callback != null) {
                callback.onChannelStateChanged(this, state);
            }
        }

        /**
         * Returns the first match across all discovered services; before discovery getServices is
         * empty, so the result is null.
         */
        BluetoothGattCharacteristic characteristic(UUID uuid) {
            if (gatt == null) {
                return null;
            }
            for (BluetoothGattService service : gatt.getServices()) {
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
                if (characteristic != null) {
                    return characteristic;
                }
            }
            return null;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // CONNECTED is reported before services are known, so sends still fail until
            // AUTH_SUCCESSFUL; intermediate states are ignored and status is not checked.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                report(IBleInterface.BleChannelState.CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                report(IBleInterface.BleChannelState.DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Both Breeze characteristics are required; missing either one, or a failed discovery,
            // ends the setup with AUTH_FAILED.
            BluetoothGattCharacteristic notify = characteristic(BreezeUuid.CHARACTERISTIC_NOTIFY);
            if (status != BluetoothGatt.GATT_SUCCESS || notify == null
                    || characteristic(BreezeUuid.CHARACTERISTIC_WRITE) == null) {
                report(IBleInterface.BleChannelState.AUTH_FAILED);
                return;
            }
            // setCharacteristicNotification only enables local delivery; the descriptor write asks
            // the device to notify, and success is then reported from onDescriptorWrite, or at
            // once when there is no such descriptor.
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
            if (config != null) {
                config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(config);
            } else {
                report(IBleInterface.BleChannelState.AUTH_SUCCESSFUL);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // The channel writes only the notify descriptor, so this callback's status decides the
            // setup's outcome.
            report(status == BluetoothGatt.GATT_SUCCESS ? IBleInterface.BleChannelState.AUTH_SUCCESSFUL
                    : IBleInterface.BleChannelState.AUTH_FAILED);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Cleared before calling out, so a send started inside onResponse sets a fresh
            // pendingSend that is not wiped; success reports 0, failure the GATT status, with the
            // written frame as data.
            IBleInterface.IBleActionCallback sent = pendingSend;
            pendingSend = null;
            if (sent != null) {
                sent.onResponse(status == BluetoothGatt.GATT_SUCCESS ? 0 : status, characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Every receiver gets the same array instance, so a receiver that changes it changes
            // what later receivers see.
            byte[] data = characteristic.getValue();
            for (IBleInterface.IBleReceiverCallback receiver : receivers) {
                receiver.onDataReceived(data);
            }
        }
    }
}
