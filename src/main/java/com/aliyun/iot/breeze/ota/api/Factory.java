/*
 * Creates the OTA business implementation for a caller-supplied context object.
 */
package com.aliyun.iot.breeze.ota.api;

import com.aliyun.iot.breeze.ota.LinkOTABusiness;

public class Factory {
    public static ILinkOTABusiness create(Object context) {
        return new LinkOTABusiness(context);
    }
}
