/*
 * Sends one CoAP request, through the shared AlcsCoAPHelper, to the diagnose resource and turns
 * the device's answer into a DiagnoseResult. startDiagnose clears the helper, builds the payload
 * from the params and the phone's own IP, and sends it. The answer goes through parse to the
 * callback unless stopDiagnose ran first. A send that throws reports a failure result at once, on
 * the caller's thread.
 */
package com.aliyun.alink.business.devicecenter.api.diagnose;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.business.devicecenter.log.ALog;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPContext;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPResponse;
import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.iot.ilop.page.deviceadd.offlinelog.AlcsCoAPHelper;
import com.aliyun.iot.link.ota.offline.utils.NetWorkUtils;

import java.util.HashMap;

/**
 * Asks a device that failed provisioning for its error code, over CoAP on the local network (the
 * device's diagnosis hotspot): the answer's data holds the code, state, version, message and
 * signature. No answer (or one that can't be read) gives a result with code "-1".
 */
public class ProvisionDiagnose {
    private static final String TAG = "ProvisionDiagnose";
    public static final String RESOURCE_PATH = "/sys/device/diagnose/errcode/get";

    private final Context mContext;
    /**
     * Set by stopDiagnose and read on the response callback's thread, hence volatile; each start
     * clears it again.
     */
    private volatile boolean mStopped;

    public ProvisionDiagnose(Context context) {
        // Keeps only the application context, which is used only to read the phone's IP; a null
        // context sends the request with a null own IP.
        mContext = context == null ? null : context.getApplicationContext();
    }

    public void startDiagnose(DiagnoseParams params, final DiagnoseCallback callback) {
        mStopped = false;
        HashMap<String, Object> body = new HashMap<>();
        // With null params the request goes out with an empty body.
        if (params != null) {
            body.put("productKey", params.productKey);
            body.put("deviceName", params.deviceName);
            body.put("deviceSSID", params.deviceSSID);
        }
        try {
            AlcsCoAPHelper helper = AlcsCoAPHelper.getIntance();
            helper.clearCoapInfo();
            String payload = helper.createParams("device.diagnose.errcode.get", "1.0", "1", body);
            String ownIp = mContext == null ? null : NetWorkUtils.getLocalIpAddress(mContext);
            helper.sendRequest(RESOURCE_PATH, payload, null, ownIp, new IAlcsCoAPReqHandler() {
                @Override
                public void onReqComplete(AlcsCoAPContext context, int status, AlcsCoAPResponse response) {
                    // Once stopDiagnose has run, an answer that still arrives is dropped without
                    // calling back.
                    if (!mStopped && callback != null) {
                        callback.onResult(parse(response));
                    }
                }
            });
        } catch (Exception e) {
            ALog.w(TAG, "startDiagnose failed: " + e);
            if (callback != null) {
                // In this case the callback runs synchronously, before startDiagnose returns, with
                // the exception text in errMsg.
                callback.onResult(failure(String.valueOf(e)));
            }
        }
    }

    public void stopDiagnose() {
        mStopped = true;
        AlcsCoAPHelper.getIntance().clearCoapInfo();
    }

    static DiagnoseResult parse(AlcsCoAPResponse response) {
        String text = response == null ? null : response.getPayloadString();
        try {
            JSONObject answer = text == null ? null : JSON.parseObject(text);
            JSONObject data = answer == null ? null : answer.getJSONObject("data");
            // A null response, an empty payload or an answer without a data object all become the
            // "no answer" failure.
            if (data == null) {
                return failure("no answer");
            }
            // Copies the fields of data into a DiagnoseResult by name, so any field the device
            // leaves out stays null.
            return JSON.parseObject(data.toJSONString(), DiagnoseResult.class);
        } catch (Exception e) {
            // Text that is not JSON, or data that doesn't fit DiagnoseResult, ends here with the
            // raw text kept in errMsg.
            return failure("bad answer: " + text);
        }
    }

    private static DiagnoseResult failure(String message) {
        DiagnoseResult result = new DiagnoseResult();
        result.code = "-1";
        result.errMsg = message;
        return result;
    }
}
