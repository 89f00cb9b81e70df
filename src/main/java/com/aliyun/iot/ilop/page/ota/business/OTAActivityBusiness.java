/*
 * Routes the requests of a single-device OTA page. Product info goes straight through the IoT API
 * client to a listener built around the caller's Handler. Status queries and upgrade start are
 * delegated to an OTAManager, which generateOTAManager must create first. destroy releases that
 * manager and clears the field, so a later generateOTAManager call can build a new one.
 */
package com.aliyun.iot.ilop.page.ota.business;

import android.os.Handler;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.alink.linksdk.tools.ALog;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClient;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.bean.OTADeviceSimpleInfo;
import com.aliyun.iot.ilop.ILog;
import com.aliyun.iot.ilop.page.ota.business.listener.OTAActivityBusinessListener;
import com.aliyun.iot.ilop.page.ota.manager.OTAManager;

import java.util.Map;

public class OTAActivityBusiness {
    public static final String TAG = "OTAActivity.Business";
    public IoTAPIClient mIoTAPIClient;
    public OTAActivityBusinessListener mListener;
    public OTAManager mManager = null;

    /**
     * The Handler given here only feeds the product-info listener. The manager gets its own
     * Handler through generateOTAManager.
     */
    public OTAActivityBusiness(Handler handler) {
        mListener = new OTAActivityBusinessListener(handler);
        mIoTAPIClient = new IoTAPIClientFactory().getClient();
    }

    private IoTRequestBuilder getBaseIoTRequestBuilder() {
        IoTRequestBuilder builder = new IoTRequestBuilder();
        // Every request built from this base defaults to API version 1.0.2. requestProductInfo
        // overrides it to 1.0.0.
        builder.setAuthType("iotAuth").setApiVersion("1.0.2");
        return builder;

    }

    public void destroy(){
        if(mManager != null) {
            mManager.destroy();
            mManager = null;
        }
    }

    /**
     * If a manager already exists, the call returns without doing anything. A different device or
     * Handler is ignored until destroy has cleared the field.
     */
    public void generateOTAManager(Handler handler, OTADeviceSimpleInfo mOtaDeviceSimpleInfo, String iotId) {

        if(mManager != null) {
            return;
        }

        mManager = new OTAManager(handler, mOtaDeviceSimpleInfo, iotId);
    }


    /**
     * Returns without any log when either the client or the manager is missing, unlike
     * requestUpgradeStatus, which logs the missing manager.
     */
    public void requestDeviceInfo() {
        if (mIoTAPIClient == null) {
            return;
        }
        if(mManager == null) {
            return;
        }

        mManager.queryOTAStatus();
    }


    public void requestProductInfo(String iotId) {
        ALog.d(TAG, "requestProductInfo: " + iotId);
        JSONObject params = new JSONObject();
        params.put("iotId", iotId);
        Map<String, Object> requestMap = params.getInnerMap();
        IoTRequest request = getBaseIoTRequestBuilder().setApiVersion("1.0.0")
                .setPath("/living/thing/productinfo/get")
                .setParams(requestMap)
                .build();

        // The reply, or the failure, is handed to mListener, which posts it through the Handler
        // passed to the constructor.
        mIoTAPIClient.send(request, mListener);
    }


    public void requestUpgrade() {
        ALog.d(TAG, "requestUpgrade: ");
        if (mManager != null) {
            mManager.startUpgrade();
        } else {
            ILog.e(TAG, "must call generateOTAManager() first");
        }
    }


    public void requestUpgradeStatus() {

        if (mManager != null) {
            mManager.queryOTAStatus();
        } else {
            ILog.e(TAG, "must call generateOTAManager() first");
        }
    }
}
