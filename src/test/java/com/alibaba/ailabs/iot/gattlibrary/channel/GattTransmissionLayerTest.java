/*
 * Checks that disconnecting a GATT layer whose connect is still pending ends that connect with
 * exactly one failure carrying ERROR_CONNECT.
 */
package com.alibaba.ailabs.iot.gattlibrary.channel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Looper;

import com.alibaba.ailabs.iot.aisbase.callback.IActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GattTransmissionLayerTest {
    @Test
    public void disconnectingWhileConnectingTellsTheConnectListener() {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        final List<Integer> failures = new ArrayList<>();
        GattTransmissionLayer layer = new GattTransmissionLayer(context);
        // No connection is ever announced to the shadow GATT here, so the connect stays pending
        // until disconnect.
        layer.connect(adapter.getRemoteDevice("AA:BB:CC:DD:EE:41"), new IActionListener<BluetoothDevice>() {
            @Override
            public void onSuccess(BluetoothDevice device) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                failures.add(errorCode);
            }
        });

        layer.disconnect();
        // Idling the main looper runs any callback disconnect posted; a second, duplicate report
        // would make the size check fail.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        assertEquals(GattTransmissionLayer.ERROR_CONNECT, (int) failures.get(0));
    }
}
