/*
 * Carries a product key, device id and CDN environment for a routing request, and exposes them
 * both as one composite cache key and as a request parameter map.
 */
package com.aliyun.iot.ilop.mc.router.data;

import java.util.HashMap;
import java.util.Map;

/**
 * 路由请求参数
 */
public class RouterParam{
    public String productKey;
    public String deviceId;
    /**
     * The field initializer runs before either constructor body, so the three-argument constructor
     * replaces "release" with whatever it is given, null included.
     */
    public String cdnEnv = "release";
    public Map<String,String> ext;

    public String getKey(){
        // Example: productKey "a", deviceId "b" and the default env give "a_b_release"; a null
        // field is rendered as "null".
        return productKey +"_"+ deviceId+"_"+ cdnEnv;
    }
    public Map<String,String> getRequestParam(){
        Map<String,String > param = new HashMap<>();
        param.put("productKey", productKey);
        param.put("deviceId", deviceId);
        param.put("cdnEnv", cdnEnv);
        return param;
    }

    public RouterParam() {
    }

    public RouterParam(String productKey, String deviceId, String cdnEnv) {
        this.productKey = productKey;
        this.deviceId = deviceId;
        this.cdnEnv = cdnEnv;
    }
}
