/*
 * Builds small org.json reply objects for the device side. Each static builder creates a fresh
 * JSONObject, puts one or two fixed keys and logs the serialized text at debug level. If building
 * throws, it logs the exception and returns null, so callers must handle a null result. The two
 * getLocalConnectStateResp overloads write the same "localConnectionState" key, one from the
 * enum's getValue() and one from a raw int.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import com.aliyun.alink.linksdk.tmp.utils.TmpEnum;
import com.aliyun.alink.linksdk.tools.ALog;

import org.json.JSONObject;

/**
 * 输出数据，json串生成统一
 *
 */
public class RespUtils {
    public static final String TAG = "RespUtils";

    /**
     * 设备端返回数据
     * @param connectState 本地通信连接状态
     * @return
     */
    public static JSONObject getLocalConnectStateResp(TmpEnum.DeviceState connectState) {
        JSONObject rsp = null;
        try {
            rsp = new JSONObject();
            // A null connectState throws NullPointerException inside the try, so the method logs
            // it and returns null instead of propagating.
            rsp.put("localConnectionState", connectState.getValue());
            ALog.d(TAG, "getLocalConnectStateResp rsp bone json = " + rsp.toString());
        } catch (Exception e) {
            ALog.d(TAG, "getLocalConnectStateResp, e = " + e.toString());
            return null;
        }
        return rsp;
    }

    /**
     * 设备端返回数据
     * @param code 错误码
     * @param msg 错误信息
     * @return
     */
    public static JSONObject getResp(int code, String msg) {
        JSONObject rsp = null;
        try {
            rsp = new JSONObject();
            rsp.put("code", code);
            // In org.json, putting a null value removes the key, so a null msg yields an object
            // holding only "code", for example {"code":300}.
            rsp.put("message", msg);
            ALog.d(TAG, "getResp rsp bone json = " + rsp.toString());
        } catch (Exception e) {
            ALog.d(TAG, "getResp, e = " + e.toString());
            return null;
        }
        return rsp;
    }

    /**
     * 设备端返回数据
     * @param result 成功结果
     * @return
     */
    public static JSONObject getResultResp(String result) {
        JSONObject rsp = null;
        try {
            rsp = new JSONObject();
            rsp.put("result", result);
            ALog.d(TAG, "getResultResp rsp bone json = " + rsp.toString());
        } catch (Exception e) {
            ALog.d(TAG, "getResultResp, e = " + e.toString());
            return null;
        }
        return rsp;
    }

    /**
     * 设备端返回数据
     * @param connectState 本地通信连接状态
     * @return
     */
    public static JSONObject getLocalConnectStateResp(int connectState) {
        JSONObject rsp = null;
        try {
            rsp = new JSONObject();
            // The int is stored as given, with no check that it matches a TmpEnum.DeviceState
            // value, so callers may pass any number.
            rsp.put("localConnectionState", connectState);
            ALog.d(TAG, "getLocalConnectStateResp rsp bone json = " + rsp.toString());
        } catch (Exception e) {
            ALog.d(TAG, "getLocalConnectStateResp, e = " + e.toString());
            return null;
        }
        return rsp;
    }
}
