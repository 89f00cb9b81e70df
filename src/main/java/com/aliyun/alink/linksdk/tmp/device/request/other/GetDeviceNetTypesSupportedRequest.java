package com.aliyun.alink.linksdk.tmp.device.request.other;

import java.util.List;

/** Which networks a device supports; the answer is kept in the device shadow as its JSON. */
public class GetDeviceNetTypesSupportedRequest {

    /** {"data":["NET_WIFI", ...]}. */
    public static class GetDeviceNetTypesSupportedResponse {
        public List<String> data;
    }
}
