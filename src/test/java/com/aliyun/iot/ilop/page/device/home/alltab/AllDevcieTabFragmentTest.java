package com.aliyun.iot.ilop.page.device.home.alltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.aliyun.alink.page.rn.RNActivity;
import com.aliyun.iot.aep.component.bundlemanager.PluginCacheManager;
import com.aliyun.iot.component.find.service.ILopScanEventMessage;
import com.aliyun.iot.data.find.DeviceFindData;
import com.aliyun.iot.ilop.module.find.DeviceNearActivity;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.scan.ScanActivity;
import com.aliyun.iotx.linkvisual.page.ipc.activity.main.IPCameraActivity;

import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.bean.DeviceData;
import com.aliyun.iot.ilop.page.device.home.UserHomeFragment;
import com.aliyun.iot.ilop.page.device.home.data.HomeDeviceSectionData;
import com.aliyun.iot.ilop.page.device.home.event.DeviceCenterMessage;
import com.aliyun.iot.ilop.page.home.HomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cloudstandin.CloudStandIn;
import de.greenrobot.event.EventBus;

/**
 * The home page's device tab (UserHomeFragment, as HomeActivity shows it after the program's start for a signed-in
 * account): the home's devices and those
 * shared with the account come from the cloud in their sections; a status change the device centre
 * posts shows on the device's row; a device renamed in the list keeps its name, one deleted leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AllDevcieTabFragmentTest {
    /**
     * Started fresh in each setUp; the status test edits its state in place and expects the list
     * to pick the change up, so the app reads this same state.
     */
    private CloudStandIn cloud;
    private HomeActivity home;
    private UserHomeFragment userHome;
    private AllDevcieTabFragment tab;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        home = SignedInStart.home();
        // Assumes the home's first fragment is UserHomeFragment; any other order fails here with a
        // ClassCastException.
        userHome = (UserHomeFragment) home.fragments[0];
        tab = (AllDevcieTabFragment) userHome.deviceTab();
        // Seven rows are two section headers plus five devices. Every position used below relies
        // on this layout: 1 gateway, 3 light, 4 plug, 5 camera, 6 thermometer, with headers at 0
        // and 2.
        SignedInStart.waitFor(() -> tab.adapter.getItemCount() == 7);
    }

    @After
    public void tearDown() {
        SignedInStart.homePage.pause(); // the user leaves the home (it stops hearing of devices found nearby)
        cloud.stop();
    }

    @Test
    public void theHomesAndTheSharedDevicesAreListedInTheirSections() {
        List<String> rows = new ArrayList<>();
        for (HomeDeviceSectionData row : tab.adapter.getData()) {
            // A header row prints its title and device count, and a device row prints its iotId.
            // So "DEVICE 4" means four devices follow that header.
            rows.add(row.isHeader ? row.header + " " + row.getDeviceCnt() : row.t.getIotId());
        }
        assertEquals("[SHARED 1, iot-gateway-1, DEVICE 4, iot-light-1, iot-plug-1, iot-camera-1, iot-thermo-1]", rows.toString());
        assertEquals("Living room light", tab.adapter.getData().get(3).t.getNickName());
    }

    @Test
    public void aStatusChangeShowsOnTheDevicesRow() {
        DeviceData offline = new DeviceData();
        offline.iotId = "iot-plug-1";
        // Only iotId and status are set; the wait below reads status from the plug's row at
        // position 4.
        offline.status = 3;
        EventBus.getDefault().post(new DeviceCenterMessage(1, offline));
        SignedInStart.waitFor(() -> tab.adapter.getData().get(4).t.getStatus() == 3);
    }

    @Test
    public void aRenamedDeviceKeepsItsNewNameOnTheNextLoad() {
        tab.renameDevice(tab.adapter.getData().get(3).t, "Sofa light");
        SignedInStart.waitFor(() -> "Sofa light".equals(tab.adapter.getData().get(3).t.getNickName()));

        // The old object is kept so the wait below can tell the reloaded row apart from the one
        // edited in place.
        DeviceData renamed = tab.adapter.getData().get(3).t;
        tab.refreshData();
        // Waiting for a different object at position 3 makes the name check read data from the
        // reload, not the rename's local edit.
        SignedInStart.waitFor(() -> tab.adapter.getItemCount() == 7 && tab.adapter.getData().get(3).t != renamed);
        assertEquals("Sofa light", tab.adapter.getData().get(3).t.getNickName());
    }

    @Test
    public void aDeletedDeviceLeavesTheListAndTheAccount() {
        // Position 4 is the plug. Deleting it leaves six rows, and the DEVICE header at position 2
        // counts three.
        tab.deleteDevice(tab.adapter.getData().get(4).t);
        SignedInStart.waitFor(() -> tab.adapter.getItemCount() == 6);
        assertEquals(3, tab.adapter.getData().get(2).getDeviceCnt());
        for (com.google.gson.JsonElement device : cloud.state().getAsJsonArray("devices")) {
            assertTrue(!"iot-plug-1".equals(device.getAsJsonObject().get("iotId").getAsString()));
        }
    }

    @Test
    public void aBluetoothDeviceThatComesOnlineShowsOnlineOnItsRow() {
        // the thermometer (Bluetooth) is offline; it came in reach, the cloud has it online: the list's check redraws its row
        String offline = status(6);
        cloudDevice("iot-thermo-1").addProperty("status", 1);
        SignedInStart.waitFor(() -> !offline.equals(status(6)));
        assertEquals(1, tab.adapter.getData().get(6).t.getStatus());
        // Row 3 is the light, so the thermometer's row must now show the same status text the
        // light's does.
        assertEquals(status(3), status(6));
    }

    @Test
    public void aDeviceFoundNearbyIsNotOfferedWhileTheListIsEdited() {
        EventBus.getDefault().post(found("a4:c1:38:00:00:01"));
        SignedInStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The first message must raise an offer dialog; dismissing it and resetting the shadow's
        // record of it means the null check below can only see a dialog raised by the second
        // message.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();

        // A long click on the plug's row puts the home into edit mode, which the next line
        // confirms.
        row(4).performLongClick();
        assertTrue(userHome.isEdit());
        EventBus.getDefault().post(found("a4:c1:38:00:00:02"));
        SignedInStart.waitFor(() -> true);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theHomeOpensTheAddDevicePageAndTheCodeScan() {
        userHome.getView().findViewById(R.id.device_add).performClick();
        // The add page is started for a result from the home activity, so the request code can be
        // checked against the fragment's constant.
        ShadowActivity.IntentForResult add = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(DeviceNearActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(UserHomeFragment.DEVICE_DETAIL_REQUEST_CODE, add.requestCode);

        userHome.getView().findViewById(R.id.device_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(UserHomeFragment.REQUEST_CODE_SCAN, scan.requestCode);
    }

    @Test
    public void theCameraOnTheListOpensItsLivePage() {
        row(5).performClick();
        // The started intent is resolved through the package manager. Its component is then set so
        // buildActivity gets the concrete camera page.
        Intent opened = shadowOf(home).getNextStartedActivity();
        ResolveInfo page = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(opened, 0);
        assertEquals(IPCameraActivity.class.getName(), page.activityInfo.name);
        assertEquals("iot-camera-1", opened.getStringExtra("iotId"));
        opened.setComponent(new ComponentName(page.activityInfo.packageName, page.activityInfo.name));
        // The home is paused first, as it would be when a page opens over it.
        SignedInStart.homePage.pause();
        IPCameraActivity live = Robolectric.buildActivity(IPCameraActivity.class, opened).setup().get();
        assertTrue(!live.isFinishing());
    }

    /**
     * The gateway's, the plug's and the thermometer's rows open the plugin pages their routes name, as the light's does;
     * the thermometer's page gets its plugin's package from the cloud (its React Native bridge does not load here).
     */
    @Test
    public void eachDevicesRowOpensItsPluginPage() throws Exception {
        // Each entry is a row position, the product key expected at the end of the plugin URL, and
        // the iotId passed as an extra.
        String[][] rows = {{"1", "a1Gateway01", "iot-gateway-1"}, {"4", "a1Plug00001", "iot-plug-1"}, {"6", "a1BleTemp01", "iot-thermo-1"}};
        // A one-element array lets the lambda below store the intent it found.
        Intent[] opened = new Intent[1];
        for (String[] device : rows) {
            row(Integer.parseInt(device[0])).performClick();
            // getNextStartedActivity consumes each intent it returns, so intents started before
            // the plugin page are skipped until one names RNActivity.
            SignedInStart.waitFor(() -> (opened[0] = shadowOf(home).getNextStartedActivity()) != null && opened[0].getComponent() != null
                    && RNActivity.class.getName().equals(opened[0].getComponent().getClassName()));
            assertEquals("https://plugin.vapp.cloudhost.link/pluginid/" + device[1], opened[0].getDataString());
            assertEquals(device[2], opened[0].getStringExtra("iotId"));
        }
        SignedInStart.homePage.pause();
        // After the loop, opened holds the thermometer's intent, so only that page is built.
        RNActivity page = Robolectric.buildActivity(RNActivity.class, opened[0]).setup().get();
        // Polls at most 6000 times, idling and sleeping 10 ms each time, so it waits at least 60
        // seconds for the error view. That view shows because the bridge does not load here.
        for (int i = 0; i < 6000 && page.loadingView.loadError.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The plugin's package counts as fetched when the cache holds an entry under the page's
        // pluginUrl.
        assertNotNull("the plugin's package was not fetched", PluginCacheManager.getInstance().getPluginEntries().get(page.pluginUrl));
    }

    private View row(int position) {
        tab.recyclerView.scrollToPosition(position);
        // Scrolling only asks for the position; the holder exists once idling the main looper in
        // waitFor has laid it out.
        SignedInStart.waitFor(() -> tab.recyclerView.findViewHolderForAdapterPosition(position) != null);
        return tab.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private String status(int position) {
        // The text is read from the bound view, so it reflects what the row displays, not only the
        // adapter's data.
        return ((TextView) row(position).findViewById(R.id.home_device_status_tv)).getText().toString();
    }

    private com.google.gson.JsonObject cloudDevice(String iotId) {
        for (com.google.gson.JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if (iotId.equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        // A missing iotId fails the test with that iotId as the message.
        throw new AssertionError(iotId);
    }

    private static ILopScanEventMessage found(String mac) {
        // The found device has the thermometer's product key; each call gets its own mac, so the
        // two posts in the edit test describe different devices.
        DeviceFindData device = new DeviceFindData();
        device.productKey = "a1BleTemp01";
        device.productName = "Thermometer";
        device.mac = mac;
        return new ILopScanEventMessage(ILopScanEventMessage.TYPE_DEVICE_FOUND, new ArrayList<>(Collections.singletonList(device)));
    }
}
