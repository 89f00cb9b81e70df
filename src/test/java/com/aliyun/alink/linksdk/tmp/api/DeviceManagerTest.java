package com.aliyun.alink.linksdk.tmp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.tmp.extbone.PageBridge;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;
import com.aliyun.iot.ilop.EarlierRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cloudstandin.CloudStandIn;
import devicestandin.CoapDeviceStandIn;

/**
 * Local discovery from the program's start: the CoAP broadcast reaches a device on loopback, and what it answers is
 * kept as found; a device page connects a device found locally.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DeviceManagerTest {
    private CoapDeviceStandIn device;
    /**
     * Holds what setProperty returned, which is the value before this test, or null if there was
     * none.
     */
    private String previousHost;
    private CloudStandIn cloud;

    @Before
    public void startDevice() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
        // getProperty with a default keeps a host that was already set. Only an unset property
        // becomes 127.0.0.1.
        previousHost = System.setProperty(AlcsCoAP.HOST_PROPERTY, System.getProperty(AlcsCoAP.HOST_PROPERTY, "127.0.0.1"));
        device = new CoapDeviceStandIn(DeviceManager.COAP_PORT);
        DeviceManager.getInstance().clearBasicDataList();
    }

    @After
    public void stopDevice() {
        cloud.stop();
        device.close();
        // System.setProperty throws NullPointerException for a null value, so a property that was
        // absent before is cleared instead.
        if (previousHost == null) {
            System.clearProperty(AlcsCoAP.HOST_PROPERTY);
        } else {
            System.setProperty(AlcsCoAP.HOST_PROPERTY, previousHost);
        }
    }

    @Test
    public void aDeviceThatAnswersIsReportedAndKept() throws Exception {
        device.answer(DeviceManager.DISCOVERY_URI,
                "{\"code\":200,\"data\":{\"productKey\":\"a1Light0001\",\"deviceName\":\"light01\",\"iotId\":\"iot-light-1\"}}");
        List<OutputParams> found = discover(2000);
        // Two entries are expected: the one device found, then the null that ends the round.
        assertEquals(2, found.size());
        DevFoundOutputParams light = (DevFoundOutputParams) found.get(0);
        assertEquals("a1Light0001", light.getProductKey());
        assertEquals("light01", light.getDeviceName());
        assertNull("the round ends with null", found.get(1));
        // Each recorded request is an array whose first element is the URI that was asked for.
        assertEquals(DeviceManager.DISCOVERY_URI, device.requests.get(0)[0]);
        assertTrue(DeviceManager.getInstance().getLocalAuthedDeviceDataList().toString().contains("iot-light-1"));
    }

    @Test
    public void aRoundWithoutAnswersOnlyEnds() throws Exception {
        // No answer is registered and the timeout is 300 ms, so the round delivers only its
        // closing null and keeps nothing.
        List<OutputParams> found = discover(300);
        assertEquals(1, found.size());
        assertNull(found.get(0));
        assertEquals(0, DeviceManager.getInstance().getLocalAuthedDeviceDataList().length());
    }

    @Test
    public void aDevicePageConnectsADeviceFoundOnTheNetworkAndNotOneThatIsNot() throws Exception {
        device.answer(DeviceManager.DISCOVERY_URI,
                "{\"code\":200,\"data\":{\"productKey\":\"a1Plug00001\",\"deviceName\":\"plug01\",\"iotId\":\"iot-plug-1\"}}");
        PageBridge page = new PageBridge();
        // send's answer comes as a page event, not a callback, so the test waits until a script
        // with discoverDevicesResult has been evaluated.
        page.send("BoneThingSDK@BoneThingDiscovery", "startDiscoveryWithFilter", "{\"timeout\":500}");
        EarlierRun.await(() -> page.lastScript().contains("discoverDevicesResult"));

        String light = "{\"iotId\":\"iot-light-1\"}", plug = "{\"iotId\":\"iot-plug-1\"}";
        // The light never answered discovery, so its connect fails and its state reads 2. The plug
        // answered, so it connects and reads 1.
        assertEquals("failure", page.call("BoneThingSDK@BoneThing", "startLocalConnect", light).getString("result"));
        assertEquals(2, page.call("BoneThingSDK@BoneThing", "getLocalConnectionState", light).getInt("localConnectionState"));
        assertEquals("success", page.call("BoneThingSDK@BoneThing", "startLocalConnect", plug).getString("result"));
        assertEquals(1, page.call("BoneThingSDK@BoneThing", "getLocalConnectionState", plug).getInt("localConnectionState"));
        assertEquals(DeviceManager.DISCOVERY_URI, device.requests.get(device.requests.size() - 1)[0]);
    }

    @Test
    public void aDeviceFoundIsConnectedAtTheAddressItAnsweredFrom() throws Exception {
        device.answer(DeviceManager.DISCOVERY_URI,
                "{\"code\":200,\"data\":{\"productKey\":\"a1Plug00001\",\"deviceName\":\"plug01\",\"iotId\":\"iot-plug-1\"}}");
        PageBridge page = new PageBridge();
        page.send("BoneThingSDK@BoneThingDiscovery", "startDiscoveryWithFilter", "{\"timeout\":500}");
        EarlierRun.await(() -> page.lastScript().contains("discoverDevicesResult"));

        // Only requests sent after this point go to their real addresses. The discovery above
        // still used the loopback override.
        System.clearProperty(AlcsCoAP.HOST_PROPERTY); // from here a request goes where it is addressed, as on a phone
        String plug = "{\"iotId\":\"iot-plug-1\"}";
        assertEquals("success", page.call("BoneThingSDK@BoneThing", "startLocalConnect", plug).getString("result"));
        assertEquals(1, page.call("BoneThingSDK@BoneThing", "getLocalConnectionState", plug).getInt("localConnectionState"));
        assertEquals(2, device.requests.size());
    }

    private static List<OutputParams> discover(long timeoutMillis) throws InterruptedException {
        final List<OutputParams> found = new ArrayList<>();
        final CountDownLatch ended = new CountDownLatch(1);
        DeviceManager.getInstance().discoverDevices("round", false, timeoutMillis, new IDevListener() {
            @Override
            public void onSuccess(Object tag, OutputParams outputParams) {
                found.add(outputParams);
                // A null output marks the end of the round. Everything before it in the list is a
                // found device.
                if (outputParams == null) {
                    ended.countDown();
                }
            }

            @Override
            public void onFail(Object tag, ErrorInfo errorInfo) {
                // A failure also releases the wait, so the list then holds whatever had arrived
                // before it.
                ended.countDown();
            }
        });
        assertTrue("the round ended", ended.await(10, TimeUnit.SECONDS));
        return found;
    }
}
