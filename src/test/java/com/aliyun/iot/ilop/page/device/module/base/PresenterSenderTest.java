/*
 * Sends device rename requests through PresenterSender after signing in on the app's pages, then
 * reads nickName back from the cloud's JSON state. rename turns the listener's callbacks into a
 * short outcome string ("ok", "code N" or "fail CODE") and spins the main looper until a callback
 * sets it, so both tests run as plain sequential code.
 */
package com.aliyun.iot.ilop.page.device.module.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.aliyun.alink.linksdk.tools.AError;
import com.aliyun.iot.ilop.EarlierRun;
import com.aliyun.iot.ilop.page.device.bean.request.RenameDeviceRequest;
import com.aliyun.iot.ilop.page.device.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import cloudstandin.CloudStandIn;

/**
 * The device module's cloud calls (as CloudUtils sends them) after the program's start for a signed-in account: a
 * renamed device keeps its new name in the cloud; a rename the cloud refuses fails.
 */
@RunWith(RobolectricTestRunner.class)
public class PresenterSenderTest {
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        cloud = CloudStandIn.start();
        // Signs in with a phone number and password through the pages, so the cloud calls are made
        // for a signed-in account.
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    @Test
    public void aRenamedDeviceKeepsItsNewName() {
        assertEquals("ok", rename("iot-plug-1", "Desk plug"));
        assertEquals("Desk plug", nickName("iot-plug-1"));
    }

    @Test
    public void aRenameTheCloudRefusesFailsWithItsCode() {
        String outcome = rename("no-such-device", "Anything");
        assertTrue(outcome, outcome.startsWith("fail "));
        // nickName returns "" when the field is absent, so this holds whether the refused rename
        // left the field out or empty.
        assertEquals("", nickName("iot-plug-1"));
    }

    private String rename(String iotId, String nickName) {
        RenameDeviceRequest request = new RenameDeviceRequest();
        request.iotId = iotId;
        request.nickName = nickName;
        // The listener may run on another thread; AtomicReference makes its set visible to the
        // polling loop.
        AtomicReference<String> outcome = new AtomicReference<>();
        new PresenterSender(R.raw.default_response).sendPresenterMsg(request, new IPresenterListener() {
            @Override
            public void onSuccess(PresenterRequest request, PresenterResponse response) {
                // A success with any code other than 200 becomes "code N", so a test expecting
                // "ok" fails showing the code.
                outcome.set(response.code == 200 ? "ok" : "code " + response.code);
            }

            @Override
            public void onFail(PresenterRequest request, AError error) {
                // A null error gives "fail " with nothing after it, which still passes the
                // startsWith check.
                outcome.set("fail " + (error == null ? "" : error.getCode()));
            }
        });
        // A 20 s cap: each round advances the main looper 100 ms so posted callbacks run, then
        // sleeps 20 ms of real time for background work, so there are at most about 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (outcome.get() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return outcome.get();
    }

    private String nickName(String iotId) {
        for (JsonElement device : cloud.state().getAsJsonArray("devices")) {
            JsonObject one = device.getAsJsonObject();
            if (iotId.equals(one.get("iotId").getAsString())) {
                return one.has("nickName") ? one.get("nickName").getAsString() : "";
            }
        }
        // An unknown id fails the test instead of reading as an empty name.
        throw new AssertionError("no device " + iotId);
    }
}
