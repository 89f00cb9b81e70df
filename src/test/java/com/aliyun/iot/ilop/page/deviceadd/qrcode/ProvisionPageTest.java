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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.linksdk.connectsdk.ApiCallBack;
import com.aliyun.alink.page.rn.PluginRouteTest;
import com.aliyun.alink.page.rn.RNActivity;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.component.bind.BindResult;
import com.aliyun.iot.data.find.AwssInfo;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.data.find.ProductInfoModel;
import com.aliyun.iot.feedback.AutoUploadStatusApiHelper;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.module.device.DeviceListActivity;
import com.aliyun.iot.ilop.module.manual.DeviceManualActivity;
import com.aliyun.iot.ilop.module.search.SearchActivity;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.add.qrcode.R;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.DeviceDiagnose;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.add.BatchNetWorkAddDeviceFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.batch.complete.BatchAddDeviceFailureFragment;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.model.SimpleModel;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.presenter.ZigbeePresenter;
import com.aliyun.iot.ilop.page.deviceadd.qrcode.view.QCodeImage;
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
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.WifiDeviceStandIn;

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
    /** The router the phone is on and the devices near it. */
    private WifiDeviceStandIn network;

    @Before
    public void setUp() throws Exception {
        // the program has started (MyApplication registered the pages' URLs), a new user signed in on the pages
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        onWifi("HomeNet");
        network = new WifiDeviceStandIn("HomeNet", "secret123").point();
        seeded = cloud.state().getAsJsonArray("devices").size();
    }

    @After
    public void tearDown() {
        network.close();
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
        enterPasswordAndConfirmGuide(page, "secret123");
    }

    private void enterPasswordAndConfirmGuide(ProvisionActivity page, String password) {
        waitForTop(page, InputSsidPasswordFragment.class);
        InputSsidPasswordFragment input = (InputSsidPasswordFragment) top(page);
        assertEquals("HomeNet", input.wiFiInputView.getSsid());
        input.wiFiInputView.setPassword(password);
        input.mNextStep.performClick();
        waitForTop(page, GuideFragment.class);
        GuideFragment guide = (GuideFragment) top(page);
        guide.guiCheckBtn.performClick();
        guide.mOK.performClick();
    }

    @Test
    public void aFoundDeviceIsProvisionedAndBoundAndTheDeployGuideOpens() {
        network.waiting(PRODUCT_KEY, "light02");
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

    /** A wrong Wi-Fi password: the light gets it, stays off the network, no token comes, and the fail page shows. */
    @Test
    public void aWrongWifiPasswordEndsOnTheFailPage() {
        network.waiting(PRODUCT_KEY, "light03");
        foundNearby("light03");
        ProvisionActivity page = openProvisionPage();
        enterPasswordAndConfirmGuide(page, "secret124");

        waitForTop(page, AddFailFragment.class, 90000, 1000);
        assertTrue(!page.isFinishing());
        assertEquals("secret124", network.given("light03")[1]);
        assertTrue(!network.isOnline("light03"));
        assertEquals(seeded, cloud.state().getAsJsonArray("devices").size());
        // the account's automatic-report switch is asked for; the page offers the report once a day
        AddFailFragment fail = (AddFailFragment) top(page);
        waitFor(() -> fail.autoFeedbackDialog != null && fail.autoFeedbackDialog.isShowing());
        // what to do: a code with no known reason gets the general advice
        assertEquals(page.getString(R.string.native_add_device_failed_solution_content),
                ((TextView) fail.getView().findViewById(R.id.tv_error_suggestion)).getText().toString());
    }

    /** The Wi-Fi fail page opened for a device shows the code stored for it, and its reason. */
    @Test
    public void theWifiFailPageOfADeviceShowsItsCodeAndReason() {
        SpUtil.putString(RuntimeEnvironment.getApplication(), "iot-light08", "101601+60102");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().toUrl(home, "https://com.aliyun.iot.ilop/page/wifi/connect/fail?iotId=iot-light08");
        FragmentHelperActivity page = Robolectric.buildActivity(FragmentHelperActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View fail = page.mFragment.getView();
        assertEquals("101601+60102", ((TextView) fail.findViewById(R.id.tv_error_code)).getText().toString());
        assertEquals(page.getString(R.string.deviceadd_error_wifi_is_off_noretry),
                ((TextView) fail.findViewById(R.id.tv_error_reason)).getText().toString());
    }

    /** A device bound over Bluetooth that then missed the Wi-Fi: "look at the device" opens its page with its id. */
    @Test
    public void theFailPageOfADeviceBoundOverBluetoothOpensItsPage() {
        ProvisionActivity page = openProvisionPage();
        BindResult bound = new BindResult();
        bound.setIotId("iot-light11");
        bound.setDn("light11");
        bound.setPageRouterUrl("page/light");
        SimpleModel.getInstance().bindResult = bound;
        SimpleModel.getInstance().isCombleBindSuccess = true;
        page.addFailFragment("101607", "");
        waitForTop(page, AddFailFragment.class);
        while (shadowOf(page).getNextStartedActivity() != null) {
            // what the pages opened on the way
        }
        top(page).getView().findViewById(R.id.lookDeviceBtn).performClick();
        assertEquals("iot-light11", shadowOf(page).getNextStartedActivity().getStringExtra("iotId"));
    }

    /** The account reports such problems automatically, and its switch answers once the user has left the fail page. */
    @Test
    public void theSwitchAnsweredAfterTheFailPageIsLeftIsTakenQuietly() {
        AtomicBoolean on = new AtomicBoolean();
        AutoUploadStatusApiHelper.setAutoUploadLogStatus(1, new ApiCallBack() {
            @Override
            public void onSuccess(Object result) {
                on.set(true);
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        waitFor(on::get);
        ActivityController<ProvisionActivity> controller = provisionPageController(openedProvisionPage(PRODUCT_KEY));
        ProvisionActivity page = controller.get();
        page.addFailFragment("101607", "");
        page.getSupportFragmentManager().executePendingTransactions();
        AddFailFragment fail = (AddFailFragment) top(page);
        controller.pause().stop().destroy();
        waitFor(fail.autoFeedbackSwitchOpen::get);
    }

    /** "Send feedback" on the fail page reaches the feedback form plugin the cloud serves for its route code. */
    @Test
    public void sendFeedbackOnTheFailPageOpensTheFeedbackFormPlugin() throws Exception {
        network.waiting(PRODUCT_KEY, "light03");
        foundNearby("light03");
        ProvisionActivity page = openProvisionPage();
        enterPasswordAndConfirmGuide(page, "secret124");
        waitForTop(page, AddFailFragment.class, 90000, 1000);
        while (shadowOf(page).getNextStartedActivity() != null) {
            // what the pages opened on the way
        }

        top(page).getView().findViewById(R.id.feedback_btn_2).performClick();
        RNActivity form = PluginRouteTest.loaded(RuntimeEnvironment.getApplication(), "https://plugin.vapp.cloudhost.link/pluginid/feed_back_fill");
        assertEquals(PRODUCT_KEY, form.params.getString("productKey"));
    }

    /** A product picked by its category names no device: the light waiting names itself on the network and is bound. */
    @Test
    public void aProductPickedByCategoryIsBoundUnderTheNameItsDeviceGives() {
        network.waiting(PRODUCT_KEY, "lamp-kitchen");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().toUrl(home, "page/deviceManual");
        DeviceManualActivity manual = Robolectric.buildActivity(DeviceManualActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> manual.mDeviceCategoryView.rightBottomAdapter.list.size() == 1);
        row(manual.mDeviceCategoryView.mDeviceRight, 0).performClick();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, shadowOf(manual).getNextStartedActivity()).setup().get();
        waitFor(() -> list.adapter.getItemCount() == 1);
        row(list.mDeviceList, 0).performClick();

        ProvisionActivity page = provisionPage(nextProvisionPage(list));
        enterPasswordAndConfirmGuide(page);
        waitFor(page::isFinishing);
        assertNotNull("the device is not bound in the cloud", device("lamp-kitchen"));
    }

    /**
     * A camera whose guide is QR config, found by search: after the Wi-Fi page and the guide the page shows a QR code,
     * the camera reads it (the Wi-Fi and its token), gets on the network and is bound.
     */
    @Test
    public void aQrConfigCameraReadsTheCodeThePageShowsAndIsBound() throws Exception {
        JsonObject qrGuide = new JsonObject();
        qrGuide.addProperty("strategy", ProvisionActivity.STRATEGE_QRCODE);
        qrGuide.addProperty("order", 0);
        JsonArray guides = new JsonArray();
        guides.add(qrGuide);
        cloud.state().getAsJsonObject("products").getAsJsonObject("a1Camera001").add("awss", guides);
        network.waiting("a1Camera001", "cam-hall");
        ProvisionActivity page = pickedBySearch("camera").get();
        enterPasswordAndConfirmGuide(page);
        waitForTop(page, QrCodeFragment.class);
        QrCodeFragment qr = (QrCodeFragment) top(page);
        cameraReads(qr.mQrCode);
        qr.mNextStep.performClick();

        waitFor(page::isFinishing);
        assertEquals("secret123", network.given("cam-hall")[1]);
        assertNotNull("the camera is not bound in the cloud", device("cam-hall"));
    }

    /** A QR code page made from the Wi-Fi's name and password and a bind token: the camera that reads it joins that Wi-Fi. */
    @Test
    public void aQrCodePageMadeFromTheWifiIsReadByTheCamera() throws Exception {
        network.waiting("a1Camera001", "cam-hall");
        ProvisionActivity page = openProvisionPage();
        page.addFragment(QrCodeFragment.newInstance("HomeNet", "secret123", "token-1"));
        waitForTop(page, QrCodeFragment.class);
        cameraReads(((QrCodeFragment) top(page)).mQrCode);
        assertTrue(network.isOnline("cam-hall"));
    }

    /** The waiting camera looks at the code as the page draws it. */
    private void cameraReads(QCodeImage code) throws Exception {
        waitFor(() -> code.getmQrCodeContent() != null);
        code.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        code.layout(0, 0, 400, 400);
        code.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        int[] pixels = new int[400 * 400];
        code.qrBitmap.getPixels(pixels, 0, 400, 0, 0, 400, 400);
        network.scan(pixels, 400, 400);
    }

    /** The search page: the word typed, the one product found tapped; the provisioning page it opens (no device named). */
    private static ActivityController<ProvisionActivity> pickedBySearch(String word) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Router.getInstance().toUrl(home, SearchActivity.CODE_SEARCH);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitFor(() -> search.adapter.getItemCount() > 0);
        ((EditText) search.findViewById(R.id.et_name)).setText(word);
        waitFor(() -> search.adapter.getItemCount() == 1);
        row(search.findViewById(R.id.rl_search), 0).performClick();
        return provisionPageController(nextProvisionPage(search));
    }

    /** The provisioning page the page started, once the product it picked is looked up. */
    private static Intent nextProvisionPage(Activity picker) {
        Intent[] opened = new Intent[1];
        waitFor(() -> {
            Intent next = shadowOf(picker).getNextStartedActivity();
            if (next != null && next.getComponent() != null && ProvisionActivity.class.getName().equals(next.getComponent().getClassName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** The add-device page's scan: the scan page reads a product's code and hands it back; that product is provisioned. */
    @Test
    public void aScannedProductCodeGoesToProvisioning() {
        network.waiting(PRODUCT_KEY, "light05");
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
        network.waiting(PRODUCT_KEY, "light07");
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
        network.waiting(PRODUCT_KEY, "light08");
        foundNearby("light08", ProvisionActivity.STRATEGE_DEVICE_AP);
        ActivityController<ProvisionActivity> controller = provisionPageController(openedProvisionPage(PRODUCT_KEY));
        ProvisionActivity page = controller.get();
        enterPasswordAndConfirmGuide(page);

        waitForTop(page, DeviceApFragment.class);
        top(page).getView().findViewById(R.id.i_confirm).performClick();
        onWifi("adh_" + PRODUCT_KEY + "_light08");
        controller.pause().resume();
        waitForTop(page, ProgressFragment.class);
        // the bar's title is laid out as wide as its view, so it shows centred there
        View window = page.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
        TextView title = ((ProgressFragment) top(page)).mNavigationBar.getTitleView();
        assertEquals(title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight(), title.getLayout().getWidth());
        waitFor(page::isFinishing);
        assertNotNull("the device is not bound in the cloud", device("light08"));
    }

    /** Back from the Wi-Fi settings on no Wi-Fi at all: the device-AP page asks again to join the device's hotspot. */
    @Test
    public void backOnNoWifiTheDeviceApPageAsksAgainToJoinTheHotspot() {
        JsonObject apGuide = new JsonObject();
        apGuide.addProperty("strategy", ProvisionActivity.STRATEGE_DEVICE_AP);
        apGuide.addProperty("order", 1);
        cloud.state().getAsJsonObject("products").getAsJsonObject(PRODUCT_KEY).getAsJsonArray("awss").add(apGuide);
        foundNearby("light08", ProvisionActivity.STRATEGE_DEVICE_AP);
        ActivityController<ProvisionActivity> controller = provisionPageController(openedProvisionPage(PRODUCT_KEY));
        enterPasswordAndConfirmGuide(controller.get());
        waitForTop(controller.get(), DeviceApFragment.class);
        top(controller.get()).getView().findViewById(R.id.i_confirm).performClick();
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(org.robolectric.shadows.ShadowWifiInfo.newInstance());
        controller.pause().resume();
        assertTrue(((DeviceApFragment) top(controller.get())).netWorkWifiErrorDialog.isShowing());
    }

    /**
     * A plug, picked by search, that offers zero provisioning in batches (its product says so): once it is bound under
     * the name it gives, the plugs it found waiting (the seed's enrollees) are offered, added together and bound, and
     * the group's deploy guide gets them all.
     */
    @Test
    public void theDevicesANewPlugFoundAreAddedInABatch() {
        network.waiting("a1Plug00001", "plug05").foundBy("plug05", "a1Plug00001", "plug06").foundBy("plug05", "a1Plug00001", "plug07");
        ProvisionActivity page = pickedBySearch("plug").get();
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
        network.waiting("a1Plug00001", "plug05").foundBy("plug05", "a1Plug00001", "plug06").foundBy("plug05", "a1Plug00001", "plug07")
                .foundBy("plug05", "a1Plug00001", "plug08");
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

    /** A light found by another light on the network (zero config): it takes that light's Wi-Fi and is bound. */
    @Test
    public void aDeviceFoundByAnotherJoinsWithItsWifiAndIsBound() throws Exception {
        network.online(PRODUCT_KEY, "light01").foundBy("light01", PRODUCT_KEY, "light10");
        DistributionData found = foundNearby(PRODUCT_KEY, "light10", ProvisionActivity.STRATEGE_SMART_CONFIG);
        found.addDeviceFrom = ProvisionActivity.ADD_DEVICE_FROM_ZERO;
        ProvisionActivity page = openProvisionPage(PRODUCT_KEY);
        waitForTop(page, GuideFragment.class);
        GuideFragment guide = (GuideFragment) top(page);
        guide.guiCheckBtn.performClick();
        guide.mOK.performClick();

        waitFor(page::isFinishing);
        assertEquals("secret123", network.given("light10")[1]);
        assertNotNull("the device is not bound in the cloud", device("light10"));
    }

    /** The guide's picture area, given a new ratio once it is on screen, is measured again to it. */
    @Test
    public void theGuidesPictureAreaTakesANewRatioOnceShown() throws Exception {
        network.online(PRODUCT_KEY, "light01").foundBy("light01", PRODUCT_KEY, "light10");
        DistributionData found = foundNearby(PRODUCT_KEY, "light10", ProvisionActivity.STRATEGE_SMART_CONFIG);
        found.addDeviceFrom = ProvisionActivity.ADD_DEVICE_FROM_ZERO;
        ProvisionActivity page = openProvisionPage(PRODUCT_KEY);
        waitForTop(page, GuideFragment.class);
        GuideFragment guide = (GuideFragment) top(page);
        waitFor(() -> guide.mNormal.getWidth() > 0);
        guide.mNormal.setRATIO(0.5f);
        waitFor(() -> guide.mNormal.getHeight() == guide.mNormal.getWidth() * 2);
    }

    /**
     * A light, picked by search, that keeps a log and answers diagnosis (its product says so) given a wrong password:
     * the fail page offers the diagnosis; the guide again, the user joins the light's hotspot (which names it), the
     * light is asked for its error and its log, and the result shows the light's own error (the wrong password).
     */
    @Test
    public void aDeviceGivenAWrongPasswordIsDiagnosedOnItsHotspot() throws Exception {
        JsonArray services = new JsonArray();
        services.add("GET_ERROR_CODE");
        services.add("OFFLINE_LOG");
        cloud.state().getAsJsonObject("products").getAsJsonObject(PRODUCT_KEY).add("deviceServices", services);
        network.waiting(PRODUCT_KEY, "light09");

        // an earlier test's provisioning starts its device's memory log 800 ms after the device is on the network
        // (WifiPresenter), on the program's shared log helpers: that start passes first
        Thread.sleep(2000);
        try {
            ActivityController<ProvisionActivity> controller = pickedBySearch("light");
            ProvisionActivity page = controller.get();
            enterPasswordAndConfirmGuide(page, "secret-321");
            waitForTop(page, AddFailFragment.class, 90000, 1000);
            top(page).getView().findViewById(R.id.error_diagnosis_btn).performClick();
            waitForTop(page, GuideFragment.class);
            GuideFragment guide = (GuideFragment) top(page);
            guide.guiCheckBtn.performClick();
            guide.mOK.performClick();

            // the light's hotspot: the user joins it in the Wi-Fi settings and comes back
            waitForTop(page, DeviceApFragment.class);
            top(page).getView().findViewById(R.id.i_confirm).performClick();
            onWifi("adh_" + PRODUCT_KEY + "_light09");
            WifiInfo phone = ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            shadowOf(phone).setInetAddress(InetAddress.getLoopbackAddress());
            controller.pause().resume();

            // the log server and the device take real time (the device's answer, 3 s for the upload to settle): the
            // page's clock runs at its own pace meanwhile
            waitForTop(page, DiagnosticResultFragment.class, 30000, 20);
            assertEquals("50402", ((DiagnosticResultFragment) top(page)).errorCode);
            assertEquals("light09", SpUtil.getForceString(RuntimeEnvironment.getApplication(), "LogDeviceName"));
        } finally {
            // the program keeps the last device's services for the next provisioning it runs: not for the next test
            DeviceDiagnose.getInstance().mDeviceDiagnoseBean = null;
        }
    }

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
