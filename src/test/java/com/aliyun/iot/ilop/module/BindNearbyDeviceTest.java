package com.aliyun.iot.ilop.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.breeze.Breeze;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.MyApplication;
import com.aliyun.iot.ilop.module.find.DeviceNearActivity;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.add.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.BreezeDeviceStandIn;

/**
 * Binding one Breeze device found nearby, from the program's start: the nearby page lists it, its bind button logs
 * it in over Bluetooth (linksdk's DevService.breezeSubDevLogin through Breeze) and binds it to the account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
public class BindNearbyDeviceTest {
    private CloudStandIn cloud;
    private BluetoothAdapter bluetooth;
    private ActivityController<DeviceNearActivity> shown;
    private DeviceNearActivity near;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // each test is a new run of the program: Breeze's instance (kept for the process) is made anew, on this
        // run's Bluetooth
        Breeze.INSTANCE = null;
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(MyApplication.class, app.getClass());
        EarlierRun.signInOnThePages(app, "13800000000", "demo1234");
        bluetooth = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the page's search animation follows the test's clock
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        // the page left open is paused, which ends its scans and timers
        if (shown != null) {
            shown.pause();
        }
        cloud.stop();
    }

    /** The device found is logged in over Bluetooth, names itself, and is bound: it is in the account's devices. */
    @Test
    public void aDeviceFoundNearbyIsLoggedInOverBluetoothAndBound() {
        BreezeDeviceStandIn device = new BreezeDeviceStandIn("AA:BB:CC:DD:EE:61", 4200).named("a1BleTemp01", "thermo61", "secret61", false);
        tapToBind(device, "AA:BB:CC:DD:EE:61");

        waitFor(() -> bound("thermo61") != null);
        assertEquals("a1BleTemp01", bound("thermo61").get("productKey").getAsString());
        // the device was asked for its identity over Bluetooth
        assertFalse(device.requests.isEmpty());
    }

    /** A device that refuses the log-in is not bound, and the page tells of the Bluetooth bind's failure. */
    @Test
    public void aDeviceThatRefusesTheLoginIsNotBound() {
        BreezeDeviceStandIn device = new BreezeDeviceStandIn("AA:BB:CC:DD:EE:62", 4200).named("a1BleTemp01", "thermo62", "secret62", true);
        tapToBind(device, "AA:BB:CC:DD:EE:62");

        waitFor(() -> near.getString(R.string.deviceadd_bind_bt_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, bound("thermo62"));
    }

    /** A device that names another product is not bound, and its Bluetooth link is closed, not left open. */
    @Test
    public void aDeviceOfAnotherProductIsNotBoundAndItsLinkIsClosed() {
        BreezeDeviceStandIn device = new BreezeDeviceStandIn("AA:BB:CC:DD:EE:63", 4200).named("a1OtherProd9", "thermo63", "secret63", false);
        tapToBind(device, "AA:BB:CC:DD:EE:63");

        waitFor(() -> near.getString(R.string.deviceadd_bind_bt_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, bound("thermo63"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BluetoothGatt gatt = shadowOf(bluetooth.getRemoteDevice("AA:BB:CC:DD:EE:63")).getBluetoothGatts().get(0);
        assertFalse("the Bluetooth link is left open", shadowOf(gatt).isConnected());
    }

    /** Opens the nearby page from the router, waits for the device to be listed, taps its bind button, connects it. */
    private void tapToBind(BreezeDeviceStandIn device, String mac) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().toUrl(home, "page/deviceAdd");
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull("the router opened no page", opened);
        shown = Robolectric.buildActivity(DeviceNearActivity.class, opened).setup();
        near = shown.get();
        BluetoothDevice remote = bluetooth.getRemoteDevice(mac);
        waitFor(() -> {
            advertise(device, remote);
            return near.mDeviceFindAdapter.getData().size() == 1;
        });
        assertEquals(5, near.mDeviceFindAdapter.getData().get(0).first().getNetType());

        near.mDeviceFindRv.measure(0, 0);
        near.mDeviceFindRv.layout(0, 0, 1080, 1920);
        View bind = near.mDeviceFindRv.findViewById(R.id.device_add_find_item_action);
        assertNotNull("no bind button", bind);
        bind.performClick();

        // the device goes on advertising until the phone connects it
        waitFor(() -> {
            advertise(device, remote);
            return !shadowOf(remote).getBluetoothGatts().isEmpty();
        });
        BluetoothGatt gatt = shadowOf(remote).getBluetoothGatts().get(shadowOf(remote).getBluetoothGatts().size() - 1);
        shadowOf(gatt).addDiscoverableService(device.service());
        for (BluetoothGattCharacteristic characteristic : device.service().getCharacteristics()) {
            shadowOf(gatt).allowCharacteristicNotification(characteristic);
        }
        shadowOf(gatt).setGattCallback(device.attach(shadowOf(gatt).getGattCallback()));
        shadowOf(gatt).notifyConnection(mac);
    }

    /** The account's device of that name (the cloud's devices, which /uc/listBindingByAccount lists). */
    private JsonObject bound(String deviceName) {
        for (JsonElement one : cloud.state().getAsJsonArray("devices")) {
            if (deviceName.equals(one.getAsJsonObject().get("deviceName").getAsString())) {
                return one.getAsJsonObject();
            }
        }
        return null;
    }

    private void advertise(BreezeDeviceStandIn device, BluetoothDevice remote) {
        for (ScanCallback scan : shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, device.advertisement(remote));
        }
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
