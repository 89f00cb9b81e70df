/*
 * Keeps a single shared CoAP context used to find devices on the local network. registerResource
 * or sendRequest creates the context the first time it is needed, and clearCoapInfo drops it so
 * the next call makes a new one. sendRequest sends a non-confirmable GET to the subnet's broadcast
 * address on port 5683. createParams builds the JSON payload with method, version, id and params.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPConstant;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPContext;
import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAPRequest;
import com.aliyun.alink.linksdk.alcs.coap.IAlcsCoAPReqHandler;
import com.aliyun.alink.linksdk.alcs.coap.resources.AlcsCoAPResource;
import com.aliyun.iot.aep.sdk.log.ALog;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

public class AlcsCoAPHelper {

    public static final String TAG="DeviceDiagnose";
    public Long mContextId = null;
    public AlcsCoAP alcsCoAP = null;

    public static AlcsCoAPHelper mAlcsCoAPHelper;

    /**
     * Lazily builds the one instance. The null check is repeated inside the lock, so two threads
     * racing past the first check still create only one.
     */
    public static AlcsCoAPHelper getIntance() {
        if (mAlcsCoAPHelper == null) {
            synchronized (AlcsCoAPHelper.class) {
                if (mAlcsCoAPHelper == null) {
                    mAlcsCoAPHelper = new AlcsCoAPHelper();
                }
            }
        }
        return mAlcsCoAPHelper;
    }

    /**
     * Only drops the references. The next registerResource or sendRequest builds a fresh context.
     */
    public void clearCoapInfo() {
        mContextId = null;
        alcsCoAP = null;
    }

    /**
     * Builds {"params":…, "id":…, "version":…, "method":…}. Key order follows the HashMap, so it
     * is not fixed. The map is serialised twice, once for the log and once for the result.
     */
    public String createParams(String method, String apiVer, String requestId, Map<String, Object> paramsMap) {
        Map<String, Object> params = new HashMap<>();
        params.put("params", paramsMap);
        params.put("id", requestId);
        params.put("version", apiVer);
        params.put("method", method);
        ALog.i(TAG,JSON.toJSONString(params));
        return JSON.toJSONString(params);
    }

    public void initCoapInfo(String ipAddress, AlcsCoAPResource alcsCoAPResource) {
        alcsCoAP = new AlcsCoAP();
        AlcsCoAPContext alcsCoAPContext = new AlcsCoAPContext();
        alcsCoAPContext.setAddress(ipAddress);
        alcsCoAPContext.setPort(5683);
        alcsCoAPContext.setWaitTime(1000);

        // A non-null resource makes a context bound to that resource. Otherwise a bare context is
        // created.
        if (alcsCoAPResource != null) {
            mContextId = alcsCoAP.createCoAPContext(alcsCoAPContext, alcsCoAPResource);
        } else {
            mContextId = alcsCoAP.createNewCoAPContext(alcsCoAPContext);
        }
    }

    public void registerResource(String broadcastIp, AlcsCoAPResource alcsCoAPResource, String address, String resourceUri) {

        // Rebuilds when either field is missing, whereas sendRequest checks only mContextId.
        if (mContextId == null || alcsCoAP ==null) {
            initCoapInfo(broadcastIp, alcsCoAPResource);
        }
        if (alcsCoAPResource != null) {
            alcsCoAP.registerAllResource(mContextId, alcsCoAPResource, address, resourceUri);
        }
    }

    public void sendRequest(String resourceUri, String payload, AlcsCoAPResource alcsCoAPResource, String ownIp, IAlcsCoAPReqHandler iAlcsCoAPReqHandler) {
        AlcsCoAPRequest request = new AlcsCoAPRequest(AlcsCoAPConstant.Code.GET, AlcsCoAPConstant.Type.NON);
        // 广播到本机所在网段，无法解析本机IP时使用全网广播
        String sub = "255.255.255.255";
        if (!TextUtils.isEmpty(ownIp)) {
            String[] splits = ownIp.split("\\.");
            if (splits.length == 4) {
                sub = splits[0] + "." + splits[1] + "." + splits[2] + ".255";
            }
        }
        if (mContextId == null) {
            // The context address is fixed on first use. Later requests reuse it even if the
            // subnet has changed.
            initCoapInfo(sub, alcsCoAPResource);
        }

        try {
            // A resolution failure is only printed, and the method still goes on to send.
            request.setDestination(InetAddress.getByName(sub));
            request.setDestinationPort(5683);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ALog.i(TAG, "url:" + sub);

        // resourceUri is appended straight after the address with no separator added.
        request.setURI(sub + resourceUri);
        request.setPayload(payload);
        request.setScheme("coap");
        alcsCoAP.sendRequest(mContextId, request, iAlcsCoAPReqHandler);
    }

}
