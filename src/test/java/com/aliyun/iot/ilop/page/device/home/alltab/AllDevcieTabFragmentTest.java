package com.aliyun.iot.ilop.page.device.home.alltab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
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
    private CloudStandIn cloud;
    private AllDevcieTabFragment tab;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        HomeActivity home = SignedInStart.home();
        tab = (AllDevcieTabFragment) ((UserHomeFragment) home.fragments[0]).deviceTab();
        SignedInStart.waitFor(() -> tab.adapter.getItemCount() == 7);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theHomesAndTheSharedDevicesAreListedInTheirSections() {
        List<String> rows = new ArrayList<>();
        for (HomeDeviceSectionData row : tab.adapter.getData()) {
            rows.add(row.isHeader ? row.header + " " + row.getDeviceCnt() : row.t.getIotId());
        }
        assertEquals("[SHARED 1, iot-gateway-1, DEVICE 4, iot-light-1, iot-plug-1, iot-camera-1, iot-thermo-1]", rows.toString());
        assertEquals("Living room light", tab.adapter.getData().get(3).t.getNickName());
    }

    @Test
    public void aStatusChangeShowsOnTheDevicesRow() {
        DeviceData offline = new DeviceData();
        offline.iotId = "iot-plug-1";
        offline.status = 3;
        EventBus.getDefault().post(new DeviceCenterMessage(1, offline));
        SignedInStart.waitFor(() -> tab.adapter.getData().get(4).t.getStatus() == 3);
    }

    @Test
    public void aRenamedDeviceKeepsItsNewNameOnTheNextLoad() {
        tab.renameDevice(tab.adapter.getData().get(3).t, "Sofa light");
        SignedInStart.waitFor(() -> "Sofa light".equals(tab.adapter.getData().get(3).t.getNickName()));

        DeviceData renamed = tab.adapter.getData().get(3).t;
        tab.refreshData();
        SignedInStart.waitFor(() -> tab.adapter.getItemCount() == 7 && tab.adapter.getData().get(3).t != renamed);
        assertEquals("Sofa light", tab.adapter.getData().get(3).t.getNickName());
    }

    @Test
    public void aDeletedDeviceLeavesTheListAndTheAccount() {
        tab.deleteDevice(tab.adapter.getData().get(4).t);
        SignedInStart.waitFor(() -> tab.adapter.getItemCount() == 6);
        assertEquals(3, tab.adapter.getData().get(2).getDeviceCnt());
        for (com.google.gson.JsonElement device : cloud.state().getAsJsonArray("devices")) {
            assertTrue(!"iot-plug-1".equals(device.getAsJsonObject().get("iotId").getAsString()));
        }
    }

}
