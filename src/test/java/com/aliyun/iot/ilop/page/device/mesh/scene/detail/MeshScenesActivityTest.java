/*
 * Drives the mesh scene page end to end under Robolectric. setUp starts the cloud and signs in to
 * the home, then calls the registered mesh scene service as a panel would. It builds the page from
 * the intent the home was asked to start and waits until the page's adapter holds three items.
 * Each test works on that page: it reads the list after a forced layout, changes and saves the
 * task at position 2, or saves with the send flag and follows the prompt to the sending page.
 * Results are checked in the cloud's JSON state, which tearDown stops after each test.
 */
package com.aliyun.iot.ilop.page.device.mesh.scene.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.ilop.page.device.R;
import com.aliyun.iot.ilop.page.device.ShadowActivityWindowAfterAttach;
import com.aliyun.iot.ilop.page.device.SignedInStart;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskData;
import com.aliyun.iot.ilop.page.device.mesh.data.MeshScenesTaskProperData;
import com.aliyun.iot.ilop.page.device.mesh.scene.create.CreateMeshScenesActivity;
import com.aliyun.iot.ilop.page.device.mesh.scene.send.SendIngActivity;
import com.aliyun.iot.ilop.page.device.mesh.scene.send.SendSuccessActivity;
import com.aliyun.iot.ilop.page.device.mesh.scene.send.dialog.PreSendTaskToDeviceDialog;
import com.aliyun.iot.ilop.page.home.HomeActivity;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

import cloudstandin.CloudStandIn;

/**
 * The mesh scene page as a switch's panel opens it after the program's start (the panel calls the mesh scene service
 * SDKHelper registers, meshSceneEdit with the key and its scene, which routes to ilop://mesh_scenes): the scene's
 * tasks come from the cloud and show with their devices and properties; a task changed and saved is the
 * scene's task in the cloud; saved to send, the page's prompt opens the sending page, which sends the scene to its
 * devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowActivityWindowAfterAttach.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeshScenesActivityTest {
    /**
     * Started before each test and stopped after it; its state() JSON is where every cloud-side
     * assertion reads sights, tasks and devices.
     */
    private CloudStandIn cloud;
    private HomeActivity home;
    /**
     * Kept in a field so the last test can pause, stop and destroy the panel's page before opening
     * the page again through its starter.
     */
    private ActivityController<MeshScenesActivity> pageController;
    private MeshScenesActivity page;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        home = SignedInStart.home();

        // the panel in front calls the service with the switch's key and scene
        JSContext panel = (JSContext) Proxy.newProxyInstance(JSContext.class.getClassLoader(), new Class[]{JSContext.class},
                (proxy, method, args) -> "getCurrentActivity".equals(method.getName()) ? home : null);
        // The factory is looked up by the SDK and manager names the service is registered under,
        // and the instance is made on the application context.
        BoneService service = BoneServiceFactoryRegistry.findBoneServiceFactory("MeshScenesBoneSDK", "MeshScenesBoneManager")
                .generateInstance(RuntimeEnvironment.getApplication(), "MeshScenesBoneManager");
        BoneCall call = new BoneCall();
        call.methodName = "meshSceneEdit";
        // The single argument carries the switch's key as identify, its switch and scene numbers,
        // and the sight the scene belongs to.
        call.args = new JSONArray().put(new JSONObject("{\"identify\":\"iot-light-1\",\"switchNumber\":1,\"sceneNumber\":1,\"sightId\":\"sight-1\"}"));
        // Emptying the home's started-activity queue first means the next intent seen after the
        // call can only be the one the service asked for.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the pages the home itself asked for (its permission request)
        }
        // The service must accept the call, but the page's intent may arrive later, so the next
        // line polls the home's queue until one is there.
        assertTrue(service.onCall(panel, call, null));
        SignedInStart.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent opened = SignedInStart.nextPage(home);
        assertEquals(MeshScenesActivity.class.getName(), opened.getComponent().getClassName());
        pageController = Robolectric.buildActivity(MeshScenesActivity.class, opened);
        page = pageController.create().start().resume().visible().get();
        // The load is asynchronous; the tests read position 0 as the scene's title row and
        // position 2 as its first task, so they start only once all three items are bound.
        SignedInStart.waitFor(() -> page.scenesAdapter.getItemCount() == 3);
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void theScenesTasksShowWithTheirDevicesAndProperties() {
        RecyclerView list = page.meshScenesRV;
        // Measuring and laying out at 1080x1920 makes the RecyclerView create and attach its rows;
        // before layout it has no children for getChildAt to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        TextView title = list.getChildAt(0).findViewById(R.id.item_mesh_scenes_scene_name_tv);
        assertEquals("Reading", title.getText().toString());
        // Index 2 of the page's task data matches the child at position 2 read below, so data and
        // view are checked at the same row.
        MeshScenesTaskData task = page.meshScenesTaskData.get(2);
        assertEquals("task-1", task.getTaskId());
        assertEquals(1, task.getDeviceCount());
        assertEquals("iot-light-1", task.getDeviceDataList().get(0).getDeviceid());
        MeshScenesTaskProperData power = task.getProperDataList().get(0);
        assertEquals("LightSwitch", power.getProperKey());
        assertEquals("On", power.getProperValueName());
        TextView devices = list.getChildAt(2).findViewById(R.id.item_mesh_scenes_job_device_count_tv);
        // Only containment is checked, so the count may be part of a longer text.
        assertTrue(devices.getText().toString().contains("1"));
        RecyclerView properties = list.getChildAt(2).findViewById(R.id.item_mesh_scenes_job_list_rv);
        // The task holds two properties, though only the first is checked by key; the scene sent
        // in another test carries LightSwitch and Brightness.
        assertEquals(2, properties.getAdapter().getItemCount());
    }

    @Test
    public void aChangedTaskSavedIsTheScenesTaskInTheCloud() {
        // sureProperty applies the chosen properties to the task at currentClickTaskPositon, so
        // the position must be set first; 2 is the task row.
        page.currentClickTaskPositon = 2;
        MeshScenesTaskProperData off = new MeshScenesTaskProperData();
        off.setProperKey("LightSwitch");
        off.setProperValue(0);
        off.setProperValueName("Off");
        // A mutable ArrayList is passed rather than the fixed-size singleton list itself.
        page.sureProperty(new java.util.ArrayList<>(java.util.Collections.singletonList(off)));
        // The second argument 0 saves without sending; the send tests pass 1 and get the send
        // prompt instead.
        page.presenter.save(page.meshScenesData.getMeshScenesTaskData(), 0);

        // targetProperties must equal exactly LightSwitch 0, so the Off property replaced the
        // task's former properties rather than joining them.
        SignedInStart.waitFor(() -> "{\"LightSwitch\":0}".equals(task1().get("targetProperties").toString()));
        assertEquals("CHANGED", sight1().get("sightTaskPropChange").getAsString());
    }

    @Test
    public void theSceneIsSentToItsDevices() {
        page.presenter.save(page.meshScenesData.getMeshScenesTaskData(), 1);
        SignedInStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreSendTaskToDeviceDialog);
        // Tapping the prompt's OK is what starts SendIngActivity from the page.
        ShadowDialog.getLatestDialog().findViewById(R.id.send_task_to_device_dialog_ok).performClick();
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(SendIngActivity.class.getName(), opened.getComponent().getClassName());
        // The sending page runs from creation and finishes itself, after starting the success
        // page, so the test only waits for isFinishing.
        SendIngActivity sending = Robolectric.buildActivity(SendIngActivity.class, opened).create().start().resume().get();

        SignedInStart.waitFor(sending::isFinishing);
        assertEquals(SendSuccessActivity.class.getName(), shadowOf(sending).getNextStartedActivity().getComponent().getClassName());
        // The first device of the cloud state is read; its meshScenes entry under scene number 1
        // holds the properties sent, in order.
        JsonObject light = cloud.state().getAsJsonArray("devices").get(0).getAsJsonObject();
        assertEquals("[{\"LightSwitch\":1,\"Brightness\":60}]", light.getAsJsonObject("meshScenes").get("1").toString());
    }

    @Test
    public void aScenePickedOnThePageTheStarterOpensIsSavedToSend() {
        // the panel's page is left, and the page is opened again by its starter for the switch's key 1
        pageController.pause().stop().destroy();
        // The starter gets the home, the sight, switch key 1 and its label; the intent it asks the
        // home to start builds a fresh page.
        MeshScenesActivity.startMeshScenesActivty(home, "sight-1", "1", "Key 1");
        MeshScenesActivity started = Robolectric.buildActivity(MeshScenesActivity.class, shadowOf(home).getNextStartedActivity())
                .create().start().resume().visible().get();

        // The tips lead the page to start the scene chooser, whose intent is taken next.
        started.showScenesChengeTips();
        Intent choose = shadowOf(started).getNextStartedActivity();
        CreateMeshScenesActivity chooser = Robolectric.buildActivity(CreateMeshScenesActivity.class, choose).setup().get();
        // setup() runs the whole lifecycle, but the chooser's scene list loads asynchronously and
        // stays null until then.
        SignedInStart.waitFor(() -> chooser.scenesDataList != null);
        for (MeshScenesData scene : chooser.scenesDataList) {
            if ("sight-1".equals(scene.getSceneid())) {
                // The adapter's callback is called directly for the scene whose id is sight-1,
                // which sets the chooser's result intent.
                chooser.adapter.callBack.chooseItem(scene);
            }
        }
        // Robolectric does not pass results between separately built activities, so the chooser's
        // result is handed to the page by hand; the page then reloads to three items.
        shadowOf(started).receiveResult(choose, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        SignedInStart.waitFor(() -> started.scenesAdapter.getItemCount() == 3);

        // Saving with 1 must reach the same send prompt as on the panel's page.
        started.presenter.save(started.meshScenesData.getMeshScenesTaskData(), 1);
        SignedInStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof PreSendTaskToDeviceDialog);
    }

    /**
     * The first sight of the cloud state is taken as the scene the tests edit.
     */
    private JsonObject sight1() {
        return cloud.state().getAsJsonArray("sights").get(0).getAsJsonObject();
    }

    private JsonObject task1() {
        return sight1().getAsJsonArray("tasks").get(0).getAsJsonObject();
    }
}
