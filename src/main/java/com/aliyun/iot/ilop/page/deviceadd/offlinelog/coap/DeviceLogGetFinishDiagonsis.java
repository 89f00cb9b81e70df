/*
 * Tells a device over a local CoAP request that fetching its log has finished. sendCoap clears the
 * shared AlcsCoAPHelper state, builds a device.log.get.finish request with empty params and wraps
 * it in a resource bound to the device-specific path. It then sends the request from the phone's
 * local IP and leaves the reply to callback.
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
 设备完成上传日志
 */
public class DeviceLogGetFinishDiagonsis {
    public static final String RESOURCE_TAG = "ota_get_finish";
    public static final String TAG = "DeviceDiagnose";

    public static void sendCoap(IAlcsCoAPReqHandler callback, String productKey, String deviceName) {
        try {
            AlcsCoAPHelper.getIntance().clearCoapInfo();
            HashMap<String,Object> params = new HashMap<>();
            String reqString = AlcsCoAPHelper.getIntance().createParams("device.log.get.finish", "1.0", "12345", params);
            AlcsCoAPResource resource = new AlcsCoAPResource(RESOURCE_TAG, true);
            // 指定路径 : /sys/{productKey}/{deviceName}/device/log/get/finish
            resource.setPath(String.format("/sys/%s/%s/device/log/get/finish",productKey,deviceName));
            resource.setPermission(3);
            resource.setHandler(null);
            // The target path is formatted the same way as the resource path above, so both
            // strings must be edited together or the request and resource will disagree.
            AlcsCoAPHelper.getIntance().sendRequest(String.format("/sys/%s/%s/device/log/get/finish",productKey,deviceName),reqString,resource, NetWorkUtils.getLocalIpAddress(AApplication.getInstance().getApplicationContext()),callback);

        } catch (Exception e) {
            // Any failure is only logged here; callback is never called from this method.
            ILog.e(TAG,"error"+e.getMessage());
        }
    }
}
