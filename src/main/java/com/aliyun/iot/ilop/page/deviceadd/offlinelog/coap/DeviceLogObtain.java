/*
 * Asks a device over local CoAP to upload its diagnosis log to an HTTP server. sendCoap clears the
 * shared AlcsCoAPHelper state and builds a device.log.get request. The request carries the server
 * URL, a generated log file name, the token and the log mode. It is sent to the device-specific
 * path from the phone's local IP, and the reply goes to callback.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog.coap;

import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.alink.linksdk.alcs.coap.resources.AlcsCoAPResource;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.AlcsCoAPHelper;
import com.aliyun.iot.link.ota.offline.utils.NetWorkUtils;

import java.util.HashMap;
import java.util.Map;

/*
  设备上报日志通知设备
 */
public class DeviceLogObtain {
    public static final String TAG = "DeviceDiagnose";
    public static final String HTTPSERVERURL = "httpServerURL";
    public static final String LOGNAME = "logName";
    public static final String TOKEN = "token";
    public static final String LOGMODE= "logMode";
    public static final String FILE_INTERMEDIARY="diagnosis";
    public static final  String FILE_SUFFIX=".txt";

    public static void sendCoap(String url,String productKey,String deviceName,String token ,int logMode,IAlcsCoAPReqHandler callback) {
        try {
            AlcsCoAPHelper.getIntance().clearCoapInfo();
            Map<String, Object> params = new HashMap<>();
            params.put(HTTPSERVERURL, url);
            // The name joins the product key, the device name, "diagnosis" and the current epoch
            // millis, so pk, dn and 1000 give pk_dn_diagnosis_1000.txt and each call yields a
            // fresh name.
            params.put(LOGNAME, productKey+"_"+deviceName+"_"+FILE_INTERMEDIARY+"_"+System.currentTimeMillis()+FILE_SUFFIX);
            params.put(TOKEN, token);
            // logMode is autoboxed to an Integer when stored in the map.
            params.put(LOGMODE,logMode);

            String value = AlcsCoAPHelper.getIntance().createParams("device.log.get", "1.0", "123", params);
            ILog.e(TAG,"request url:"+String.format("/sys/%s/%s/device/log/get",productKey,deviceName));

            // This resource tag is the same "ota_finish" value that FinishDeviceDiagonsis uses as
            // its RESOURCE_TAG.
            AlcsCoAPResource resource = new AlcsCoAPResource("ota_finish", true);
            resource.setPath(String.format("/sys/%s/%s/device/log/get",productKey,deviceName));
            resource.setPermission(3);
            resource.setHandler(null);
            AlcsCoAPHelper.getIntance().sendRequest(String.format("/sys/%s/%s/device/log/get",productKey,deviceName), value, resource, NetWorkUtils.getLocalIpAddress(AApplication.getInstance().getApplicationContext()),callback);
        } catch (Exception e) {
           // Failures are only logged; callback is not invoked from here.
           ILog.e(TAG,"error"+e.getMessage());

        }
    }
}
