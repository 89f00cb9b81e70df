package com.aliyun.alink.business.devicecenter.api.add;

/**
 * A batch discovery: the provisioned device (productKey, deviceName) that looks for devices waiting
 * to be provisioned, and the product of those it should find (enrolleeProductKey).
 */
public class BatchDiscoveryParams {
    public String productKey;
    public String deviceName;
    public String enrolleeProductKey;

    @Override
    public String toString() {
        return "BatchDiscoveryParams{productKey=" + productKey + ", deviceName=" + deviceName
                + ", enrolleeProductKey=" + enrolleeProductKey + "}";
    }
}
