package com.aliyun.iot.ilop.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.oa.page.task.LoginTask;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.data.find.ProductInfoModel;
import com.aliyun.iot.ilop.ApplicationHelper;
import com.aliyun.iot.ilop.module.batch.BatchBindingActivity;
import com.aliyun.iot.ilop.module.device.DeviceListActivity;
import com.aliyun.iot.ilop.module.find.batch.DeviceFindGroup;
import com.aliyun.iot.ilop.module.find.DeviceNearActivity;
import com.aliyun.iot.ilop.module.manual.DeviceManualActivity;
import com.aliyun.iot.ilop.module.search.SearchActivity;
import com.aliyun.iot.ilop.module.utils.AddDeviceRouterHelper;
import com.aliyun.iot.ilop.module.zigbee.ZigbeeActivity;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.modules.base.ModuleManager;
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
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.BreezeDeviceStandIn;

/**
 * The add-device pages as the program opens them: by the router URLs AddDeviceRouterHelper registers, signed in,
 * each page asking the cloud stand-in for what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class, shadows = ShadowActivityWindowAfterAttach.class)
public class AddDevicePagesTest {
    private CloudStandIn cloud;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        LoginBusiness.init(RuntimeEnvironment.getApplication());
        ModuleManager.getInstance().scanModules();
        ModuleManager.getInstance().registerModules();
        AtomicReference<Object> signedIn = new AtomicReference<>();
        new LoginTask("13800000000", "demo1234", new WeakReference<>(RuntimeEnvironment.getApplication()), new LoginTask.OnLoginListener() {
            @Override
            public void forgetPassword() {
                signedIn.set("forget");
            }

            @Override
            public void loginFail(com.alibaba.sdk.android.openaccount.model.Result<com.alibaba.sdk.android.openaccount.model.LoginResult> result) {
                signedIn.set(result);
            }

            @Override
            public void loginSuccess(String accessToken) {
                signedIn.set(accessToken);
            }
        }).execute();
        waitFor(() -> signedIn.get() != null);
        assertTrue(LoginBusiness.isLogin());
        AddDeviceRouterHelper.registerPage();
        ApplicationHelper.globalProductList.clear();
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /** Categories from the cloud, a category's products, and the product chosen handed on to provisioning. */
    @Test
    public void aProductChosenByCategoryGoesToProvisioning() {
        Router.getInstance().toUrl(home, "page/deviceManual");
        DeviceManualActivity manual = open(shadowOf(home).getNextStartedActivity(), DeviceManualActivity.class);
        waitFor(() -> manual.mDeviceCategoryView.leftAdapter.list.size() == 3
                && manual.mDeviceCategoryView.rightBottomAdapter.list.size() == 1);
        assertEquals("Lighting", manual.mDeviceCategoryView.leftAdapter.list.get(0).getCategoryName());
        assertEquals("Light", manual.mDeviceCategoryView.rightBottomAdapter.list.get(0).getCategoryName());

        click(manual.mDeviceCategoryView.mDeviceRight, 0);
        DeviceListActivity list = open(shadowOf(manual).getNextStartedActivity(), DeviceListActivity.class);
        waitFor(() -> list.adapter.getItemCount() == 1);
        assertEquals("a1Light0001", list.adapter.data.get(0).productKey);
        assertEquals("Ceiling light", list.adapter.data.get(0).productName);

        click(list.mDeviceList, 0);
        Intent provision = nextStarted(list);
        assertTrue(String.valueOf(provision), String.valueOf(provision.getDataString()).endsWith("page/provision")
                || provision.getComponent() != null && provision.getComponent().getClassName().endsWith("ProvisionActivity"));
        assertEquals("a1Light0001", provision.getStringExtra("productKey"));
    }

    /** The whole catalogue from the cloud, narrowed by the text typed; a product found goes on to provisioning. */
    @Test
    public void aProductFoundBySearchGoesToProvisioning() {
        Router.getInstance().toUrl(home, SearchActivity.CODE_SEARCH);
        SearchActivity search = open(shadowOf(home).getNextStartedActivity(), SearchActivity.class);
        waitFor(() -> search.adapter.getItemCount() == cloud.state().getAsJsonObject("products").size());

        EditText name = search.findViewById(R.id.et_name);
        name.setText("");
        waitFor(() -> search.adapter.getItemCount() == 0);
        name.setText("LIGHT");
        waitFor(() -> search.adapter.getItemCount() == 1);
        RecyclerView found = search.findViewById(R.id.rl_search);
        assertEquals("Ceiling light", ((TextView) row(found, 0).findViewById(R.id.tv_name)).getText().toString());

        row(found, 0).performClick();
        Intent provision = nextStarted(search);
        assertEquals("a1Light0001", provision.getStringExtra("productKey"));
    }

    /** A Zigbee product asks for the account's gateways; the one chosen is the gateway the device is added through. */
    @Test
    public void aZigbeeDeviceIsAddedThroughTheGatewayChosen() {
        JsonObject second = new JsonObject();
        second.addProperty("iotId", "iot-gateway-2");
        second.addProperty("productKey", "a1Gateway01");
        second.addProperty("deviceName", "gw02");
        second.addProperty("nickName", "Hall gateway");
        second.addProperty("owned", 1);
        second.addProperty("status", 1);
        cloud.state().getAsJsonArray("devices").add(second);
        Bundle category = new Bundle();
        category.putString("categoryName", "Door sensor");
        category.putString("categoryKey", "DoorContact");
        Router.getInstance().toUrl(home, DeviceListActivity.CODE, category);
        DeviceListActivity list = open(shadowOf(home).getNextStartedActivity(), DeviceListActivity.class);
        waitFor(() -> list.adapter.getItemCount() == 1);

        click(list.mDeviceList, 0);
        ZigbeeActivity gateways = open(nextStarted(list), ZigbeeActivity.class);
        assertEquals(2, gateways.adapter.getItemCount());
        assertEquals("a1ZbDoor001", gateways.productKey);

        RecyclerView rows = gateways.mZigbeeList.getRecyclerView();
        int chosen = "iot-gateway-2".equals(gateways.adapter.data.get(0).getIotId()) ? 0 : 1;
        click(rows, chosen);
        Intent provision = nextStarted(gateways);
        assertEquals("a1ZbDoor001", provision.getStringExtra("productKey"));
        DistributionData device = ProductInfoModel.getInstance().getProductInfo("a1ZbDoor001");
        assertEquals("iot-gateway-2", device.iotId);
        assertEquals("NET_ZIGBEE", device.getNetType());
    }

    /** A Bluetooth device waiting nearby is found by the device-center's discovery and listed with its product. */
    @Test
    public void aDeviceNearbyIsFoundAndListed() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter bluetooth = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // the page's search animation never ends: its frames follow the test's clock, as a phone's follow time
        ShadowChoreographer.setPaused(true);

        Router.getInstance().toUrl(home, "page/deviceAdd");
        DeviceNearActivity near = open(shadowOf(home).getNextStartedActivity(), DeviceNearActivity.class);
        waitFor(() -> !shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        ScanResult thermometer = new BreezeDeviceStandIn("AA:BB:CC:DD:EE:42", 4200).advertisement(bluetooth.getRemoteDevice("AA:BB:CC:DD:EE:42"));
        for (ScanCallback scan : shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, thermometer);
        }

        waitFor(() -> near.mDeviceFindAdapter.getData().size() == 1);
        DeviceFindData found = near.mDeviceFindAdapter.getData().get(0).first();
        assertEquals("a1BleTemp01", found.getProductKey());
        assertEquals("Thermometer", found.getProductName());
        assertEquals("AA:BB:CC:DD:EE:42", found.getMac());
    }

    /** Several devices found nearby are bound together: the page counts them all added, and each is the account's. */
    @Test
    public void foundDevicesAreBoundTogether() {
        List<DeviceFindData> found = new ArrayList<>();
        for (String name : new String[]{"plugA", "plugB"}) {
            DeviceFindData device = new DeviceFindData();
            device.productKey = "a1Plug00001";
            device.deviceName = name;
            device.mac = "mac-" + name;
            device.netType = 3;
            device.token = "token-" + name;
            found.add(device);
        }
        BatchBindingActivity.start(home, new DeviceFindGroup(found), 4386);
        BatchBindingActivity batch = open(shadowOf(home).getNextStartedActivity(), BatchBindingActivity.class);

        waitFor(() -> batch.mBatchBindViewFragmentFragment.successView.getVisibility() == View.VISIBLE);
        assertEquals("2 2", ((TextView) batch.mBatchBindViewFragmentFragment.countSwitcher.getCurrentView()).getText().toString()
                .replaceAll("[^0-9 ]", "").trim().replaceAll(" +", " "));
        List<String> bound = new ArrayList<>();
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            bound.add(device.getAsJsonObject().get("deviceName").getAsString());
        }
        assertTrue(bound.toString(), bound.containsAll(List.of("plugA", "plugB")));
    }

    private static Intent nextStarted(Activity page) {
        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null) started.add(next);
            return !started.isEmpty();
        });
        return started.get(0);
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    private static <T extends Activity> T open(Intent intent, Class<T> page) {
        assertNotNull("the router opened no page", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    private static void click(RecyclerView list, int position) {
        row(list, position).performClick();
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
