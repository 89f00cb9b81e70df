package com.aliyun.alink.business.devicecenter.api.add;

/**
 * The bind a provisioning ended with: bindResult 1 bound, 2 failed, 3 failed with a sub-code.
 */
public class DeviceBindResultInfo {
    public int bindResult;
    public String iotId;
    public String pageRouterUrl;
    public String errorCode;
    public String subErrorCode;
    public String localizedMsg;
}
