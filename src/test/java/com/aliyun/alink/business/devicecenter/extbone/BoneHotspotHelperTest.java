package com.aliyun.alink.business.devicecenter.extbone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.aliyun.alink.business.devicecenter.api.add.AddDeviceBiz;
import com.aliyun.alink.business.devicecenter.api.add.AddDeviceState;
import com.aliyun.alink.business.devicecenter.api.hotspot.HotspotHelper;
import com.aliyun.alink.business.devicecenter.api.hotspot.LocalDevice;
import com.aliyun.iot.aep.sdk.h5.BoneJsPromptResult;
import com.aliyun.iot.aep.sdk.h5.IoTWebView;
import com.aliyun.iot.ilop.EarlierRun;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.HotspotDeviceStandIn;

/**
 * A plugin page provisions a device through the phone's hotspot, calling the device center's hotspot plugin
 * (BoneHotspotHelper, which the program's start lists with the plugin bridge's registry) by name: the phone opens its AP, finds the device
 * that joined it, hands it the router's Wi-Fi, and goes back to its Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BoneHotspotHelperTest {
    /**
     * Its ssid and password fields record what the phone handed to it, and its port is published
     * as a system property in setUp.
     */
    private HotspotDeviceStandIn device;
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        // a device waiting on the hotspot; the hotspot's address is this machine
        device = new HotspotDeviceStandIn("a1Light0001", "light-ap", "5e3a9c0f11d2");
        // The port is the one the device bound to, so it is read back from the device rather than
        // fixed.
        System.setProperty("hotspot.device.host", "127.0.0.1");
        System.setProperty("hotspot.device.port", String.valueOf(device.port()));
    }

    @After
    public void tearDown() {
        // Discovery is stopped first, before the properties and the device it uses are removed.
        HotspotHelper.getInstance().stopDiscovery();
        System.clearProperty("hotspot.device.host");
        System.clearProperty("hotspot.device.port");
        device.close();
        cloud.stop();
    }

    @Test
    public void aPageHandsTheRouterWiFiToADeviceOnThePhoneHotspot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IoTWebView page = new IoTWebView(activity);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

        // Opening the AP turns the phone's Wi-Fi off, as the next two asserts show.
        assertEquals("success", call(page, "autoSetupHotspot", "[]").getString("result"));
        assertTrue(HotspotHelper.getInstance().isWifiApEnabled());
        assertFalse(wifi.isWifiEnabled());

        assertEquals("success", call(page, "discoverDevices", "[]").getString("result"));
        // discoverDevices answers success at once and the device shows up later, so the test
        // awaits a non-empty list.
        await(() -> !HotspotHelper.getInstance().getDiscoveryDevices().isEmpty());
        LocalDevice found = HotspotHelper.getInstance().getDiscoveryDevices().get(0);
        // The found device's ip, random and cipherType are fed into the later switchToAccessPoint
        // calls.
        assertEquals("light-ap", found.deviceName);

        // a device without its random is refused at once
        String wifiArg = "{\"ssid\":\"HomeNet\",\"password\":\"secret-pw\"}";
        // The args are a device object and a Wi-Fi object; this device object leaves out random
        // and deviceName.
        assertEquals("PARAMS_ERROR", call(page, "switchToAccessPoint", "[{\"productKey\":\"a1Light0001\",\"cipherType\":\"3\",\"ip\":\""
                + found.ip + "\"}," + wifiArg + "]").getString("code"));
        String devArg = "{\"productKey\":\"a1Light0001\",\"deviceName\":\"light-ap\",\"random\":\"" + found.random
                + "\",\"cipherType\":\"" + found.cipherType + "\",\"ip\":\"" + found.ip + "\"}";
        // nor is an empty ssid
        assertEquals("PARAMS_ERROR", call(page, "switchToAccessPoint", "[" + devArg + ",{\"ssid\":\"\",\"password\":\"\"}]").getString("code"));
        // With both objects complete the call succeeds, and the test waits for the add flow to
        // reach PREPARE before it reads what the device received.
        assertEquals("success", call(page, "switchToAccessPoint", "[" + devArg + "," + wifiArg + "]").getString("result"));
        await(() -> AddDeviceBiz.getInstance().getProcedureState() == AddDeviceState.PREPARE);
        assertEquals("HomeNet", device.ssid);
        assertEquals("secret-pw", device.password);

        // Closing the hotspot turns the phone's Wi-Fi back on.
        assertEquals("success", call(page, "closeHotspot", "[]").getString("result"));
        assertFalse(HotspotHelper.getInstance().isWifiApEnabled());
        assertTrue(wifi.isWifiEnabled());
    }

    /**
     * Builds a callService prompt for BoneDeviceCenterSDK@BoneHotspotHelper and returns the JSON
     * passed to confirm(String); the no-argument confirm and cancel are ignored.
     */
    private static JSONObject call(IoTWebView page, String method, String args) throws Exception {
        String[] answer = new String[1];
        page.chromeClientWrapper.onJsPrompt(page, "https://plugin.example/hotspot.html",
                "bone://{\"action\":\"callService\",\"serviceId\":\"BoneDeviceCenterSDK@BoneHotspotHelper\","
                        + "\"methodName\":\"" + method + "\",\"args\":" + args + "}", "", new BoneJsPromptResult() {
                    @Override
                    public void confirm(String value) {
                        answer[0] = value;
                    }

                    @Override
                    public void cancel() {
                    }

                    @Override
                    public void confirm() {
                    }
                });
        // Runs whatever the bridge posted to the main looper before answer[0] is parsed.
        shadowOf(Looper.getMainLooper()).idle();
        return new JSONObject(answer[0]);
    }

    /**
     * Fails with "timed out" once 20 seconds of real time pass; each round idles the main looper
     * and then sleeps 20 ms so that background threads can run.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
