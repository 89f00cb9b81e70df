package com.aliyun.sdk.lighter.protocol;

import com.alibaba.fastjson.JSONObject;

/**
 * The host's network: an API request answered later, or a plain GET of params' "url" answered now.
 */
public interface IBHANetworkHandler {
    void asyncRequest(JSONObject params, IBHADataCallback callback);

    String syncRequest(JSONObject params);
}
