/*
 * Stands in for a voice-assistant Bluetooth device: the GATT service it offers (the app's service with a
 * write and a notify characteristic), its advertisement, and its side of the message exchange. It sits
 * between the phone's GATT stack and the app's callback (attach): each frame the app writes is answered
 * on the notify characteristic, under the frame's sequence. It takes the authentication challenge (or
 * refuses it), tells its firmware version, records control messages, and takes a new firmware
 * (start, pieces in order, end with the file's md5), running the new version afterwards.
 */
package devicestandin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.breeze.BreezeUuid;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class GenieBleDeviceStandIn extends BluetoothGattCallback {
    private static final byte TYPE_AUTH = 0x01;
    private static final byte TYPE_CONTROL = 0x02;
    private static final byte TYPE_QUERY = 0x03;
    private static final byte TYPE_OTA = 0x04;

    public volatile String firmwareVersion;
    public volatile boolean refuseAuth;
    public final List<byte[]> controls = new CopyOnWriteArrayList<>();

    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic notify;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGattCallback app;
    private ByteArrayOutputStream incoming;
    private int incomingSize;
    private String incomingVersion;

    public GenieBleDeviceStandIn(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
        service = new BluetoothGattService(BtUuid.SERVICE_ALI, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BreezeUuid.CHARACTERISTIC_WRITE_NO_RSP,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(BreezeUuid.CHARACTERISTIC_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
    }

    /** The GATT service the device offers. */
    public BluetoothGattService service() {
        return service;
    }

    /** What a scan sees of the device. */
    public ScanResult advertisement(BluetoothDevice device) {
        return new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos());
    }

    /** Puts the device between the phone's GATT stack and the app's callback; returns the callback to install. */
    public BluetoothGattCallback attach(BluetoothGattCallback appCallback) {
        this.app = appCallback;
        return this;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        app.onConnectionStateChange(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        app.onServicesDiscovered(gatt, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final byte[] frame = characteristic.getValue();
        app.onCharacteristicWrite(gatt, characteristic, status);
        if (status != BluetoothGatt.GATT_SUCCESS || frame == null || frame.length < 4) {
            return;
        }
        final byte[] answer = answer(frame);
        handler.post(() -> {
            notify.setValue(answer);
            app.onCharacteristicChanged(gatt, notify);
        });
    }

    private byte[] answer(byte[] frame) {
        byte type = frame[1];
        byte command = frame[2];
        byte[] payload = Arrays.copyOfRange(frame, 4, frame.length);
        switch (type) {
            case TYPE_AUTH:
                return refuseAuth ? frame(frame, 1, "not authorised") : frame(frame, 0, "");
            case TYPE_QUERY:
                return frame(frame, 0, firmwareVersion);
            case TYPE_CONTROL:
                controls.add(payload);
                return frame(frame, 0, "");
            case TYPE_OTA:
                return ota(frame, command, payload);
            default:
                return frame(frame, 3, "unknown type");
        }
    }

    private byte[] ota(byte[] frame, byte command, byte[] payload) {
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        if (command == 0x01) {
            incomingSize = buffer.getInt();
            incomingVersion = new String(payload, 4, payload.length - 4, StandardCharsets.UTF_8);
            incoming = new ByteArrayOutputStream();
            return frame(frame, 0, "");
        }
        if (incoming == null) {
            return frame(frame, 4, "no update started");
        }
        if (command == 0x02) {
            if (buffer.getInt() != incoming.size()) {
                return frame(frame, 5, "piece out of order");
            }
            incoming.write(payload, 4, payload.length - 4);
            return frame(frame, 0, "");
        }
        byte[] firmware = incoming.toByteArray();
        incoming = null;
        String md5 = md5(firmware);
        if (firmware.length != incomingSize || !md5.equalsIgnoreCase(new String(payload, StandardCharsets.UTF_8))) {
            return frame(frame, 6, "firmware check failed");
        }
        firmwareVersion = incomingVersion;
        return frame(frame, 0, firmwareVersion);
    }

    private static byte[] frame(byte[] request, int status, String payload) {
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        byte[] answer = new byte[4 + bytes.length];
        answer[0] = request[0];
        answer[1] = request[1];
        answer[2] = request[2];
        answer[3] = (byte) status;
        System.arraycopy(bytes, 0, answer, 4, bytes.length);
        return answer;
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b & 0xFF));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
