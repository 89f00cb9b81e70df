/*
 * Sends request objects through ApiHelper to a local cloud seeded from CloudStandIn.SEED_FILE and
 * checks the callbacks it gets back. Each request class declares its path, its version and its
 * parameters as public fields, and the response classes give the shape the answer is read into.
 * Both tests store whichever callback fires, success object or failure, in an AtomicReference, and
 * await polls it while idling the main looper.
 */
package com.aliyun.alink.linksdk.connectsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import cloudstandin.CloudStandIn;

/** A request object sent by ApiHelper reaches the cloud stand-in, and the answer comes back typed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiHelperTest {
    private CloudStandIn cloud;

    /**
     * pageNo 1 with pageSize 2: the seeded account reports a total of 5, while data holds only 2
     * entries.
     */
    public static class ListBindingRequest extends BaseApiRequest {
        public String API_PATH = "/uc/listBindingByAccount";
        public String API_VERSION = "1.0.8";
        public int pageNo = 1;
        public int pageSize = 2;
    }

    /**
     * iotId is the only parameter, and the test sets a value that is not in the seed.
     */
    public static class DeviceRequest extends BaseApiRequest {
        public String API_PATH = "/uc/getByAccountAndDev";
        public String API_VERSION = "1.0.2";
        public String iotId;
    }

    /**
     * total and data are read from the answer, and each element of data takes the Device shape.
     */
    public static class Page extends BaseApiResponse {
        public int total;
        public List<Device> data;
    }

    public static class Device {
        public String iotId;
        public String nickName;
    }

    @Before
    public void startCloud() throws Exception {
        cloud = CloudStandIn.start(new String(Files.readAllBytes(Paths.get(CloudStandIn.SEED_FILE)), StandardCharsets.UTF_8), 0);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void requestFieldsAreTheParamsAndTheAnswerIsTyped() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        ApiHelper.getInstance().send(new ListBindingRequest(), new ApiCallBack<Page>() {
            @Override
            public void onSuccess(Page page) {
                result.set(page);
            }

            @Override
            public void onFail(int code, String message) {
                // Failure is stored as a string, so the cast to Page fails at once instead of
                // await timing out.
                result.set(code + " " + message);
            }
        });
        Page page = (Page) await(result);
        assertEquals(5, page.total);
        assertEquals(2, page.data.size());
        assertEquals("iot-light-1", page.data.get(0).iotId);
    }

    @Test
    public void aRefusalReachesOnFailWithTheCloudsCode() throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        DeviceRequest request = new DeviceRequest();
        request.iotId = "no-such-device";
        ApiHelper.getInstance().send(request, new ApiCallBack<Device>() {
            @Override
            public void onSuccess(Device device) {
                result.set(device);
            }

            @Override
            public void onFail(int code, String message) {
                // The code is boxed to Integer, so assertEquals(6221, ...) uses Object equality
                // and matches only an Integer 6221.
                result.set(code);
            }
        });
        assertEquals(6221, await(result));
    }

    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        // At most 200 rounds of 50 ms, about 10 seconds, after which the test fails with "no
        // answer" if neither callback ran.
        for (int i = 0; i < 200 && result.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no answer", result.get());
        return result.get();
    }
}
