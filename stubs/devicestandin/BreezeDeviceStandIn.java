/*
 * Stands in for a Breeze Bluetooth device without encryption: its GATT service (the app's service with the
 * read, write, indicate, write-without-response and notify characteristics), its advertisement (manufacturer
 * data under the app's company id: protocol version 5, its feature mask, model id and reversed address), and
 * its side of the message exchange. It sits between the phone's GATT stack and the app's callback (attach):
 * each request PDU (command 2) the app writes is answered on the indicate characteristic with a response
 * PDU (command 3) of the same message id whose payload is the request's, turned by the device's reply
 * function (an echo by default); a system command (13) is answered with 14 the same way, by default with
 * the device's identity (named): a TLV query of its version (1), product key (2), device name (3), random (4)
 * and signature (5, HMAC-SHA256 of the random under its secret) is answered with the values asked for; a
 * device that refuses the log-in answers none.
 */
package devicestandin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.aliyun.iot.ble.util.BtUuid;
import com.aliyun.iot.breeze.BreezeUuid;
import com.aliyun.iot.breeze.TLV;
import com.aliyun.iot.breeze.fragment.BreezePdu;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BreezeDeviceStandIn extends BluetoothGattCallback {
    private static final int CMD_REQUEST = 2;
    private static final int CMD_RESPONSE = 3;
    private static final int CMD_SYS = 13;
    private static final int CMD_SYS_RESPONSE = 14;

    public final List<byte[]> requests = new CopyOnWriteArrayList<>();
    public volatile UnaryOperator<byte[]> reply = payload -> payload;
    public volatile UnaryOperator<byte[]> sysReply = payload -> payload;

    private final String mac;
    private final int modelId;
    private final BluetoothGattService service;
    private final BluetoothGattCharacteristic indicate;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothGattCallback app;

    public BreezeDeviceStandIn(String mac, int modelId) {
        this.mac = mac;
        this.modelId = modelId;
        service = new BluetoothGattService(BtUuid.SERVICE_ALI, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(BreezeUuid.CHARACTERISTIC_READ,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(new BluetoothGattCharacteristic(BreezeUuid.CHARACTERISTIC_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        indicate = withConfig(new BluetoothGattCharacteristic(BreezeUuid.CHARACTERISTIC_INDICATE,
                BluetoothGattCharacteristic.PROPERTY_INDICATE, BluetoothGattCharacteristic.PERMISSION_READ));
        service.addCharacteristic(indicate);
        service.addCharacteristic(new BluetoothGattCharacteristic(BreezeUuid.CHARACTERISTIC_WRITE_NO_RSP,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(withConfig(new BluetoothGattCharacteristic(BreezeUuid.CHARACTERISTIC_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)));
    }

    private static BluetoothGattCharacteristic withConfig(BluetoothGattCharacteristic characteristic) {
        characteristic.addDescriptor(new BluetoothGattDescriptor(BtUuid.DESCRIPTOR_CHARA_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return characteristic;
    }

    /** Gives the device its identity, which its system command answers; refusing, it answers none. */
    public BreezeDeviceStandIn named(String productKey, String deviceName, String deviceSecret, boolean refusing) {
        sysReply = query -> {
            List<TLV.Element> answer = new ArrayList<>();
            byte[] random = new byte[16];
            new SecureRandom().nextBytes(random);
            for (TLV.Element asked : TLV.parse(query)) {
                byte[] value = null;
                if (asked.type == 1) value = "1.0.0".getBytes(StandardCharsets.UTF_8);
                if (asked.type == 2) value = productKey.getBytes(StandardCharsets.UTF_8);
                if (asked.type == 3) value = deviceName.getBytes(StandardCharsets.UTF_8);
                if (asked.type == 4) value = random;
                if (asked.type == 5) value = sign(deviceSecret, random);
                if (value != null && !refusing) answer.add(new TLV.Element(asked.type, value));
            }
            return TLV.toPayload(answer);
        };
        return this;
    }

    private static byte[] sign(String secret, byte[] random) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(random);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The GATT service the device offers. */
    public BluetoothGattService service() {
        return service;
    }

    /** What a scan sees of the device: flags, then the manufacturer data of the app's company id. */
    public ScanResult advertisement(BluetoothDevice device) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        String[] parts = mac.split(":");
        byte[] breeze = new byte[12];
        breeze[0] = 0x05;
        breeze[1] = 0x00;
        for (int i = 0; i < 4; i++) breeze[2 + i] = (byte) (modelId >> (8 * i));
        for (int i = 0; i < 6; i++) breeze[6 + i] = (byte) Integer.parseInt(parts[5 - i], 16);
        record.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        record.write(breeze.length + 3);
        record.write(0xFF);
        record.write(BtUuid.COMPANY_ID_TATOBAO & 0xFF);
        record.write((BtUuid.COMPANY_ID_TATOBAO >> 8) & 0xFF);
        record.write(breeze, 0, breeze.length);
        return new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -50, SystemClock.elapsedRealtimeNanos());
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
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
        app.onMtuChanged(gatt, mtu, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(gatt, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        final byte[] written = characteristic.getValue();
        app.onCharacteristicWrite(gatt, characteristic, status);
        BreezePdu request = BreezePdu.parse(written);
        if (status != BluetoothGatt.GATT_SUCCESS || request == null
                || (request.getCmdType() != CMD_REQUEST && request.getCmdType() != CMD_SYS)) {
            return;
        }
        byte[] payload = java.util.Arrays.copyOfRange(request.getPayload(), 0, request.getFrameLength());
        requests.add(payload);
        byte[] answer = (request.getCmdType() == CMD_SYS ? sysReply : reply).apply(payload);
        final BreezePdu response = new BreezePdu.Builder(answer.length)
                .version(request.getVersion())
                .encrypt(false)
                .msgID(request.getMsgId())
                .cmdType(request.getCmdType() == CMD_SYS ? CMD_SYS_RESPONSE : CMD_RESPONSE)
                .totalFrame(1)
                .frameSeq(1)
                .frameLength(answer.length)
                .payload(answer)
                .build();
        handler.post(() -> {
            indicate.setValue(response.getPduData());
            app.onCharacteristicChanged(gatt, indicate);
        });
    }
}
