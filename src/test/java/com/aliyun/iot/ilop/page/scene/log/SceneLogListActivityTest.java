package com.aliyun.iot.ilop.page.scene.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.data.ResponseModel;
import com.aliyun.iot.data.callback.IIntelligenceCallback;
import com.aliyun.iot.data.source.IntelligenceRepository;
import com.aliyun.iot.ilop.page.scene.intelligence.IntelligenceFragment;
import com.aliyun.iot.ilop.page.scene.log.detail.SceneLogDetailActivity;
import com.aliyun.iot.modules.api.IIntelligenceModule;
import com.aliyun.iot.modules.api.intelligence.response.SceneLogFailDetail;
import com.aliyun.iot.modules.base.ModuleManager;
import com.aliyun.iot.modules.intelligence.IntelligenceModule;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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
import java.util.function.BooleanSupplier;

import cloudstandin.CloudStandIn;

/** A scene's run shows in the scene log; a run with a failed action opens its detail with the device and why it failed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AApplication.class)
public class SceneLogListActivityTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
        ModuleManager.getInstance().registerModule(IIntelligenceModule.class, new IntelligenceModule());
        JsonArray actions = cloud.state().getAsJsonArray("scenes").get(0).getAsJsonObject().getAsJsonArray("actions");
        actions.add(JsonParser.parseString("{\"uri\": \"action/device/setProperty\", \"params\": {\"iotId\": \"iot-gone\", \"propertyName\": \"PowerSwitch\", \"propertyValue\": 1}}"));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aRunWithAFailedActionIsLoggedWithItsDetail() {
        IntelligenceRepository.getInstance().fireScene("scene-1", new IIntelligenceCallback() {
            public void onSuccess(ResponseModel responseModel) {
            }

            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> cloud.state().getAsJsonArray("sceneLogs").size() == 1);

        // the URL the "me" page and the scene tab open, as the page configuration's handler sends it
        Intent open = new Intent("com.aliyun.iot.aep.action.navigation", Uri.parse(IntelligenceFragment.SCENE_LOG_URL));
        open.addCategory(Intent.CATEGORY_DEFAULT);
        assertEquals(SceneLogListActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        SceneLogListActivity logs = Robolectric.buildActivity(SceneLogListActivity.class, open).setup().get();
        waitFor(() -> logs.adapter.getList().size() == 1);
        assertEquals("Going out", logs.adapter.getList().get(0).sceneName);
        logs.adapter.mListener.onItemClick(0);

        Intent opened = shadowOf(logs).getNextStartedActivity();
        assertEquals(SceneLogDetailActivity.class.getName(), opened.getComponent().getClassName());
        SceneLogDetailActivity detail = Robolectric.buildActivity(SceneLogDetailActivity.class, opened).setup().get();
        waitFor(() -> detail.adapter.getList().size() == 1);
        SceneLogFailDetail failed = (SceneLogFailDetail) detail.adapter.getList().get(0);
        assertEquals("iot-gone", failed.aliasName);
        assertTrue(failed.failedReason, failed.failedReason.contains("not bound"));
    }

    /** Runs the main looper (the cloud's answers are posted there) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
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
