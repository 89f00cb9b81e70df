package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import static org.junit.Assert.assertEquals;

import com.aliyun.alink.business.devicecenter.api.add.DeviceServiceType;
import com.aliyun.alink.business.devicecenter.api.add.ProvisionStatus;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseParams;
import com.aliyun.alink.business.devicecenter.api.diagnose.DiagnoseResult;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import devicestandin.CoapDeviceStandIn;
import devicestandin.DiagnosisDeviceStandIn;

@RunWith(RobolectricTestRunner.class)
public class AlcsCoAPHelperTest {

    /** The first request makes the context, for the broadcast address of the phone's network. */
    @Test
    public void theFirstRequestMakesTheContextForTheBroadcastAddress() throws Exception {
        // the request goes to this machine, not to the network
        String previousHost = System.setProperty(AlcsCoAP.HOST_PROPERTY, "127.0.0.1");
        try {
            BlockingQueue<String> address = new LinkedBlockingQueue<>();
            AlcsCoAPHelper.getIntance().clearCoapInfo();
            AlcsCoAPHelper.getIntance().sendRequest("/sys/pk/dn/device/log/get", "{}", null, "192.168.1.20",
                    (context, status, response) -> address.add(String.valueOf(context.getAddress())));
            assertEquals("192.168.1.255", address.poll(10, TimeUnit.SECONDS));
        } finally {
            if (previousHost == null) {
                System.clearProperty(AlcsCoAP.HOST_PROPERTY);
            } else {
                System.setProperty(AlcsCoAP.HOST_PROPERTY, previousHost);
            }
        }
    }

    /**
     * A device that keeps a log answers its error code but never its log: when the diagnosis's time is up, the error
     * it answered still reaches the caller.
     */
    @Test
    public void theErrorADeviceAnsweredReachesTheCallerWhenItsLogNeverComes() throws Exception {
        CoapDeviceStandIn device = new CoapDeviceStandIn(DiagnosisDeviceStandIn.PORT);
        try {
            device.answer("/sys/device/diagnose/errcode/get", "{\"code\":200,\"data\":{\"code\":\"50402\"}}");
            Map<String, Object> services = new HashMap<>();
            services.put("service", Collections.singletonList(DeviceServiceType.OFFLINE_LOG));
            services.put("productKey", "a1Light0001");
            services.put("deviceName", "light09");
            services.put("deviceSSID", "adh_a1Light0001_light09");
            DeviceDiagnose.getInstance().setProvisionStatus(ProvisionStatus.DEVICE_SUPPORT_SERVICE.setExtraParams(services));
            BlockingQueue<DiagnoseResult> result = new LinkedBlockingQueue<>();
            DeviceDiagnose.getInstance().startDiagnose(new DiagnoseParams(), 1, result::add);

            // 5 s for the phone to switch to the device's hotspot, 1 s of diagnosis, 3 s for the log server to settle
            DiagnoseResult answered = result.poll(30, TimeUnit.SECONDS);
            assertEquals("50402", answered == null ? null : answered.code);
        } finally {
            device.close();
            DeviceDiagnose.getInstance().mDeviceDiagnoseBean = null;
            ProvisionStatus.DEVICE_SUPPORT_SERVICE.setExtraParams(null);
        }
    }
}
