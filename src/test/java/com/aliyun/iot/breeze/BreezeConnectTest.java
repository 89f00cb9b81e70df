package com.aliyun.iot.breeze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aliyun.iot.breeze.api.Factory;
import com.aliyun.iot.breeze.api.IBreeze;
import com.aliyun.iot.breeze.api.IBreezeDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import devicestandin.BreezeDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BreezeConnectTest {
    private static final String MAC = "AA:BB:CC:DD:EE:51";

    /** A Breeze device is found by a scan, opened (its link made ready) and answers a message. */
    @Test
    public void aBreezeDeviceIsFoundOpenedAndAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        BluetoothDevice remote = adapter.getRemoteDevice(MAC);
        BreezeDeviceStandIn standIn = new BreezeDeviceStandIn(MAC, 0x1234);
        standIn.reply = payload -> ("ok:" + new String(payload, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);

        IBreeze breeze = Factory.createBreeze(context);
        breeze.configure(new com.aliyun.iot.breeze.api.Config.Builder().debug(false).log(true).logLevel(5).build());
        AtomicReference<BreezeDeviceDescriptor> found = new AtomicReference<>();
        IBreeze.LeScanCallBack scanCallback = (device, rssi, data) -> found.compareAndSet(null, device);
        breeze.startLeScan(scanCallback);
        waitFor(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        for (ScanCallback scan : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(1, standIn.advertisement(remote));
        }
        waitFor(() -> found.get() != null);
        assertEquals(MAC, found.get().getBluetoothDevice().getAddress());
        assertEquals(0x1234, found.get().getBreezeScanRecord().getModelId());

        List<Integer> states = new CopyOnWriteArrayList<>();
        AtomicReference<IBreezeDevice> opened = new AtomicReference<>();
        breeze.stopLeScan(scanCallback);
        breeze.open(false, found.get(), (device, state, status) -> {
            states.add(state);
            if (state == BluetoothProfile.STATE_CONNECTED && device != null) opened.set(device);
        });
        waitFor(() -> !shadowOf(remote).getBluetoothGatts().isEmpty());
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(shadowOf(remote).getBluetoothGatts().size() - 1);
        shadowOf(gatt).addDiscoverableService(standIn.service());
        for (BluetoothGattCharacteristic characteristic : standIn.service().getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        shadowOf(gatt).setGattCallback(standIn.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(MAC);
        waitFor(() -> opened.get() != null && opened.get().ready());

        AtomicReference<String> answer = new AtomicReference<>();
        opened.get().sendMessage("hello".getBytes(StandardCharsets.UTF_8),
                (code, payload) -> answer.set(code + " " + (payload == null ? null : new String(payload, StandardCharsets.UTF_8))));
        waitFor(() -> answer.get() != null);
        assertEquals("1 ok:hello", answer.get());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), standIn.requests.get(0));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
