package com.aliyun.iot.ilop.page.deviceadd.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.data.find.ProductInfoModel;
import com.aliyun.iot.ilop.module.manual.DeviceManualActivity;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.DeviceDiagnose;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add.BatchNetWorkAddDeviceFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete.BatchAddDeviceFailureFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.ZigbeePresenter;
import com.aliyun.iot.ilop.page.scan.ScanActivity;
import com.aliyun.iot.utils.SpUtil;
import com.aliyun.iot.link.ui.component.LinkAlertDialog;
import com.aliyun.iot.utils.PluginUnitUtils;
import com.google.gson.JsonArray;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.DiagnosisDeviceStandIn;

/**
 * Provisioning a Wi-Fi device from the URL ProvisionRouterHelper registers: the Wi-Fi page takes the password, the
 * guide is confirmed, the device-center SDK hands the Wi-Fi over and gets the device's bind token, the device is
 * bound in the cloud and the deploy guide opens; a device the cloud cannot bind shows the fail page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
public class ProvisionPageTest {
    private static final String PRODUCT_KEY = "a1Light0001";
    private CloudStandIn cloud;
    private int seeded;

    @Before
    public void setUp() throws Exception {
        // the program has started (MyApplication registered the pages' URLs)
        cloud = CloudStandIn.start();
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
        foundNearby(deviceName, ProvisionActivity.STRATEGE_SMART_CONFIG);
    }

    private static void foundNearby(String deviceName, String strategy) {
        foundNearby(PRODUCT_KEY, deviceName, strategy);
    }

    private static DistributionData foundNearby(String productKey, String deviceName, String strategy) {
        DistributionData product = new DistributionData();
        product.productKey = productKey;
        product.deviceName = deviceName;
        product.netType = ProvisionActivity.NET_TYPE_WIFI;
        product.awssList = new ArrayList<>();
        AwssInfo guide = new AwssInfo();
        guide.strategy = strategy;
        product.awssList.add(guide);
        ProductInfoModel.getInstance().addProductInfo(productKey, product);
        return product;
    }

    private ProvisionActivity openProvisionPage() {
        return openProvisionPage(PRODUCT_KEY);
    }

    private ProvisionActivity openProvisionPage(String productKey) {
        return provisionPage(openedProvisionPage(productKey));
    }

    private static ProvisionActivity provisionPage(Intent opened) {
        return provisionPageController(opened).get();
    }

    private static ActivityController<ProvisionActivity> provisionPageController(Intent opened) {
        assertNotNull("the provisioning URL opens nothing", opened);
        assertEquals(ProvisionActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(ProvisionActivity.class, opened).setup();
    }

    private static Intent openedProvisionPage(String productKey) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString(ProvisionActivity.KEY_PRODUCT_KEY, productKey);
        PluginUnitUtils.OpenPluginUnit(home, "page/provision", 1001, bundle);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The user types the Wi-Fi password and goes on, then confirms the reset guide. */
    private void enterPasswordAndConfirmGuide(ProvisionActivity page) {
        waitForTop(page, InputSsidPasswordFragment.class);
        InputSsidPasswordFragment input = (InputSsidPasswordFragment) top(page);
        assertEquals("HomeNet", input.wiFiInputView.getSsid());
        input.wiFiInputView.setPassword("secret123");
        input.mNextStep.performClick();
        waitForTop(page, GuideFragment.class);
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

        waitForTop(page, AddFailFragment.class);
        assertTrue(!page.isFinishing());
        assertEquals(seeded, cloud.state().getAsJsonArray("devices").size());
        // the account's automatic-report switch is asked for; the page offers the report once a day
        AddFailFragment fail = (AddFailFragment) top(page);
        waitFor(() -> fail.autoFeedbackDialog != null && fail.autoFeedbackDialog.isShowing());
    }

    /** The add-device page's scan: the scan page reads a product's code and hands it back; that product is provisioned. */
    @Test
    public void aScannedProductCodeGoesToProvisioning() {
        DeviceManualActivity manual = scanOnTheAddPage("https://example.com/qr?pk=" + PRODUCT_KEY + "&dn=light05");

        Intent[] opened = new Intent[1];
        waitFor(() -> {
            // the pages this one started, the scan page first
            Intent next = shadowOf(manual).getNextStartedActivity();
            if (next != null && next.getComponent() != null && ProvisionActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        assertEquals(PRODUCT_KEY, opened[0].getStringExtra(ProvisionActivity.KEY_PRODUCT_KEY));
        assertEquals("light05", ProductInfoModel.getInstance().getProductInfo(PRODUCT_KEY).deviceName);
        ProvisionActivity page = provisionPage(opened[0]);
        enterPasswordAndConfirmGuide(page);
        waitFor(page::isFinishing);
        assertNotNull("the device is not bound in the cloud", device("light05"));
    }

    /** A code of a product the cloud doesn't know: the add page says so, on its own thread. */
    @Test
    public void aScannedCodeOfAnUnknownProductIsToldOnce() {
        scanOnTheAddPage("https://example.com/qr?pk=a1Unknown01&dn=x1");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /** The add-device page opens the scan page for a result, as its scan button does, and gets the code back. */
    private DeviceManualActivity scanOnTheAddPage(String code) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().toUrl(home, "page/deviceManual");
        Intent manualIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(DeviceManualActivity.class.getName(), manualIntent.getComponent().getClassName());
        DeviceManualActivity manual = Robolectric.buildActivity(DeviceManualActivity.class, manualIntent).setup().get();

        Router.getInstance().toUrlForResult(manual, "page/scan", 1111);
        ShadowActivity.IntentForResult scanIntent = shadowOf(manual).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scanIntent.intent.getComponent().getClassName());
        SpUtil.putForceString(RuntimeEnvironment.getApplication(), "scan_test_url_store_key_nn", code);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent.intent).setup().get();
        scan.mScanFrament.getUrlForTest();
        assertTrue(scan.isFinishing());
        shadowOf(manual).receiveResult(scanIntent.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        return manual;
    }

    /** A Zigbee device through the gateway chosen: the gateway permits joining, reports the device, and it is bound. */
    @Test
    public void aZigbeeDeviceJoinsTheGatewayAndIsBound() {
        JsonObject door = new JsonObject();
        door.addProperty("gatewayIotId", "iot-gateway-1");
        door.addProperty("productKey", "a1ZbDoor001");
        door.addProperty("deviceName", "door01");
        JsonArray pairing = new JsonArray();
        pairing.add(door);
        cloud.state().add("zigbeeJoiners", pairing);
        // as the gateway page (ZigbeeActivity) hands the product on: the gateway chosen, the product's guide
        DistributionData product = new DistributionData();
        product.productKey = "a1ZbDoor001";
        product.netType = ProvisionActivity.NET_TYPE_ZIGBEE;
        product.iotId = "iot-gateway-1";
        product.zigbeeGetWaySize = 1;
        product.awssList = new ArrayList<>();
        AwssInfo resetGuide = new AwssInfo();
        resetGuide.strategy = "zigbee";
        product.awssList.add(resetGuide);
        ProductInfoModel.getInstance().addProductInfo("a1ZbDoor001", product);

        ProvisionActivity page = openProvisionPage("a1ZbDoor001");
        waitForTop(page, GuideFragment.class);
        assertTrue(page.mPresenter instanceof ZigbeePresenter);
        GuideFragment guide = (GuideFragment) top(page);
        guide.guiCheckBtn.performClick();
        guide.mOK.performClick();

        waitFor(page::isFinishing);
        assertEquals(1, gateway().getAsJsonObject("properties").get("PermitJoin").getAsInt());
        JsonObject bound = device("door01");
        assertNotNull("the Zigbee device is not bound in the cloud", bound);
        assertEquals(bound.get("iotId").getAsString(), shadowOf(page).getNextStartedActivity().getStringExtra("IOTID"));
    }

    /** A product provisioned through the phone's hotspot: the hotspot guide shows, and once confirmed the device is bound. */
    @Test
    public void aPhoneApDeviceShowsTheHotspotGuideAndIsBound() {
        JsonObject hotspotGuide = new JsonObject();
        hotspotGuide.addProperty("strategy", ProvisionActivity.STRATEGE_PHONE_AP);
        hotspotGuide.addProperty("order", 1);
        cloud.state().getAsJsonObject("products").getAsJsonObject(PRODUCT_KEY).getAsJsonArray("awss").add(hotspotGuide);
        foundNearby("light07", ProvisionActivity.STRATEGE_PHONE_AP);
        ProvisionActivity page = openProvisionPage();
        enterPasswordAndConfirmGuide(page);

        waitForTop(page, GuideHotSpotFragment.class);
        GuideHotSpotFragment hotspot = (GuideHotSpotFragment) top(page);
        assertTrue(!hotspot.mOK.isEnabled());
        hotspot.mCheckBox.performClick();
        hotspot.mOK.performClick();
        waitFor(page::isFinishing);
        assertNotNull("the device is not bound in the cloud", device("light07"));
    }


    /** The Wi-Fi page: no network name is told once and goes nowhere; no password asks first, and agreed, goes on. */
    @Test
    public void anEmptyWifiNameIsToldOnceAndAnEmptyPasswordIsAskedFor() {
        foundNearby("light04");
        ProvisionActivity page = openProvisionPage();
        waitForTop(page, InputSsidPasswordFragment.class);
        InputSsidPasswordFragment input = (InputSsidPasswordFragment) top(page);
        input.wiFiInputView.setSsidToWifi("");
        input.mNextStep.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(top(page) instanceof InputSsidPasswordFragment);

        input.wiFiInputView.setSsidToWifi("HomeNet");
        input.mNextStep.performClick();
        LinkAlertDialog noPassword = (LinkAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(noPassword.isShowing());
        assertTrue(top(page) instanceof InputSsidPasswordFragment);
        noPassword.getPositiveButton().performClick();
        waitForTop(page, GuideFragment.class);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    /**
     * A light provisioned over its own hotspot: the device-AP page asks the user to join it; once the phone is on it
     * (back from the Wi-Fi settings) the device gets the Wi-Fi and is bound.
     */
    @Test
    public void aDeviceApDeviceAsksTheUserToJoinItsHotspotAndIsBound() {
        JsonObject apGuide = new JsonObject();
        apGuide.addProperty("strategy", ProvisionActivity.STRATEGE_DEVICE_AP);
        apGuide.addProperty("order", 1);
        cloud.state().getAsJsonObject("products").getAsJsonObject(PRODUCT_KEY).getAsJsonArray("awss").add(apGuide);
        foundNearby("light08", ProvisionActivity.STRATEGE_DEVICE_AP);
        ActivityController<ProvisionActivity> controller = provisionPageController(openedProvisionPage(PRODUCT_KEY));
        ProvisionActivity page = controller.get();
        enterPasswordAndConfirmGuide(page);

        waitForTop(page, DeviceApFragment.class);
        top(page).getView().findViewById(R.id.i_confirm).performClick();
        onWifi("adh_" + PRODUCT_KEY + "_light08");
        controller.pause().resume();
        waitForTop(page, ProgressFragment.class);
        waitFor(page::isFinishing);
        assertNotNull("the device is not bound in the cloud", device("light08"));
    }

    /**
     * A plug that offers zero provisioning in batches (its product says so): once it is bound, the plugs it found
     * waiting (the seed's enrollees) are offered, added together and bound, and the group's deploy guide gets them all.
     */
    @Test
    public void theDevicesANewPlugFoundAreAddedInABatch() {
        foundNearby("a1Plug00001", "plug05", ProvisionActivity.STRATEGE_SMART_CONFIG);
        ProvisionActivity page = openProvisionPage("a1Plug00001");
        enterPasswordAndConfirmGuide(page);

        BatchNetWorkAddDeviceFragment batch = acceptTheBatch(page);
        waitFor(page::isFinishing, 60000);
        assertTrue(batch.isAdded());
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals("https://com.aliyun.iot.ilop/page/device/group/deploy/guide", guide.getDataString());
        ArrayList<String> added = guide.getStringArrayListExtra("DEVICE_BIND_SUCCESS");
        assertEquals(3, added.size());
        for (String name : new String[]{"plug05", "plug06", "plug07"}) {
            assertTrue(name + " is not among the devices added", added.contains(device(name).get("iotId").getAsString()));
        }
    }

    /**
     * A plug of the batch the cloud refuses (bound to another account) is listed on the batch's failure page; the
     * others are bound and, leaving the page, go to the group's deploy guide.
     */
    @Test
    public void aDeviceOfTheBatchTheCloudRefusesIsListedAsFailed() {
        JsonObject taken = new JsonObject();
        taken.addProperty("foundByProductKey", "a1Plug00001");
        taken.addProperty("foundByDeviceName", "plug05");
        taken.addProperty("productKey", "a1Plug00001");
        taken.addProperty("deviceName", "plug08");
        taken.addProperty("boundToAnotherAccount", true);
        cloud.state().getAsJsonArray("enrollees").add(taken);
        foundNearby("a1Plug00001", "plug05", ProvisionActivity.STRATEGE_SMART_CONFIG);
        ProvisionActivity page = openProvisionPage("a1Plug00001");
        enterPasswordAndConfirmGuide(page);

        acceptTheBatch(page);
        waitForTop(page, BatchAddDeviceFailureFragment.class, 60000);
        BatchAddDeviceFailureFragment failure = (BatchAddDeviceFailureFragment) top(page);
        assertEquals(2, failure.listData.size());
        assertEquals("plug08", failure.listData.get(1).getDviceName());
        assertEquals("2064", failure.listData.get(1).errorCode);
        assertNull(device("plug08"));
        // leaving the page: the devices that were bound go to the group's deploy guide
        failure.outBtn.performClick();
        Intent guide = shadowOf(page).getNextStartedActivity();
        assertEquals("https://com.aliyun.iot.ilop/page/device/group/deploy/guide", guide.getDataString());
        ArrayList<String> added = guide.getStringArrayListExtra("DEVICE_BIND_SUCCESS");
        assertEquals(3, added.size());
        assertTrue(added.contains(device("plug06").get("iotId").getAsString()));
        assertTrue(page.isFinishing());
    }

    /** The provisioned device is bound; the page asks whether to add the devices it found too, and the user agrees. */
    private static BatchNetWorkAddDeviceFragment acceptTheBatch(ProvisionActivity page) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LinkAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((LinkAlertDialog) ShadowDialog.getLatestDialog()).getPositiveButton().performClick();
        waitForTop(page, BatchNetWorkAddDeviceFragment.class);
        return (BatchNetWorkAddDeviceFragment) top(page);
    }

    /**
     * A light found by another (zero provisioning) that never reaches the cloud: it has said it keeps a log and
     * answers diagnosis, so the fail page offers the diagnosis; the log is fetched from the device over CoAP into the
     * page's log server, and the diagnostic result shows the device's own error (a wrong Wi-Fi password).
     */
    @Test
    public void aFailedDeviceIsDiagnosedAndItsLogCollected() throws Exception {
        JsonObject zeroGuide = new JsonObject();
        zeroGuide.addProperty("strategy", ProvisionActivity.STRATEGE_ZERO_CONFIG);
        zeroGuide.addProperty("order", 1);
        cloud.state().getAsJsonObject("products").getAsJsonObject(PRODUCT_KEY).getAsJsonArray("awss").add(zeroGuide);
        JsonArray services = new JsonArray();
        services.add("GET_ERROR_CODE");
        services.add("OFFLINE_LOG");
        cloud.state().getAsJsonObject("products").getAsJsonObject(PRODUCT_KEY).add("deviceServices", services);
        JsonObject offline = new JsonObject();
        offline.addProperty("foundByProductKey", PRODUCT_KEY);
        offline.addProperty("foundByDeviceName", "light01");
        offline.addProperty("productKey", PRODUCT_KEY);
        offline.addProperty("deviceName", "light09");
        offline.addProperty("online", false);
        cloud.state().add("enrollees", new JsonArray());
        cloud.state().getAsJsonArray("enrollees").add(offline);
        DistributionData found = foundNearby(PRODUCT_KEY, "light09", ProvisionActivity.STRATEGE_ZERO_CONFIG);
        found.addDeviceFrom = ProvisionActivity.ADD_DEVICE_FROM_ZERO;
        found.type = DiscoveryType.CLOUD_ENROLLEE_DEVICE.getType();
        WifiInfo phone = ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        shadowOf(phone).setInetAddress(InetAddress.getLoopbackAddress());

        // an earlier test's provisioning starts its device's memory log 800 ms after the device is on the network
        // (WifiPresenter), on the program's shared log helpers: that start passes first
        Thread.sleep(2000);
        // its own loopback address for the device's CoAP port, which another test JVM's device may hold on 127.0.0.1
        System.setProperty(AlcsCoAP.HOST_PROPERTY, "127.0.0.2");
        try (DiagnosisDeviceStandIn light = new DiagnosisDeviceStandIn(PRODUCT_KEY, "light09", "50402", "wifi password wrong", LOG)) {
            ProvisionActivity page = openProvisionPage(PRODUCT_KEY);
            waitForTop(page, GuideFragment.class);
            GuideFragment guide = (GuideFragment) top(page);
            guide.guiCheckBtn.performClick();
            guide.mOK.performClick();
            // the device never reaches the cloud: the page's minute runs out
            waitForTop(page, AddFailFragment.class, 60000, 1000);
            top(page).getView().findViewById(R.id.error_diagnosis_btn).performClick();
            waitForTop(page, GuideFragment.class);
            guide = (GuideFragment) top(page);
            guide.guiCheckBtn.performClick();
            guide.mOK.performClick();

            // the log server and the device take real time (the device's answer, 3 s for the upload to settle): the
            // page's clock runs at its own pace meanwhile
            waitForTop(page, DiagnosticResultFragment.class, 30000, 20);
            assertEquals("50402", ((DiagnosticResultFragment) top(page)).errorCode);
            assertTrue(light.uploadAnswers.toString(), light.uploadAnswers.size() >= 2);
            assertTrue(light.uploadAnswers.toString(), light.uploadAnswers.stream().anyMatch(answer -> answer.contains("\"code\":200")));
            assertEquals("light09", SpUtil.getForceString(RuntimeEnvironment.getApplication(), "LogDeviceName"));
        } finally {
            System.setProperty(AlcsCoAP.HOST_PROPERTY, "127.0.0.1");
            // the program keeps the last device's services for the next provisioning it runs: not for the next test
            DeviceDiagnose.getInstance().mDeviceDiagnoseBean = null;
        }
    }

    private static final String LOG = "boot ok\nwifi: join HomeNet\nwifi: auth failed (4-way handshake)\nwifi: retry 1\n"
            + "wifi: auth failed (4-way handshake)\nwifi: giving up, opening diagnosis hotspot\n";

    private JsonObject gateway() {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-gateway-1".equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        return null;
    }

    private static void waitForTop(ProvisionActivity page, Class<? extends Fragment> shown) {
        waitForTop(page, shown, 20000);
    }

    private static void waitForTop(ProvisionActivity page, Class<? extends Fragment> shown, long millis) {
        waitForTop(page, shown, millis, 100);
    }

    /** Waits at most millis, the main looper's clock moving step ms each 20 ms. */
    private static void waitForTop(ProvisionActivity page, Class<? extends Fragment> shown, long millis, long step) {
        try {
            waitFor(() -> shown.isInstance(top(page)), millis, step);
        } catch (AssertionError e) {
            throw new AssertionError("shows " + top(page) + " instead of " + shown.getSimpleName(), e);
        }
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
        waitFor(done, 20000);
    }

    private static void waitFor(BooleanSupplier done, long millis) {
        waitFor(done, millis, 100);
    }

    private static void waitFor(BooleanSupplier done, long millis, long step) {
        long end = Instant.now().toEpochMilli() + millis;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", Instant.now().toEpochMilli() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
