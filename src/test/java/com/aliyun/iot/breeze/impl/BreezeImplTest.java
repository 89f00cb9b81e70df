/*
 * Checks that BreezeImpl answers two open calls for the same MAC when the device never advertises
 * and the second call comes while the first call's scan is still running. It enables the shadowed
 * adapter, the LE feature and the Bluetooth and location permissions, and configures the shared
 * Breeze instance. It then moves the main looper's clock past the scan timeout, so each callback
 * records the states it was given.
 */
package com.aliyun.iot.breeze.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.aliyun.iot.breeze.Breeze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BreezeImplTest {
    private static final String MAC = "AA:BB:CC:DD:EE:52";

    /** Opening a MAC again while its first scan still runs: each open is answered when the device is never found. */
    @Test
    public void bothOpensOfAMacThatIsNotFoundAreAnswered() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf((Application) context).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Breeze breeze = Breeze.getInstance(context);
        // configure runs only while the instance reports it is not yet configured, so running this
        // setup again does not configure it a second time.
        if (!breeze.mConfigured) {
            breeze.configure(new com.aliyun.iot.breeze.api.Config.Builder().build());
        }
        // CopyOnWriteArrayList lets the callbacks add from whatever thread delivers them while the
        // test reads the lists.
        List<Integer> first = new CopyOnWriteArrayList<>();
        List<Integer> second = new CopyOnWriteArrayList<>();

        breeze.open(false, MAC, (device, state, status) -> first.add(state));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The second open comes 10 seconds into the first scan, so the two scans for the MAC
        // overlap.
        breeze.open(false, MAC, (device, state, status) -> second.add(state));
        // SCAN_TIMEOUT is divided by 1000, so it is in milliseconds; a 10000 ms timeout, for
        // example, idles 15 seconds, which covers the second scan's whole timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(BreezeImpl.SCAN_TIMEOUT / 1000 + 5));

        // A singleton list means each callback fired once, with STATE_DISCONNECTED; a missing
        // call, a repeated call or any other state fails the check.
        assertEquals(Collections.singletonList(BluetoothProfile.STATE_DISCONNECTED), first);
        assertEquals(Collections.singletonList(BluetoothProfile.STATE_DISCONNECTED), second);
    }
}
