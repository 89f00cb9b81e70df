package com.aliyun.iot.ilop.page.device.module.groupediter;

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
import com.aliyun.iot.ilop.page.device.module.groupediter.view.GroupEditerActivity;
import com.aliyun.iot.ilop.page.device.utils.DeviceRouterHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * The group editor opened by its router url: it shows the group's devices and the account's others from the
 * cloud, and a device moved into the group is in it in the cloud after Save.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class, shadows = ShadowActivityWindowAfterAttach.class)
public class GroupEditerActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        DeviceRouterHelper.registerPage();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aDeviceMovedIntoTheGroupIsInItAfterSave() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("allGroupId", "group-all");
        bundle.putString("groupId", "group-1");
        bundle.putString("groupName", "Evening lights");
        Router.getInstance().toUrl(home, GroupEditerActivity.CODE, bundle);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(GroupEditerActivity.class.getName(), opened.getComponent().getClassName());

        final GroupEditerActivity editor = Robolectric.buildActivity(GroupEditerActivity.class, opened).create().start().resume().get();
        waitFor(() -> editor.deviceGroupSingleDefaultAdapter.getItemCount() == 1 && editor.deviceGroupSingleAddAdapter.getItemCount() > 0);
        assertEquals("iot-light-1", editor.deviceGroupSingleDefaultAdapter.getDeviceGroupSingleDefaultList().get(0).iotId);

        editor.onAddDevice(editor.deviceGroupSingleAddAdapter.list, 0);
        String moved = editor.deviceGroupSingleDefaultAdapter.getDeviceGroupSingleDefaultList().get(1).iotId;
        editor.uiBarButtonItem.getAction().invoke(null);
        waitFor(editor::isFinishing);

        JsonArray iotIds = null;
        for (JsonElement group : cloud.state().getAsJsonArray("groups")) {
            if ("group-1".equals(group.getAsJsonObject().get("controlGroupId").getAsString())) {
                iotIds = group.getAsJsonObject().getAsJsonArray("iotIds");
            }
        }
        assertEquals(2, iotIds.size());
        assertTrue(iotIds.toString(), iotIds.toString().contains(moved));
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
