/*
 * Tells the device over local CoAP that diagnosis is finished. sendCoap clears the shared
 * AlcsCoAPHelper state and builds a device.diagonsis.finish request with empty params. It sends
 * the request to a fixed path that carries no product key or device name, passing the reply to
 * callback.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog.coap;

import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.alink.linksdk.alcs.coap.resources.AlcsCoAPResource;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.AlcsCoAPHelper;
import com.aliyun.iot.link.ota.offline.utils.NetWorkUtils;

import java.util.HashMap;

/*
完成设备诊断
 */
public class FinishDeviceDiagonsis {
    public static final String TAG = "DeviceDiagnose";
    public static final String RESOURCE_TAG = "ota_finish";

    public static void sendCoap(IAlcsCoAPReqHandler callback) {
        try {
            AlcsCoAPHelper.getIntance().clearCoapInfo();
            HashMap<String,Object> params = new HashMap<>();
            String reqString = AlcsCoAPHelper.getIntance().createParams("device.diagonsis.finish", "1.0", "1234", params);
            AlcsCoAPResource resource = new AlcsCoAPResource(RESOURCE_TAG, true);
            // The same literal path is repeated in sendRequest below, so both must change
            // together.
            resource.setPath("/sys/device/diagonsis/finish");
            resource.setPermission(3);
            resource.setHandler(null);
            AlcsCoAPHelper.getIntance().sendRequest("/sys/device/diagonsis/finish",reqString,resource,NetWorkUtils.getLocalIpAddress(AApplication.getInstance().getApplicationContext()),callback);

        } catch (Exception e) {
            // Errors are only logged and callback is not invoked here.
            ILog.e(TAG,"error"+e.getMessage());
        }
    }
}
