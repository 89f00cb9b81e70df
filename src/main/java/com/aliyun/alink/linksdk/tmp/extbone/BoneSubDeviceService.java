/*
 * Passes sub-device operations from the page to static DevService methods: notices that a
 * sub-device was bound, and authentication login. The binding notice sends nothing back to the
 * page. The login result arrives in OnlyOnceBoneCallback, which turns the result map into
 * {"isSuccess", "productKey", "deviceName"} and delivers it at most once.
 */
package com.aliyun.alink.linksdk.tmp.extbone;

import com.aliyun.alink.linksdk.tmp.service.DevService;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.alink.sdk.jsbridge.BoneCallback;
import com.aliyun.alink.sdk.jsbridge.methodexport.BaseBonePlugin;
import com.aliyun.alink.sdk.jsbridge.methodexport.MethodExported;

import java.util.Map;

import org.json.JSONObject;

public class BoneSubDeviceService extends BaseBonePlugin {
    public static final String TAG = "BoneSubDeviceService";

    /**
     * Builds {"isSuccess", "productKey", "deviceName"}. A null value leaves its key
     * out, because JSONObject.put with null removes the key. Returns null only if put throws.
     */
    public JSONObject getRspObject(boolean isSuccess,String productKey,String deviceName){
        try {
            JSONObject rspObject = new JSONObject();
            rspObject.put("isSuccess", isSuccess);
            rspObject.put("productKey", productKey);
            rspObject.put("deviceName", deviceName);
            ALog.d(TAG,"rsp bone json = " + rspObject.toString());
            return rspObject;
        } catch (Exception e) {
            ALog.d(TAG,"getRspJson, e = " + e.toString());
        }
        return null;
    }

    @MethodExported
    public void notifySubDeviceBinded(JSONObject params,
                                      BoneCallback boneCallback) {
        ALog.d(TAG, "notifySubDeviceBinded boneCallback:" + boneCallback + " params:" + (params == null ? "null" : params.toString()));
        // A null params is only logged; this method never calls boneCallback, on either path.
        if (params == null) {
            ALog.e(TAG, "notifySubDeviceBinded params empty");
            return;
        }
        DevService.notifySubDeviceBinded(params);
    }


    /**
     * 子设备认证登录
     */
    @MethodExported
    public void subDeviceAuthenLogin(JSONObject jsonObject,
                                     BoneCallback boneCallback) {
        ALog.d(TAG, "subDeviceAuthenLogin params:" + jsonObject + " boneCallback:" + boneCallback);

        // Each login request gets its own wrapper, so the once-only rule applies per request.
        DevService.subDeviceAuthenLogin(jsonObject, new OnlyOnceBoneCallback(boneCallback));
    }

    /**
     * Forwards the first onComplete to the wrapped callback, then drops the reference so that
     * later calls only log.
     */
    public class OnlyOnceBoneCallback implements DevService.ServiceListener {

        public BoneCallback mBoneCallback = null;

        public OnlyOnceBoneCallback(BoneCallback boneCallback) {
            mBoneCallback = boneCallback;
        }

        @Override
        public void onComplete(boolean isSuccess, Object bundle) {
            ALog.d(TAG, "subDeviceAuthenLogin onComplete isSuccess:" + isSuccess + " bundle:" + bundle + " mBoneCallback:" + mBoneCallback);
            String productKey = null;
            String deviceName = null;
            // A null or non-Map bundle leaves both values null, and getRspObject then leaves those
            // keys out. Map values must be Strings, or the casts throw ClassCastException.
            if (bundle != null && bundle instanceof Map) {
                Map<String, Object> resultBundle = (Map<String, Object>) bundle;
                productKey = (String) resultBundle.get("bundlekey_productkey");
                deviceName = (String) resultBundle.get("bundlekey_devicename");
            }
            if (null != mBoneCallback) {
                // This always calls success, even when isSuccess is false. A failed login shows up
                // through the isSuccess key of the response.
                mBoneCallback.success(getRspObject(isSuccess,productKey,deviceName));
                // Clearing the reference after the first delivery turns any repeat onComplete into
                // a no-op.
                mBoneCallback = null;
            }
        }
    }
}
