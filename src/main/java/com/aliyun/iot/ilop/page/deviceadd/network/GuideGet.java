/*
 * Describes one API call: its path and version constants, a request that carries only a
 * productKey, and a response that adds code and message fields to BaseResponse.
 */
package com.aliyun.iot.ilop.page.deviceadd.network;

import com.aliyun.iot.network.BaseRequest;
import com.aliyun.iot.network.BaseResponse;

public class GuideGet {
    public static final String PATH = "/awss/enrollee/guide/get";
    public static final String VERSION = "1.1.5";


    public static class Request extends BaseRequest{

        public String productKey;

        public Request(String productKey){
            this.productKey = productKey;
        }
    }

    public static class Response extends BaseResponse{
        public String code;
        public String message;
    }
}
