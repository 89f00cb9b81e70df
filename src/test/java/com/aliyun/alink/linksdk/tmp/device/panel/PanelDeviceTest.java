package com.aliyun.alink.linksdk.tmp.device.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.alink.linksdk.channel.core.persistent.PersistentNet;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelEventCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import cloudstandin.CloudStandIn;

/** A device page's read, set and event round trip, and a group control, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PanelDeviceTest {
    private CloudStandIn cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void stopCloud() {
        // The persistent connection is a singleton, so it is closed before the cloud stops and the
        // next test starts without it.
        PersistentNet.getInstance().disconnect();
        cloud.stop();
    }

    @Test
    public void readSetAndEventRoundTrip() throws Exception {
        PanelDevice device = new PanelDevice("iot-light-1");
        Result init = new Result();
        device.init(RuntimeEnvironment.getApplication(), init);
        assertTrue(init.take().success);
        assertTrue(device.isInit());

        Result read = new Result();
        device.getProperties(read);
        // data() asserts success and returns the answer's "data" object. Brightness reads 80 here
        // because that is what the seeded cloud holds.
        assertEquals(80, data(read.take()).getAsJsonObject("Brightness").get("value").getAsInt());

        final BlockingQueue<String[]> events = new ArrayBlockingQueue<>(10);
        // The event queue holds up to 10 entries. ArrayBlockingQueue.add throws
        // IllegalStateException if an eleventh arrives before any is polled.
        device.subAllEvents(new IPanelEventCallback() {
            @Override
            public void onNotify(String iotId, String topic, Object payload) {
                events.add(new String[]{iotId, topic, (String) payload});
            }
        }, null);

        Result set = new Result();
        device.setProperties("{\"items\":{\"Brightness\":30}}", set);
        assertTrue(set.take().success);
        assertEquals(30, cloud.state().getAsJsonArray("devices").get(0).getAsJsonObject()
                .getAsJsonObject("properties").get("Brightness").getAsInt());

        String[] event = events.poll(10, TimeUnit.SECONDS);
        // Events on other topics are skipped. Each poll waits up to 10 seconds, and a null ends
        // the loop so the assertion below fails.
        while (event != null && !event[1].equals("/app/down/thing/properties")) {
            event = events.poll(10, TimeUnit.SECONDS);
        }
        assertNotNull("the property push reached the page", event);
        assertEquals("iot-light-1", event[0]);
        assertEquals(30, JsonParser.parseString(event[2]).getAsJsonObject().getAsJsonObject("items")
                .getAsJsonObject("Brightness").get("value").getAsInt());

        Result cached = new Result();
        // The cached read happens after the push, so it must already show 30 rather than the
        // seeded 80.
        device.getPropertiesByCache(cached, null);
        assertEquals(30, data(cached.take()).getAsJsonObject("Brightness").get("value").getAsInt());
        device.uninit();
    }

    @Test
    public void aWholeNumberIsSetAsAWholeNumber() throws Exception {
        Result set = new Result();
        // No init is done here, so the set goes out on a fresh PanelDevice.
        new PanelDevice("iot-light-1").setProperties("{\"items\":{\"Brightness\":30}}", set);
        assertTrue(set.take().success);
        // JsonElement.toString gives "30" for an integer and "30.0" for a double, so this fails if
        // the value was sent as a decimal.
        assertEquals("30", cloud.state().getAsJsonArray("devices").get(0).getAsJsonObject()
                .getAsJsonObject("properties").get("Brightness").toString());
    }

    @Test
    public void setOnAnOfflineDeviceFailsWithTheCloudsError() throws Exception {
        PanelDevice device = new PanelDevice("iot-thermo-1");
        Result set = new Result();
        device.setProperties("{\"items\":{\"CurrentTemperature\":20}}", set);
        Outcome outcome = set.take();
        // The callback still reports success. The refusal shows only as code 9201 inside the data
        // string.
        assertTrue(outcome.success);
        assertEquals(9201, JsonParser.parseString((String) outcome.data).getAsJsonObject().get("code").getAsInt());
    }

    @Test
    public void groupSetReachesEveryDeviceOfTheGroup() throws Exception {
        PanelGroup group = new PanelGroup("group-1");
        Result set = new Result();
        group.setGroupProperties("{\"controlGroupId\":\"group-1\",\"items\":{\"LightSwitch\":0}}", set, null);
        Outcome outcome = set.take();
        assertTrue(String.valueOf(outcome.data), outcome.success);
        assertEquals(0, cloud.state().getAsJsonArray("devices").get(0).getAsJsonObject()
                .getAsJsonObject("properties").get("LightSwitch").getAsInt());
        // The group answer's data array lists the devices it reached. The first entry must be
        // iot-light-1.
        assertEquals("iot-light-1", JsonParser.parseString((String) outcome.data).getAsJsonObject()
                .getAsJsonArray("data").get(0).getAsJsonObject().get("iotId").getAsString());
    }

    private static JsonObject data(Outcome outcome) {
        assertTrue(String.valueOf(outcome.data), outcome.success);
        return JsonParser.parseString((String) outcome.data).getAsJsonObject().getAsJsonObject("data");
    }

    static class Outcome {
        final boolean success;
        final Object data;

        Outcome(boolean success, Object data) {
            this.success = success;
            this.data = data;
        }
    }

    static class Result implements IPanelCallback {
        /**
         * The capacity is 1, so a second onComplete before take throws IllegalStateException and
         * surfaces a duplicate answer.
         */
        private final BlockingQueue<Outcome> outcomes = new ArrayBlockingQueue<>(1);

        @Override
        public void onComplete(boolean isSuccess, Object data) {
            outcomes.add(new Outcome(isSuccess, data));
        }

        Outcome take() throws InterruptedException {
            // poll returns null after 10 seconds, and the assertion turns that into a "no answer"
            // failure.
            Outcome outcome = outcomes.poll(10, TimeUnit.SECONDS);
            assertNotNull("no answer", outcome);
            return outcome;
        }
    }
}
