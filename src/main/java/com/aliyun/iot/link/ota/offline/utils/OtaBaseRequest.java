package com.aliyun.iot.link.ota.offline.utils;

import com.aliyun.iot.network.BaseRequest;

/**
 * The base of the offline OTA's cloud requests: their public fields are the parameters the API client sends.
 */
public class OtaBaseRequest extends BaseRequest {
    public OtaBaseRequest() {
        super();
    }
}
