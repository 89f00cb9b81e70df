/*
 * Tests the create page's presenter directly. setUp opens the scene tab, taps add, builds
 * SceneBaseCreateActivity and keeps the presenter of its CreateSceneFragment. One test adds a
 * device action and a name, saves, then calls IntelligenceRepository itself to list and fire the
 * scene, and reads the log and the plug's property from the cloud's state. The other shows that
 * saveAndcheck returns null without an action, and that saveScene then sends nothing and leaves
 * the page open.
 */
package com.aliyun.iot.ilop.page.scene.create.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.scene.SceneTab;
import com.aliyun.iot.ilop.page.scene.create.SceneBaseCreateActivity;
import com.aliyun.iot.ilop.page.scene.data.scene.DevicePropertyAction;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.scene.R;
import com.aliyun.iot.modules.api.intelligence.response.Intelligence;
import com.aliyun.iot.modules.api.intelligence.response.IntelligenceList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/**
 * A manual scene made on the create page (the scene tab's add button, from the program's start, signed in) is saved to
 * the cloud by the page's presenter, is listed with the home's scenes and runs into its log.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateScenePresenterTest {
    private CloudStandIn cloud;
    private SceneBaseCreateActivity create;
    /**
     * Taken from the page built in setUp, so each test works on a new create page against its own
     * cloud.
     */
    private CreateSceneContract.Presenter presenter;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        IntelligenceFragment tab = SceneTab.open();
        waitFor(() -> tab.adapter.getItemCount() > 0);
        tab.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        tab.recyclerView.layout(0, 0, 1080, 1920);
        tab.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.intelligence_head_add).performClick();
        create = Robolectric.buildActivity(SceneBaseCreateActivity.class, SceneTab.started(tab.getActivity())).setup().get();
        presenter = ((CreateSceneFragment) create.mAFragmentManager.getCurrentPage()).presenter;
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aSceneWithADeviceActionIsSavedListedAndRuns() {
        DevicePropertyAction action = new DevicePropertyAction();
        action.setIotId("iot-plug-1");
        action.setIdentifier("PowerSwitch");
        action.setIdentifierName("Power");
        action.setValue("1");
        action.setValueDescription("On");
        // The action carries both the stored values (PowerSwitch, "1") and the labels shown for
        // them ("Power", "On").
        presenter.addDeviceAction(action);
        presenter.upDataSceneName("Coming home");
        presenter.saveScene();
        // the page closes on the presenter's success
        waitFor(create::isFinishing);

        AtomicReference<IntelligenceList> listed = new AtomicReference<>();
        // Lists the scenes straight from the repository, with the callback storing the result.
        // onFail throws, so a failed request fails the test when the looper delivers it.
        IntelligenceRepository.getInstance().getSceneList(1, 50, "0", "home-1", null, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                listed.set((IntelligenceList) responseModel.data);
            }

            @Override
            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> listed.get() != null);
        // The last entry of the returned list is taken as the scene just saved, and its name must
        // match the one given to the presenter.
        Intelligence created = listed.get().scenes.get(listed.get().scenes.size() - 1);
        assertEquals("Coming home", created.name);

        // the scene's page hands a callback (the repository calls it without a null check)
        AtomicReference<ResponseModel> fired = new AtomicReference<>();
        IntelligenceRepository.getInstance().fireScene(created.id, new IIntelligenceCallback() {
            @Override
            public void onSuccess(ResponseModel responseModel) {
                fired.set(responseModel);
            }

            @Override
            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> fired.get() != null);
        // Exactly one log entry is expected, for the created id with result 1, and the plug's
        // PowerSwitch in the cloud's state must now be 1, the action's value.
        assertEquals(1, cloud.state().getAsJsonArray("sceneLogs").size());
        JsonObject log = cloud.state().getAsJsonArray("sceneLogs").get(0).getAsJsonObject();
        assertEquals(created.id, log.get("sceneId").getAsString());
        assertEquals(1, log.get("result").getAsInt());
        assertEquals(1, device("iot-plug-1").getAsJsonObject("properties").get("PowerSwitch").getAsInt());
    }

    @Test
    public void aSceneWithoutActionsIsRefusedAndNotSent() {
        int before = cloud.state().getAsJsonArray("scenes").size();
        presenter.upDataSceneName("Empty");
        // With no action, saveAndcheck returns null, and the saveScene after it neither finishes
        // the page nor adds a record to the cloud.
        assertNull(presenter.saveAndcheck());
        presenter.saveScene();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(create.isFinishing());
        assertEquals(before, cloud.state().getAsJsonArray("scenes").size());
    }

    /**
     * Finds a device in the cloud's state by iotId; an unknown id fails the test naming that id.
     */
    private JsonObject device(String iotId) {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if (iotId.equals(device.getAsJsonObject().get("iotId").getAsString())) {
                return device.getAsJsonObject();
            }
        }
        throw new AssertionError("no device " + iotId);
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Same loop as in the other tests: a 20000 ms real-time deadline, 100 ms of looper time
        // per pass, and a 20 ms sleep so answers from other threads can be posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
