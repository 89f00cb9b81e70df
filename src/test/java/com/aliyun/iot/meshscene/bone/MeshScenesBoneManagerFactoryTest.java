package com.aliyun.iot.meshscene.bone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.iot.aep.sdk.bridge.core.BoneServiceFactoryRegistry;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCall;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneService;
import com.aliyun.iot.ilop.EarlierRun;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import cloudstandin.CloudStandIn;

/**
 * After the program's start for a signed-in account, a device panel runs a scene on its switch through the mesh scene
 * service the factory lists (SDKHelper registers it): the switch gets the service call (in the cloud stand-in), and the
 * panel hears success.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MeshScenesBoneManagerFactoryTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // With LazyApplication ON, the application is created on this first getApplication() call
        // rather than before setUp.
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aPanelRunsASceneOnItsSwitch() throws Exception {
        // generateInstance is given the same manager name the factory was looked up by.
        BoneService service = BoneServiceFactoryRegistry.findBoneServiceFactory("MeshScenesBoneSDK", "MeshScenesBoneManager")
                .generateInstance(RuntimeEnvironment.getApplication(), "MeshScenesBoneManager");

        BoneCall call = new BoneCall();
        call.methodName = "executeScene";
        // The arguments are a one-element array naming the target iotId, the service identifier
        // "SceneExecute" and its args {"SceneNumber": 3}; the same three values are checked
        // against the plug's recorded call at the end.
        call.args = new JSONArray().put(new JSONObject().put("iotId", "iot-plug-1").put("identifier", "SceneExecute")
                .put("args", new JSONObject().put("SceneNumber", 3)));
        // An AtomicReference lets the callback publish from whatever thread it answers on; null
        // means no answer yet.
        final AtomicReference<String> outcome = new AtomicReference<>();
        // onCall's return is asserted true, but the result itself only arrives later through the
        // callback.
        assertTrue(service.onCall(null, call, new BoneCallback() {
            @Override
            public void success() {
                outcome.set("ok");
            }

            @Override
            public void success(JSONObject result) {
                // Both success overloads record "ok", so either form of success passes.
                outcome.set("ok");
            }

            @Override
            public void failed(String code, String message, String localizedMsg) {
                // The message is kept so a failure shows up in the final assertEquals.
                outcome.set("fail " + message);
            }

            @Override
            public void failed(String code, String message, String localizedMsg, JSONObject extra) {
                outcome.set("fail " + message);
            }
        }));
        // Twenty seconds of real time, after which the loop fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (outcome.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the main looper's clock on 100 ms, running posted callbacks, then
            // really sleeps 20 ms so work on other threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("ok", outcome.get());

        // If no device has iotId "iot-plug-1", plug stays null and the read below throws
        // NullPointerException.
        JsonObject plug = null;
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            if ("iot-plug-1".equals(device.getAsJsonObject().get("iotId").getAsString())) {
                plug = device.getAsJsonObject();
            }
        }
        // Only the first recorded service call is inspected, so the scene call must be the plug's
        // first.
        JsonObject invoked = plug.getAsJsonArray("serviceCalls").get(0).getAsJsonObject();
        assertEquals("SceneExecute", invoked.get("identifier").getAsString());
        assertEquals(3, invoked.getAsJsonObject("args").get("SceneNumber").getAsInt());
    }
}
