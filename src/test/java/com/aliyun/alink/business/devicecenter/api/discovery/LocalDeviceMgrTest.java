/*
 * Feeds hand-built BLE advertisements to the scan callbacks that LocalDeviceMgr registers with
 * Robolectric's shadow scanner, then checks what its discovery listener reports. setUp enables the
 * shadow adapter before calling startDiscovery, and the listener keeps only the latest device list
 * and type. advertise builds the bytes, delivers one ScanResult to every registered callback, and
 * idles the main looper so that posted work reaches the listener. The test then waits on the real
 * clock and the looper until the reported device's product key is filled in.
 */
package com.aliyun.alink.business.devicecenter.api.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.aliyun.alink.business.devicecenter.api.add.LinkType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloudstandin.CloudStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The device center's discovery in the running program (MyApplication): Breeze devices advertising nearby.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDeviceMgrTest {
    private BluetoothAdapter adapter;
    /**
     * Cleared and refilled on each report, so its size is the number of devices in the latest
     * report.
     */
    private final List<DeviceInfo> found = new ArrayList<>();
    /**
     * Null until the first report, which is how the test shows that the non-Breeze advertisement
     * produced none.
     */
    private DiscoveryType foundType;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        Context context = RuntimeEnvironment.getApplication();
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Enabled before startDiscovery is called in the next step.
        shadowOf(adapter).setEnabled(true);
        LocalDeviceMgr.getInstance().startDiscovery(context, EnumSet.of(DiscoveryType.BLE_ENROLLEE_DEVICE), null,
                (type, devices) -> {
                    foundType = type;
                    found.clear();
                    found.addAll(devices);
                });
    }

    @After
    public void tearDown() {
        LocalDeviceMgr.getInstance().stopDiscovery();
        cloud.stop();
    }

    /** An advertisement carrying a Breeze record (version 5, model id, mac reversed) under id 424. */
    private static byte[] advertisement(int modelId, byte[] mac, boolean breeze) {
        // Twelve bytes: two fixed bytes, then the model id little-endian in 2..5 (4200 = 0x1068
        // gives 68 10 00 00), then the six MAC bytes last-first in 6..11.
        byte[] record = new byte[12];
        record[0] = 0x15;
        record[1] = 0x00;
        for (int i = 0; i < 4; i++) record[2 + i] = (byte) (modelId >> (8 * i));
        for (int i = 0; i < 6; i++) record[6 + i] = mac[5 - i];
        // The layout is length, AD type, two-byte company id, then the record, 16 bytes in all;
        // ad[0] is therefore 15, the count of bytes after it, and 0xFF is the standard
        // manufacturer-specific data type.
        byte[] ad = new byte[2 + 2 + record.length];
        ad[0] = (byte) (ad.length - 1);
        ad[1] = (byte) 0xFF;
        // The non-Breeze case carries the same record under a different company id.
        ad[2] = (byte) (breeze ? 0xA8 : 0x4C);
        ad[3] = (byte) (breeze ? 0x01 : 0x00);
        System.arraycopy(record, 0, ad, 4, record.length);
        return ad;
    }

    private void advertise(String address, int modelId, byte[] mac, boolean breeze) {
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address),
                ScanRecord.parseFromBytes(advertisement(modelId, mac, breeze)), -50, 0);
        // Every callback registered on the shadow scanner gets the result, with rssi -50 and
        // timestamp 0.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettingsCallbackType.ALL_MATCHES, result);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBreezeDeviceNearbyIsFoundAsAnEnrolleeOfTheProductItsModelIdNamesAndOthersAreIgnored() {
        // A non-Breeze advertisement, which is expected to produce no report at all.
        advertise("11:22:33:44:55:66", 0, new byte[]{0x11, 0x22, 0x33, 0x44, 0x55, 0x66}, false);
        assertNull(foundType);

        advertise("AA:BB:CC:DD:EE:01", 4200, new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 0x01}, true);
        // The same advertisement is sent a second time; found still holds one entry afterwards, so
        // a repeated address is reported once.
        advertise("AA:BB:CC:DD:EE:01", 4200, new byte[]{(byte) 0xAA, (byte) 0xBB, (byte) 0xCC, (byte) 0xDD, (byte) 0xEE, 0x01}, true);

        assertEquals(DiscoveryType.BLE_ENROLLEE_DEVICE, foundType);
        assertEquals(1, found.size());
        // productId is the decimal form of the model id written into bytes 2..5, and mac is the
        // address of the scanned device.
        assertEquals("4200", found.get(0).productId);
        assertEquals("AA:BB:CC:DD:EE:01", found.get(0).mac);
        assertEquals(LinkType.ALI_BLE.getName(), found.get(0).linkType);

        // The product key is not yet set when the device is first reported; the loop idles the
        // looper and sleeps until the key appears or 20 seconds pass.
        long end = System.currentTimeMillis() + 20000;
        while (found.get(0).productKey == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals("a1BleTemp01", found.get(0).productKey);
    }

    /**
     * Holds the callback type that advertise passes to onScanResult.
     */
    private static final class ScanSettingsCallbackType {
        static final int ALL_MATCHES = android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }
}
