/*
 * Wraps another BoneCallback, forwarding each outcome unchanged and writing a log line that
 * carries a random per-instance callbackId. This lets the call, its arguments and its result be
 * matched across the log. The constructor logs the call, logArgs can be called to log the
 * arguments, and each outcome is logged after it is forwarded.
 */
package com.aliyun.iot.aep.sdk.rn.external.jsbridge;

import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.bridge.core.service.BoneCallback;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoggingBoneCallback implements BoneCallback {

    public BoneCallback delegate;
    public String tag;
    public String callbackId;

    public LoggingBoneCallback(BoneCallback delegate,String tag) {
        this.delegate = delegate;
        this.tag = tag;
        // A fresh UUID per wrapper is what ties the separate log lines of one call together.
        this.callbackId = UUID.randomUUID().toString();
        ALog.d("BoneKit", tag + "  call " + "、 callbackId = " + callbackId);
    }

    public void logArgs(JSONArray args) {
        // args is dereferenced directly, so it must not be null.
        ALog.d("BoneKit", tag + "  args " + "、 callbackId = " + callbackId + " 、 parameter = " + args.toString());
    }


    @Override
    public void success() {
        // The delegate runs before the log line, so if the delegate throws, the callback line is
        // not written.
        delegate.success();
        ALog.d("BoneKit", tag + "  callback " + "、 callbackId = " + callbackId);
    }

    @Override
    public void success(JSONObject result) {
        delegate.success(result);
        // A null result is logged as "{}" but is still passed to the delegate as null.
        ALog.d("BoneKit", tag + "  callback " + "、 callbackId = " + callbackId + " 、parameter = " + (result == null ? "{}" : result.toString()));
    }

    @Override
    public void failed(String code, String message, String localizedMsg) {
        delegate.failed(code, message, localizedMsg);
        // Failures are logged at error level with only the message, not the code or the localized
        // text.
        ALog.e("BoneKit", tag + "  callback " + "、 callbackId = " + callbackId + "、error = " + message);
    }

    @Override
    public void failed(String code, String message, String localizedMsg, JSONObject extra) {
        delegate.failed(code, message, localizedMsg,extra);
        ALog.e("BoneKit", tag + "  callback " + "、 callbackId = " + callbackId + "、error = " + message);
    }

}
