/*
 * Enables the Robolectric Bluetooth adapter, builds the page through setup and asserts the adapter
 * is disabled afterwards. setup runs create, start, postCreate and resume, so switching Bluetooth
 * off must happen within those steps.
 */
package com.aliyun.iot.aep.page.debug.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK debug page that switches Bluetooth off and on again each time it comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothAutoTurnOnAndOffActivityTest {

    @Test
    public void resumingThePageSwitchesBluetoothOff() {
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is switched on first, so a disabled state afterwards can only come from the
        // page.
        adapter.enable();
        assertTrue(adapter.isEnabled());

        Robolectric.buildActivity(BluetoothAutoTurnOnAndOffActivity.class).setup();

        assertFalse(adapter.isEnabled());
    }
}
