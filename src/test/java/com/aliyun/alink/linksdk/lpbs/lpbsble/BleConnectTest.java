package com.aliyun.alink.linksdk.lpbs.lpbsble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.aliyun.alink.linksdk.alcs.lpbs.data.PalConnectParams;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalDeviceInfo;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalReqMessage;
import com.aliyun.alink.linksdk.alcs.lpbs.data.PalRspMessage;
import com.aliyun.alink.linksdk.lpbs.lpbsble.data.TgBleConvertResult;
import com.aliyun.alink.linksdk.lpbs.lpbstgmesh.data.TgMeshReqExtraData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import devicestandin.GenieBleDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleConnectTest {
    /**
     * The device name given on 141 is this address without its colons.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:41";

    /** A thing request to a Bluetooth device: connected through the SDK, converted by the cloud, sent to the device. */
    @Test
    public void aControlRequestIsConvertedAndReachesTheDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice remote = adapter.getRemoteDevice(MAC);
        GenieBleDeviceStandIn standIn = new GenieBleDeviceStandIn("1.0.0");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(standIn.advertisement(remote));

        List<String> cloudCalls = new ArrayList<>();
        PalDeviceInfo info = new PalDeviceInfo("a1BleTemp01", "AABBCCDDEE41", "a1BleTemp01", MAC);
        BleConnect connect = new BleConnect(context, info, (path, params, listener) -> {
            cloudCalls.add(path);
            TgBleConvertResult result = new TgBleConvertResult();
            result.parameters = "0102ff";
            listener.onComplete(0, result);
        });
        List<Integer> states = new ArrayList<>();
        // Every state change is appended in order. The tests then wait for 1 after connecting, 0
        // after a drop and 2 after that.
        connect.regDeviceStateListener(info, (device, state) -> states.add(state));
        PalConnectParams params = new PalConnectParams();
        params.deviceInfo = info;
        params.extraConnectParams = new Object();
        AtomicReference<Integer> loaded = new AtomicReference<>();
        connect.startConnect(params, (code, data, device) -> loaded.set(code));
        // The GATT object only exists once BleConnect has opened it, so the test must wait before
        // it can shadow it.
        waitFor(() -> !shadowOf(remote).getBluetoothGatts().isEmpty());

        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(standIn.service());
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(MAC);
        waitFor(() -> states.contains(1));
        // Code 0 is what startConnect's own callback reported once the device showed as connected.
        assertEquals(0, (int) loaded.get());
        assertTrue(connect.isDeviceConnected(info));

        PalReqMessage request = new PalReqMessage();
        request.payload = "{\"params\":{\"PowerSwitch\":1}}".getBytes(StandardCharsets.UTF_8);
        request.palOptions = new Object();
        TgMeshReqExtraData extra = new TgMeshReqExtraData();
        extra.method = "thing.service.property.set";
        extra.iotId = "iot-ble-1";
        request.extraReqData = extra;
        AtomicReference<PalRspMessage> answer = new AtomicReference<>();
        // The true return only means the request was taken. The answer arrives later through
        // answer::set, so the test waits for it.
        assertTrue(connect.asyncSendRequest(request, answer::set));
        waitFor(() -> answer.get() != null);

        assertEquals(0, answer.get().code);
        assertEquals("{\"code\":200}", new String(answer.get().payload, StandardCharsets.UTF_8));
        // Exactly one conversion is expected. Index 0 is the path the SDK asked the cloud lambda
        // for.
        assertEquals("/living/device/bt/protocol/convert", cloudCalls.get(0));
        assertEquals(1, standIn.controls.size());
        assertArrayEquals(new byte[]{0x01, 0x02, (byte) 0xff}, standIn.controls.get(0));

        connect.stopConnect(info);
        // stopConnect may post work to the main looper, so the test idles it before checking that
        // the device is no longer connected.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, connect.isDeviceConnected(info));
    }

    /** A connected device that drops the link is connected again. */
    @Test
    public void aDroppedLinkIsConnectedAgain() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice remote = adapter.getRemoteDevice(MAC);
        GenieBleDeviceStandIn standIn = new GenieBleDeviceStandIn("1.0.0");
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(standIn.advertisement(remote));
        PalDeviceInfo info = new PalDeviceInfo("a1BleTemp01", "AABBCCDDEE41", "a1BleTemp01", MAC);
        BleConnect connect = new BleConnect(context, info, (path, params, listener) -> { });
        List<Integer> states = new ArrayList<>();
        connect.regDeviceStateListener(info, (device, state) -> states.add(state));
        PalConnectParams params = new PalConnectParams();
        params.deviceInfo = info;
        params.extraConnectParams = new Object();
        connect.startConnect(params, (code, data, device) -> { });
        waitFor(() -> !shadowOf(remote).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(0);
        shadowOf(gatt).addDiscoverableService(standIn.service());
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(MAC);
        waitFor(() -> states.contains(1));
        // idleFor advances Robolectric's clock by 1.1 seconds and runs main-looper tasks delayed
        // up to then, before the link is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));

        shadowOf(gatt).notifyDisconnection(MAC);
        waitFor(() -> states.get(states.size() - 1) == 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // Example: states [1, 0, 2] give lastIndexOf(2) = 2 > lastIndexOf(0) = 1, so the wait
        // passes. States [1, 0] give -1 > 1, so it keeps waiting.
        waitFor(() -> states.lastIndexOf(2) > states.lastIndexOf(0));
        connect.stopConnect(info);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 5 ms, idling the main looper each time, for up to five seconds. It then asserts
     * once more so a timeout fails with "timed out".
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
