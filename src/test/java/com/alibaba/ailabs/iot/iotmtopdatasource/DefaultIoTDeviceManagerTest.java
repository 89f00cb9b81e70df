/*
 * Starts the cloud and signs in, then makes four calls on the data source taken from the device
 * manager's getIoTDeviceManager, awaiting each through Answer.take. Each call is checked twice: by
 * the model it returns and by what it changed in the cloud's state() JSON, which the test also
 * seeds beforehand.
 */
package com.alibaba.ailabs.iot.iotmtopdatasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.ailabs.iot.bluetoothlesdk.GenieBLEDeviceManager;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotDeviceControlRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportDevicesStatusRespData;
import com.alibaba.ailabs.iot.iotmtopdatasource.implemention.data.IotReportOtaProgressRespData;
import com.aliyun.iot.ilop.EarlierRun;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.atomic.AtomicReference;

import cloudstandin.CloudStandIn;
import datasource.NetworkCallback;

/**
 * The voice-assistant devices' data source the Bluetooth SDK hands out, signed in from the program's start: a device
 * named in its authInfo reports itself online and its update's progress, is controlled, and is known by its auth code.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DefaultIoTDeviceManagerTest {
    private CloudStandIn cloud;

    @Before
    public void startProgram() throws Exception {
        cloud = CloudStandIn.start();
        EarlierRun.signInOnThePages(RuntimeEnvironment.getApplication(), "13800000000", "demo1234");
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void aDeviceNamedInItsAuthInfoReportsIsControlledAndKnown() throws Exception {
        // The second device in the seed; its status is set to 3, so the later check that it reads
        // 1 shows the online report changed it.
        JsonObject plug = cloud.state().getAsJsonArray("devices").get(1).getAsJsonObject();
        plug.addProperty("status", 3);
        // A newer firmware for this product key makes the online report answer with otaFlag set
        // and with its otaInfo.
        cloud.state().getAsJsonObject("newFirmware").add("a1Plug00001", JsonParser.parseString("{\"version\":\"2.2.0\",\"desc\":\"Timer\"}"));
        IoTDeviceManager source = GenieBLEDeviceManager.getInstance().getIoTDeviceManager();
        String authInfo = "{\"productKey\":\"a1Plug00001\",\"deviceName\":\"plug01\"}";

        Answer<IotReportDevicesStatusRespData.OnlineRespModel> online = new Answer<>();
        source.reportOnlineStatus(authInfo, "online", online);
        assertTrue(online.take().isOtaFlag());
        // take() above already waited, so value is read directly here.
        assertEquals("2.2.0", online.value.get().getOtaInfo().getVersion());
        assertEquals(1, plug.get("status").getAsInt());

        Answer<IotDeviceControlRespData> control = new Answer<>();
        // The response's extensions hold the inner params object as a string, and the cloud
        // applies it to the device's properties.
        source.deviceControl("iot-plug-1", "a1Plug00001", "plug01", "{\"params\":{\"PowerSwitch\":1}}", control);
        assertEquals("{\"PowerSwitch\":1}", control.take().getExtensions().getParameters());
        assertEquals(1, plug.getAsJsonObject("properties").get("PowerSwitch").getAsInt());

        Answer<String> info = new Answer<>();
        source.getInfoByAuthInfo("a1Plug00001", "plug01", "auth-77", "iot-plug-1", info);
        assertEquals("plug01", JsonParser.parseString(info.take()).getAsJsonObject().get("deviceName").getAsString());

        Answer<IotReportOtaProgressRespData> progress = new Answer<>();
        // The progress report names the device only through authInfo, yet the cloud records step
        // 40 under iot-plug-1.
        source.reportOtaProgressNew(authInfo, "40", progress);
        assertTrue(progress.take().getModel());
        assertEquals(40, cloud.state().getAsJsonObject("otaProgress").getAsJsonObject("iot-plug-1").get("step").getAsInt());
    }

    /** A data source call's answer; a failure fails the test with the cloud's code and message. */
    static class Answer<T> implements NetworkCallback<T> {
        /**
         * AtomicReferences, because the answer may be set on a different thread from the one
         * waiting in take().
         */
        final AtomicReference<T> value = new AtomicReference<>();
        final AtomicReference<String> failure = new AtomicReference<>();

        @Override
        public void onSuccess(T result) {
            value.set(result);
        }

        @Override
        public void onFailure(String errorCode, String errorMessage) {
            failure.set(errorCode + " " + errorMessage);
        }

        T take() throws InterruptedException {
            // Ends on the first of success or failure; failure is checked first, so a cloud error
            // shows its code and message instead of "no answer".
            EarlierRun.await(() -> value.get() != null || failure.get() != null);
            assertEquals(null, failure.get());
            assertNotNull("no answer", value.get());
            return value.get();
        }
    }
}
