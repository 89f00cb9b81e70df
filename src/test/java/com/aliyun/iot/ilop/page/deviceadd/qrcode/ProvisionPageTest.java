package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.data.find.ProductInfoModel;
import com.aliyun.iot.utils.EditionUtil;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * Provisioning a Wi-Fi device from the URL ProvisionRouterHelper registers: the Wi-Fi page takes the password, the
 * guide is confirmed, the device-center SDK hands the Wi-Fi over and gets the device's bind token, the device is
 * bound in the cloud and the deploy guide opens; a device the cloud cannot bind shows the fail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class ProvisionPageTest {
    private static final String PRODUCT_KEY = "a1Light0001";
    private CloudStandIn cloud;
    private int seeded;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // as MyApplication does at the program's start
        EditionUtil.setEditionDetermine("publish");
        ProvisionRouterHelper.registerPage();
        onWifi("HomeNet");
        seeded = cloud.state().getAsJsonArray("devices").size();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** The phone is on a 2.4 GHz Wi-Fi with a good signal, location on and allowed. */
    private static void onWifi(String ssid) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setRssi(-50);
        shadowOf(info).setFrequency(2437);
        shadowOf(wifiManager).setConnectionInfo(info);
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /** A light found nearby, as the device-find pages hand it to provisioning: product, name and its Wi-Fi guide. */
    private static void foundNearby(String deviceName) {
        DistributionData product = new DistributionData();
        product.productKey = PRODUCT_KEY;
        product.deviceName = deviceName;
        product.netType = ProvisionActivity.NET_TYPE_WIFI;
        product.awssList = new ArrayList<>();
        AwssInfo smartConfig = new AwssInfo();
        smartConfig.strategy = ProvisionActivity.STRATEGE_SMART_CONFIG;
        product.awssList.add(smartConfig);
        ProductInfoModel.getInstance().addProductInfo(PRODUCT_KEY, product);
    }

    private ProvisionActivity openProvisionPage() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString(ProvisionActivity.KEY_PRODUCT_KEY, PRODUCT_KEY);
        PluginUnitUtils.OpenPluginUnit(home, "page/provision", 1001, bundle);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertNotNull("the provisioning URL opens nothing", opened);
        assertEquals(ProvisionActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ProvisionActivity.class, opened).setup().get();
    }

    /** The user types the Wi-Fi password and goes on, then confirms the reset guide. */
    private void enterPasswordAndConfirmGuide(ProvisionActivity page) {
        waitFor(() -> top(page) instanceof InputSsidPasswordFragment);
        InputSsidPasswordFragment input = (InputSsidPasswordFragment) top(page);
        assertEquals("HomeNet", input.wiFiInputView.getSsid());
        input.wiFiInputView.setPassword("secret123");
        input.mNextStep.performClick();
        waitFor(() -> top(page) instanceof GuideFragment);
        GuideFragment guide = (GuideFragment) top(page);
        guide.guiCheckBtn.performClick();
        guide.mOK.performClick();
    }

    @Test
    public void aFoundDeviceIsProvisionedAndBoundAndTheDeployGuideOpens() {
        foundNearby("light02");
        ProvisionActivity page = openProvisionPage();
        enterPasswordAndConfirmGuide(page);

        waitFor(page::isFinishing);
        JsonObject bound = device("light02");
        assertEquals(seeded + 1, cloud.state().getAsJsonArray("devices").size());
        assertNotNull("the device is not bound in the cloud", bound);
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals("https://com.aliyun.iot.ilop/page/device/deploy/guide", guide.getDataString());
        assertEquals(bound.get("iotId").getAsString(), guide.getStringExtra("IOTID"));
    }

    @Test
    public void aDeviceTheCloudCannotBindShowsTheFailPage() {
        // the product picked from the list: no device has told its name, so the cloud refuses the bind
        foundNearby(null);
        ProvisionActivity page = openProvisionPage();
        enterPasswordAndConfirmGuide(page);

        waitFor(() -> top(page) instanceof AddFailFragment);
        assertTrue(!page.isFinishing());
        assertEquals(seeded, cloud.state().getAsJsonArray("devices").size());
    }

    private static Fragment top(ProvisionActivity page) {
        return page.getSupportFragmentManager().findFragmentById(page.mFragContainerId);
    }

    private JsonObject device(String deviceName) {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if (deviceName.equals(device.getAsJsonObject().get("deviceName").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
