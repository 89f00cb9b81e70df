/*
 * Runs BleDeviceManager through a connection on Robolectric's Bluetooth shadows, without hardware.
 * open hands back a BleDevice through its callback before the looper is idled, and the shadow GATT
 * then reports a discoverable service and a connection. A main-looper handler delivers the state
 * changes, and a BleChannel over the opened device writes a characteristic, whose bytes the shadow
 * records. The second test opens the same address again while the first attempt is still
 * connecting, and waits for the first GATT to be closed once the disconnect timeout has passed.
 */
package com.aliyun.iot.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A plain Application is used, so no app startup runs before these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleDeviceManagerTest {
    /**
     * Any well-formed address works, since getRemoteDevice only builds a device object for it.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:02";
    private static final UUID SERVICE = UUID.fromString("0000feb3-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000fed5-0000-1000-8000-00805f9b34fb");

    @Test
    public void aDeviceStandInIsConnectedAndAWriteReachesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enabled first, so the connection is attempted with the adapter on.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice remote = adapter.getRemoteDevice(MAC);
        final List<Integer> states = new ArrayList<>();
        final BleDevice[] opened = new BleDevice[1];

        // Callbacks posted to this handler run only when the test idles the main looper.
        BleDeviceManager manager = new BleDeviceManager(context, new Handler(Looper.getMainLooper()));
        // Records every state in order; opened[0] must be set during open itself, because the next
        // lines use it without idling.
        manager.open(MAC, remote, (status, state, device) -> {
            states.add(state);
            opened[0] = device;
        });

        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(write);
        // The service is added before the connection is reported, so the discovery that follows
        // the connection finds it.
        shadowOf(opened[0].getGatt()).addDiscoverableService(service);
        shadowOf(opened[0].getGatt()).notifyConnection(MAC);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first state, CONNECTING, and the last, SERVICE_DISCOVERED, are checked; any
        // states in between may vary.
        assertEquals(BleDevice.STATE_CONNECTING, (int) states.get(0));
        assertEquals(BleDevice.STATE_SERVICE_DISCOVERED, (int) states.get(states.size() - 1));

        BleChannel channel = new BleChannel(opened[0]);
        final CountDownLatch written = new CountDownLatch(1);
        final boolean[] ok = new boolean[1];
        // The result may come on another thread, so the latch waits up to 5 seconds, and either
        // callback releases it.
        channel.writeCharacteristic(opened[0].getGatt().getService(SERVICE).getCharacteristic(WRITE),
                new byte[]{1, 2, 3}, new IChannel.OperationCallback() {
                    @Override
                    public void onOpSuccess() {
                        ok[0] = true;
                        written.countDown();
                    }

                    @Override
                    public void onOpError(int errorCode, String errorMsg) {
                        written.countDown();
                    }
                });

        assertTrue(written.await(5, TimeUnit.SECONDS));
        assertTrue(ok[0]);
        // The shadow keeps the latest bytes written to the GATT, which must equal the bytes passed
        // to writeCharacteristic.
        assertArrayEquals(new byte[]{1, 2, 3}, shadowOf(opened[0].getGatt()).getLatestWrittenBytes());
        channel.close();
    }

    @Test
    public void openingAnAddressAgainWhileConnectingClosesTheEarlierConnection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice remote = adapter.getRemoteDevice(MAC);
        final BleDevice[] opened = new BleDevice[1];
        BleDeviceManager manager = new BleDeviceManager(context, new Handler(Looper.getMainLooper()));
        manager.open(MAC, remote, (status, state, device) -> opened[0] = device);
        BleDevice first = opened[0];
        BluetoothGatt firstGatt = first.getGatt();
        assertEquals(BleDevice.STATE_CONNECTING, first.getState());

        // The second open of the same address comes while the first device is still CONNECTING.
        manager.open(MAC, remote, (status, state, device) -> { });
        // Idling 1 ms past DISCONNECT_TIMEOUT_MILLIS runs every main-looper task due by then,
        // including the timeout.
        shadowOf(Looper.getMainLooper()).idleFor(BleDevice.DISCONNECT_TIMEOUT_MILLIS + 1, TimeUnit.MILLISECONDS);

        waitFor(() -> shadowOf(firstGatt).isClosed());
    }

    /**
     * Checks every 5 ms for up to 5 seconds, idling the main looper each round, then checks once
     * more so that a miss fails with "timed out".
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
