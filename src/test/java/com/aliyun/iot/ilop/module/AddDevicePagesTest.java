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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;
import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.data.find.DistributionData;
import com.aliyun.iot.data.find.ProductInfoModel;
import com.aliyun.iot.ilop.ApplicationHelper;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.module.batch.BatchBindingActivity;
import com.aliyun.iot.ilop.module.device.DeviceListActivity;
import com.aliyun.iot.ilop.module.find.batch.DeviceFindGroup;
import com.aliyun.iot.ilop.module.find.DeviceNearActivity;
import com.aliyun.iot.ilop.module.find.DeviceSearchActivity;
import com.aliyun.iot.ilop.module.manual.DeviceManualActivity;
import com.aliyun.iot.ilop.module.search.SearchActivity;
import com.aliyun.iot.ilop.module.zigbee.ZigbeeActivity;
import com.aliyun.iot.ilop.page.device.add.R;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;
import devicestandin.BreezeDeviceStandIn;
import devicestandin.WifiDeviceStandIn;

/**
 * The add-device pages as the program opens them: by the router URLs AddDeviceRouterHelper registers as the program
 * starts, signed in, each page asking the cloud stand-in for what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
public class AddDevicePagesTest {
    private CloudStandIn cloud;
    private Activity home;
    private ActivityController<? extends Activity> shown;
    /** The router the phone is on and the Wi-Fi devices near it, where a test has them. */
    private WifiDeviceStandIn network;

    @Before
    public void setUp() throws Exception {
        // the program starts (MyApplication registers the pages' URLs), a new user signs in on the pages
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        ApplicationHelper.globalProductList.clear();
        shown = Robolectric.buildActivity(Activity.class).setup();
        home = shown.get();
    }

    @After
    public void tearDown() {
        // the page left open is paused, which ends its scans and timers
        shown.pause();
        if (network != null) {
            network.close();
        }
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
        // the product's row, under its initial, is as wide as the list
        View page = list.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        assertEquals(list.mDeviceList.getWidth(), list.mDeviceList.getChildAt(0).getWidth());

        click(list.mDeviceList, 0);
        Intent provision = nextStarted(list);
        assertTrue(String.valueOf(provision), String.valueOf(provision.getDataString()).endsWith("page/provision")
                || provision.getComponent() != null && provision.getComponent().getClassName().endsWith("ProvisionActivity"));
        assertEquals("a1Light0001", provision.getStringExtra("productKey"));
    }

    /** A category's products that fail to load leave the list for the error view, with its retry. */
    @Test
    public void aProductListThatFailsToLoadShowsTheError() {
        cloud.stop();
        Bundle category = new Bundle();
        category.putString("categoryName", "Light");
        category.putString("categoryKey", "Light");
        Router.getInstance().toUrl(home, DeviceListActivity.CODE, category);
        DeviceListActivity list = open(shadowOf(home).getNextStartedActivity(), DeviceListActivity.class);

        waitFor(() -> list.mDeviceList.getVisibility() == View.GONE);
        assertEquals(0, list.adapter.getItemCount());
        View error = list.linkStatusView.findViewById(R.id.link_status_view_error);
        assertTrue(error != null && error.isShown());
    }

    /** Products whose names start with a digit share one "#" in the letter bar, before the letters. */
    @Test
    public void productsStartingWithDigitsShareOneLetter() {
        for (String name : new String[]{"3D lamp", "5 bulb", "8 strip"}) {
            JsonObject product = cloud.state().getAsJsonObject("products").getAsJsonObject("a1Light0001").deepCopy();
            product.addProperty("productName", name);
            cloud.state().getAsJsonObject("products").add("a1Light" + name.charAt(0), product);
        }
        Bundle category = new Bundle();
        category.putString("categoryName", "Light");
        category.putString("categoryKey", "Light");
        Router.getInstance().toUrl(home, DeviceListActivity.CODE, category);
        DeviceListActivity list = open(shadowOf(home).getNextStartedActivity(), DeviceListActivity.class);
        waitFor(() -> list.adapter.getItemCount() == 4);
        assertEquals("[#, C]", java.util.Arrays.toString(list.letterListView.letters));
    }

    /** The whole catalogue from the cloud, narrowed by the text typed; a product found goes on to provisioning. */
    @Test
    public void aProductFoundBySearchGoesToProvisioning() {
        Router.getInstance().toUrl(home, SearchActivity.CODE_SEARCH);
        SearchActivity search = open(shadowOf(home).getNextStartedActivity(), SearchActivity.class);
        waitFor(() -> search.adapter.getItemCount() == cloud.state().getAsJsonObject("products").size());

        EditText name = search.findViewById(R.id.et_name);
        // the title bar and the input come before the results
        View page = search.getWindow().getDecorView();
        page.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 1080, 1920);
        int[] input = new int[2];
        int[] results = new int[2];
        int[] title = new int[2];
        name.getLocationInWindow(input);
        search.findViewById(R.id.rl_search).getLocationInWindow(results);
        search.findViewById(R.id.device_add_top_bar).getLocationInWindow(title);
        assertTrue(title[1] < input[1] && input[1] + name.getHeight() <= results[1]);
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
        BluetoothAdapter bluetooth = bluetoothOn();
        Router.getInstance().toUrl(home, "page/deviceAdd");
        DeviceNearActivity near = open(shadowOf(home).getNextStartedActivity(), DeviceNearActivity.class);
        waitFor(() -> {
            advertise(bluetooth, "AA:BB:CC:DD:EE:42", 4200);
            return near.mDeviceFindAdapter.getData().size() == 1;
        });
        DeviceFindData found = near.mDeviceFindAdapter.getData().get(0).first();
        assertEquals("a1BleTemp01", found.getProductKey());
        assertEquals("Thermometer", found.getProductName());
        assertEquals("AA:BB:CC:DD:EE:42", found.getMac());
        // a Bluetooth product: the page adds it as one
        assertEquals(5, found.getNetType());
    }

    /** Devices found together on the nearby page: the list is told of each new row, after its header. */
    @Test
    public void devicesFoundTogetherAreEachAnnounced() {
        bluetoothOn();
        Router.getInstance().toUrl(home, "page/deviceAdd");
        DeviceNearActivity near = open(shadowOf(home).getNextStartedActivity(), DeviceNearActivity.class);
        List<String> inserted = new ArrayList<>();
        near.mDeviceFindAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        List<DeviceFindData> found = new ArrayList<>();
        for (String name : new String[]{"plugA", "lampB", "fanC", "tvD"}) {
            DeviceFindData device = new DeviceFindData();
            device.productKey = "a1" + name;
            device.deviceName = name;
            found.add(device);
        }
        near.mDeviceFindAdapter.addDeviceGroups(List.of(new DeviceFindGroup(found.get(0)), new DeviceFindGroup(found.get(1))));
        near.mDeviceFindAdapter.addDeviceFind(found.subList(2, 4));
        assertEquals(List.of("1+2", "3+2"), inserted);
    }

    /** Several devices found nearby are bound together: the page counts them all added, and each is the account's. */
    @Test
    public void foundDevicesAreBoundTogether() throws Exception {
        // two plugs on the network, each has reported itself to the cloud
        network = new WifiDeviceStandIn("HomeNet", "secret123").online("a1Plug00001", "plugA").online("a1Plug00001", "plugB");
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
        List<String> bound = new ArrayList<>();
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            bound.add(device.getAsJsonObject().get("deviceName").getAsString());
        }
        assertTrue(bound.toString(), bound.containsAll(List.of("plugA", "plugB")));
    }

    /** Mesh devices being bound when the page is recreated (the phone turned): the page comes back. */
    @Test
    public void aMeshBatchPageIsRecreatedWhileBinding() {
        DeviceFindData device = new DeviceFindData();
        device.productKey = "a1Mesh00001";
        device.deviceName = "meshA";
        device.mac = "mac-meshA";
        device.type = DiscoveryType.APP_FOUND_BLE_MESH_DEVICE.getType();
        BatchBindingActivity.start(home, new DeviceFindGroup(new ArrayList<>(List.of(device))), 4386);
        BatchBindingActivity batch = open(shadowOf(home).getNextStartedActivity(), BatchBindingActivity.class);
        waitFor(() -> batch.viewModel.liveData.getValue() != null);

        shown.recreate();
        assertTrue(shown.get().findViewById(R.id.recycler_view).isShown());
    }

    /** The Wi-Fi lost while devices are bound together: the prompt, put away by back, comes again when it is lost again. */
    @Test
    public void theWifiLostPromptComesAgainAfterBack() {
        DeviceFindData device = new DeviceFindData();
        device.productKey = "a1Plug00001";
        device.deviceName = "plugA";
        device.mac = "mac-plugA";
        BatchBindingActivity.start(home, new DeviceFindGroup(new ArrayList<>(List.of(device))), 4386);
        BatchBindingActivity batch = open(shadowOf(home).getNextStartedActivity(), BatchBindingActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) batch.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, lost);
        Intent wifiLost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost);

        batch.sendBroadcast(wifiLost);
        shadowOf(Looper.getMainLooper()).idle();
        batch.dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        batch.sendBroadcast(wifiLost);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(batch.dialog != null && batch.dialog.isShowing());
    }

    /** A Bluetooth product chosen from its category searches nearby for devices of that product alone, each listed once. */
    @Test
    public void aBluetoothProductChosenSearchesForItsDevices() {
        BluetoothAdapter bluetooth = bluetoothOn();
        Bundle category = new Bundle();
        category.putString("categoryName", "Sensor");
        category.putString("categoryKey", "TemperatureHumidityUnit");
        Router.getInstance().toUrl(home, DeviceListActivity.CODE, category);
        DeviceListActivity list = open(shadowOf(home).getNextStartedActivity(), DeviceListActivity.class);
        waitFor(() -> list.adapter.getItemCount() == 1);

        click(list.mDeviceList, 0);
        DeviceSearchActivity search = open(nextStarted(list), DeviceSearchActivity.class);
        assertEquals("a1BleTemp01", search.productKey);
        advertise(bluetooth, "AA:BB:CC:DD:EE:07", 7777);
        waitFor(() -> {
            advertise(bluetooth, "AA:BB:CC:DD:EE:43", 4200);
            return !search.mDeviceFindAdapter.getData().isEmpty();
        });
        // it goes on advertising, and a second one of the product turns up: each is listed once
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> {
            advertise(bluetooth, "AA:BB:CC:DD:EE:43", 4200);
            advertise(bluetooth, "AA:BB:CC:DD:EE:44", 4200);
            return System.currentTimeMillis() > until && search.mDeviceFindAdapter.getData().size() >= 2;
        });
        List<String> listed = new ArrayList<>();
        for (DeviceFindGroup row : search.mDeviceFindAdapter.getData()) {
            listed.add(row.first().getMac());
        }
        assertEquals(List.of("AA:BB:CC:DD:EE:43", "AA:BB:CC:DD:EE:44"), listed);
    }

    private static BluetoothAdapter bluetoothOn() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BluetoothAdapter bluetooth = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        // the finding pages' search animation never ends: its frames follow the test's clock, as a phone's follow time
        ShadowChoreographer.setPaused(true);
        return bluetooth;
    }

    /** A Breeze device of the model id advertising (once; a device advertises again and again), to every scan running. */
    private static void advertise(BluetoothAdapter bluetooth, String mac, int modelId) {
        waitFor(() -> !shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        ScanResult result = new BreezeDeviceStandIn(mac, modelId).advertisement(bluetooth.getRemoteDevice(mac));
        for (ScanCallback scan : shadowOf(bluetooth.getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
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

    /** Opens the page the intent names; the page shown before is paused, as Android pauses it. */
    private <T extends Activity> T open(Intent intent, Class<T> page) {
        assertNotNull("the router opened no page", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        shown.pause();
        ActivityController<T> opened = Robolectric.buildActivity(page, intent).setup();
        shown = opened;
        return opened.get();
    }

    private static void click(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the main looper's clock keeps pace with the cloud's answers (a scan's time-out counts on it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
