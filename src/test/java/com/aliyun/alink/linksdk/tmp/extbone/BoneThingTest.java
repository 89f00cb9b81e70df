package com.aliyun.alink.linksdk.tmp.extbone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.aep.sdk.bridge.core.context.JSContext;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.lang.reflect.Proxy;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cloudstandin.CloudStandIn;

/**
 * A device page's bridge calls (the BoneThing plugin), signed in from the program's start: read the properties,
 * subscribe, set a property, and the property push reaches the page as BoneThingPropertiesChange; an offline
 * device's refusal reaches the page with the cloud's code.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BoneThingTest {
    private CloudStandIn cloud;

    @Before
    public void startProgram() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stopCloud() {
        // The persistent connection is a singleton, so it is closed before the cloud stops and a
        // later test does not inherit it.
        PersistentNet.getInstance().disconnect();
        cloud.stop();
    }

    @Test
    public void pageReadsSubscribesSetsAndHearsThePush() throws Exception {
        BoneThing thing = new BoneThing();
        final BlockingQueue<Object[]> emitted = new ArrayBlockingQueue<>(20);
        // The proxy queues the arguments of every emitter call, answers getId with "page-1" and
        // returns null for every other method.
        JSContext page = (JSContext) Proxy.newProxyInstance(JSContext.class.getClassLoader(), new Class[]{JSContext.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("emitter")) {
                        emitted.add(args);
                    }
                    return method.getName().equals("getId") ? "page-1" : null;
                });

        Answers read = new Answers();
        thing.getProps(new JSONObject("{\"iotId\":\"iot-light-1\"}"), read);
        JSONObject props = read.take();
        assertEquals(80, props.getJSONObject("data").getJSONObject("Brightness").getInt("value"));

        Answers subscribed = new Answers();
        thing.subscribeAll(page, new JSONObject("{\"iotId\":\"iot-light-1\"}"), subscribed);
        assertEquals("200", subscribed.take().getString("code"));

        Answers set = new Answers();
        thing.setProps(new JSONObject("{\"iotId\":\"iot-light-1\",\"items\":{\"Brightness\":30}}"), set);
        assertEquals(200, set.take().getInt("code"));

        Object[] push = emitted.poll(10, TimeUnit.SECONDS);
        // push[0] is the emitted event's name and push[1] its JSONObject. Emissions with other
        // names are skipped.
        while (push != null && !BoneThing.API_Properties.equals(push[0])) {
            push = emitted.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull("the property push reached the page", push);
        assertEquals(30, ((JSONObject) push[1]).getJSONObject("items").getJSONObject("Brightness").getInt("value"));
    }

    @Test
    public void anOfflineDeviceRefusesASetAndAServiceCallWithTheCloudsCodeAndMessage() throws Exception {
        // Status 3 is set on the second seeded device before any call, so both calls below see it
        // in that state.
        cloud.state().getAsJsonArray("devices").get(1).getAsJsonObject().addProperty("status", 3);
        PageBridge page = new PageBridge();

        JSONObject set = page.call("BoneThingSDK@BoneThing", "setProps", "{\"iotId\":\"iot-plug-1\",\"items\":{\"PowerSwitch\":1}}");
        assertEquals("9201", set.getString("code"));
        assertEquals("device is offline", set.getString("message"));
        JSONObject called = page.call("BoneThingSDK@BoneThing", "callService", "{\"iotId\":\"iot-plug-1\",\"identifier\":\"Toggle\",\"args\":{}}");
        assertEquals("9405", called.getString("code"));
        // PowerSwitch is still 0 in the cloud, so the refused set changed nothing.
        assertEquals(0, cloud.state().getAsJsonArray("devices").get(1).getAsJsonObject().getAsJsonObject("properties").get("PowerSwitch").getAsInt());
    }

    @Test
    public void aSetWithoutParamsIsRefused() throws Exception {
        Answers set = new Answers();
        new BoneThing().setProps(null, set);
        // A failure is recorded as {"failed": code}, so the refusal's code is read from that key.
        assertEquals(BoneThing.CODE_PARAMS, set.take().getString("failed"));
    }

    /** The bridge's answers: a success's result, or a failure as {"failed": code}. */
    static class Answers implements BoneCallback {
        /**
         * The queue holds up to five answers. add throws IllegalStateException if a sixth arrives
         * untaken.
         */
        private final BlockingQueue<JSONObject> answers = new ArrayBlockingQueue<>(5);

        @Override
        public void success() {
            answers.add(new JSONObject());
        }

        @Override
        public void success(JSONObject result) {
            answers.add(result);
        }

        @Override
        public void failed(String code, String message, String localizedMsg) {
            // Delegates with a null extra, so both failure overloads record the same {"failed",
            // "message"} shape.
            failed(code, message, localizedMsg, null);
        }

        @Override
        public void failed(String code, String message, String localizedMsg, JSONObject extra) {
            try {
                // put declares the checked JSONException. It is rethrown unchecked because the
                // override cannot declare it.
                answers.add(new JSONObject().put("failed", code).put("message", message));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        JSONObject take() throws InterruptedException {
            JSONObject answer = answers.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            return answer;
        }
    }
}
