package com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.BatchDiscoveryParams;
import com.aliyun.alink.business.devicecenter.api.add.DeviceInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cloudstandin.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BatchSearchTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        JsonArray enrollees = new JsonArray();
        enrollees.add(enrollee("gatewayPk", "gateway1", "lampPk", "lamp-a"));
        enrollees.add(enrollee("gatewayPk", "gateway1", "lampPk", "lamp-b"));
        enrollees.add(enrollee("gatewayPk", "gateway1", "plugPk", "plug-a"));
        enrollees.add(enrollee("gatewayPk", "gateway2", "lampPk", "lamp-c"));
        cloud.state().add("enrollees", enrollees);
    }

    @After
    public void tearDown() {
        BatchSeachTask.getBatchSeachTask().stopBatchDiscovery();
        BatchSeachTask.getBatchSeachTask().cleanData();
        cloud.stop();
    }

    private static JsonObject enrollee(String foundByProductKey, String foundByDeviceName, String productKey, String deviceName) {
        JsonObject one = new JsonObject();
        one.addProperty("foundByProductKey", foundByProductKey);
        one.addProperty("foundByDeviceName", foundByDeviceName);
        one.addProperty("productKey", productKey);
        one.addProperty("deviceName", deviceName);
        return one;
    }

    /**
     * The batch add after a device is provisioned: the search asks the cloud which devices of the
     * product that device found, and lists those (and only those).
     */
    @Test
    public void theSearchListsTheDevicesTheProvisionedDeviceFound() throws Exception {
        final List<String> events = new ArrayList<>();
        BatchDiscoveryParams params = new BatchDiscoveryParams();
        params.productKey = "gatewayPk";
        params.deviceName = "gateway1";
        params.enrolleeProductKey = "lampPk";
        BatchSeachTask.getBatchSeachTask().startBatchDiscovery(RuntimeEnvironment.getApplication(), params, new BatchSeachListener() {
            @Override
            public void onDeviceFound() {
                events.add("found");
            }

            @Override
            public void onDeviceSeachEnd() {
                events.add("end");
            }

            @Override
            public void onBatchSeachFail() {
                events.add("fail");
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (!events.contains("found") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("found", events.get(0));
        assertTrue(BatchSeachTask.getBatchSeachTask().isSeaching());
        List<String> names = new ArrayList<>();
        for (DeviceInfo device : BatchSeachTask.getBatchSeachTask().getFoundDeviceList()) {
            assertEquals("lampPk", device.productKey);
            names.add(device.deviceName);
        }
        assertEquals(List.of("lamp-a", "lamp-b"), names);
    }
}
