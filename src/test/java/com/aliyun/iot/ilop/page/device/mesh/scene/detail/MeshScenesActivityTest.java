package com.aliyun.iot.ilop.page.device.mesh.scene.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.component.router.Router;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskProperData;
import com.aliyun.iot.ilop.page.device.mesh.scene.send.SendIngActivity;
import com.aliyun.iot.ilop.page.device.mesh.scene.send.SendSuccessActivity;
import com.aliyun.iot.ilop.page.device.utils.DeviceRouterHelper;
import com.aliyun.iot.utils.UserHomeCachHelper;
import com.google.gson.JsonObject;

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
 * The mesh scene page as a switch's panel opens it (ilop://mesh_scenes with the key and its scene): the scene's
 * tasks come from the cloud and show with their devices and properties; a task changed and saved is the
 * scene's task in the cloud; the sending page sends the scene to its devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class, shadows = ShadowActivityWindowAfterAttach.class)
public class MeshScenesActivityTest {
    private CloudStandIn cloud;
    private MeshScenesActivity page;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        UserHomeCachHelper.setUserSelectHomeId("home-1");
        DeviceRouterHelper.registerPage();

        Activity panel = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putString("data", "{\"identify\":\"iot-light-1\",\"switchNumber\":1,\"sceneNumber\":1,\"sightId\":\"sight-1\"}");
        Router.getInstance().toUrl(panel, DeviceRouterHelper.URL_MESH_SCENES, bundle);
        Intent opened = shadowOf(panel).getNextStartedActivity();
        assertEquals(MeshScenesActivity.class.getName(), opened.getComponent().getClassName());
        page = Robolectric.buildActivity(MeshScenesActivity.class, opened).create().start().resume().visible().get();
        waitFor(() -> page.scenesAdapter.getItemCount() == 3);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theScenesTasksShowWithTheirDevicesAndProperties() {
        RecyclerView list = page.meshScenesRV;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        TextView title = list.getChildAt(0).findViewById(R.id.item_mesh_scenes_scene_name_tv);
        assertEquals("Reading", title.getText().toString());
        MeshScenesTaskData task = page.meshScenesTaskData.get(2);
        assertEquals("task-1", task.getTaskId());
        assertEquals(1, task.getDeviceCount());
        assertEquals("iot-light-1", task.getDeviceDataList().get(0).getDeviceid());
        MeshScenesTaskProperData power = task.getProperDataList().get(0);
        assertEquals("LightSwitch", power.getProperKey());
        assertEquals("On", power.getProperValueName());
        TextView devices = list.getChildAt(2).findViewById(R.id.item_mesh_scenes_job_device_count_tv);
        assertTrue(devices.getText().toString().contains("1"));
        RecyclerView properties = list.getChildAt(2).findViewById(R.id.item_mesh_scenes_job_list_rv);
        assertEquals(2, properties.getAdapter().getItemCount());
    }

    @Test
    public void aChangedTaskSavedIsTheScenesTaskInTheCloud() {
        page.currentClickTaskPositon = 2;
        MeshScenesTaskProperData off = new MeshScenesTaskProperData();
        off.setProperKey("LightSwitch");
        off.setProperValue(0);
        off.setProperValueName("Off");
        page.sureProperty(new java.util.ArrayList<>(java.util.Collections.singletonList(off)));
        page.presenter.save(page.meshScenesData.getMeshScenesTaskData(), 0);

        waitFor(() -> "{\"LightSwitch\":0}".equals(task1().get("targetProperties").toString()));
        assertEquals("CHANGED", sight1().get("sightTaskPropChange").getAsString());
    }

    @Test
    public void theSceneIsSentToItsDevices() {
        Router.getInstance().toUrl(page, DeviceRouterHelper.URL_MESH_SCENES_SEND_ING, new Bundle());
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(SendIngActivity.class.getName(), opened.getComponent().getClassName());
        SendIngActivity sending = Robolectric.buildActivity(SendIngActivity.class, opened).create().start().resume().get();

        waitFor(sending::isFinishing);
        assertEquals(SendSuccessActivity.class.getName(), shadowOf(sending).getNextStartedActivity().getComponent().getClassName());
        JsonObject light = cloud.state().getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("[{\"LightSwitch\":1,\"Brightness\":60}]", light.getAsJsonObject("meshScenes").get("1").toString());
    }

    private JsonObject sight1() {
        return cloud.state().getAsJsonArray("sights").get(0).getAsJsonObject();
    }

    private JsonObject task1() {
        return sight1().getAsJsonArray("tasks").get(0).getAsJsonObject();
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
