package com.aliyun.iot.ilop.page.device.home.tab.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.utils.DeviceRouterHelper;
import com.aliyun.iot.modules.api.IControlGroupModule;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.modules.controlgroup.ControlGroupModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * Adding devices to a control group on the page its router url opens: the group's devices and the home's
 * others of its product come from the cloud; a device added and a new name are in the group after OK; an
 * empty name is refused and nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class, shadows = ShadowActivityWindowAfterAttach.class)
public class DeployDeviceAddGroupActivityTest {
    private CloudStandIn cloud;
    private DeployDeviceAddGroupActivity page;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        cloud.state().getAsJsonArray("devices").add(JsonParser.parseString("{\"iotId\": \"iot-light-2\", \"productKey\": \"a1Light0001\","
                + " \"deviceName\": \"light02\", \"nickName\": \"Hall light\", \"owned\": 1, \"status\": 1, \"properties\": {\"LightSwitch\": 0}}"));
        ModuleManager.getInstance().registerModule(IControlGroupModule.class, new ControlGroupModule());
        DeviceRouterHelper.registerPage();

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString(DeployDeviceAddGroupActivity.HOMEID, "home-1");
        bundle.putString(DeployDeviceAddGroupActivity.CONTROLGROUID, "group-1");
        bundle.putString(DeployDeviceAddGroupActivity.PK, "a1Light0001");
        bundle.putString(DeployDeviceAddGroupActivity.GROUPNAME, "Evening lights");
        Router.getInstance().toUrl(home, "https://com.aliyun.iot.ilop/page/device/group/deploy/addgroup", bundle);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(DeployDeviceAddGroupActivity.class.getName(), opened.getComponent().getClassName());
        page = Robolectric.buildActivity(DeployDeviceAddGroupActivity.class, opened).create().start().resume().get();
        waitFor(() -> page.mAddDeviceDataList.size() == 1 && page.mNotAddDeviceDataList.size() == 1);
        assertEquals("iot-light-1", page.mAddDeviceDataList.get(0).getIotId());
        assertEquals("iot-light-2", page.mNotAddDeviceDataList.get(0).getIotId());
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void anAddedDeviceAndANewNameAreInTheGroupAfterOk() {
        page.mDeviceCreateGroupAdapter.onItemClickListener.addItemListener(null, 0);
        waitFor(() -> page.mAddDeviceDataList.size() == 2);
        page.mEditDeviceGroup.setText("Night lights");
        page.mOkImg.performClick();
        waitFor(page::isFinishing);

        JsonObject group = group1();
        assertEquals("Night lights", group.get("name").getAsString());
        assertEquals("[\"iot-light-1\",\"iot-light-2\"]", group.getAsJsonArray("iotIds").toString());
    }

    @Test
    public void anEmptyNameIsRefused() {
        page.mDeviceCreateGroupAdapter.onItemClickListener.addItemListener(null, 0);
        waitFor(() -> page.mAddDeviceDataList.size() == 2);
        page.mEditDeviceGroup.setText("");
        page.mOkImg.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(!page.isFinishing());
        JsonObject group = group1();
        assertEquals("Evening lights", group.get("name").getAsString());
        assertEquals("[\"iot-light-1\"]", group.getAsJsonArray("iotIds").toString());
    }

    private JsonObject group1() {
        for (JsonElement group : cloud.state().getAsJsonArray("groups")) {
            if ("group-1".equals(group.getAsJsonObject().get("controlGroupId").getAsString())) {
                return group.getAsJsonObject();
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
