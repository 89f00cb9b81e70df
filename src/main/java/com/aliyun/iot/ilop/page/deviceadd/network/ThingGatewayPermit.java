/*
 * Describes the gateway permit call, with its request path, API version, request fields and
 * response fields. The request carries the gateway's iotId, a productKey and a time value for how
 * long joining is allowed, and the response exposes code and message.
 */
package com.aliyun.iot.ilop.page.deviceadd.network;

import com.aliyun.iot.network.BaseRequest;
import com.aliyun.iot.network.BaseResponse;

public class ThingGatewayPermit {

    public static final String PATH = "/thing/gateway/permit";

    public static final String VERSION = "1.0.2";

    public static class Request extends BaseRequest {
        /**
         * 设备Iot Id
         */
        public String iotId;
        /**
         * 产品ProductKey
         */
        public String productKey;
        /**
         * 网关允许设备接入时间
         */
        public int time;

        /**
         * Only stores the three values and does no checks, so nulls and any int pass through.
         */
        public Request(String iotId, String productKey, int time) {
            this.iotId = iotId;
            this.productKey = productKey;
            this.time = time;
        }
    }

    public static class Response extends BaseResponse {

        public String code;
        public String message;
    }
}
