/*
 * Keeps each device's product info in memory, keyed by iotId, in one shared instance:
 * saveProductInfo stores it and getProductInfo reads it back.
 */
package com.aliyun.alink.linksdk.tmp.storage;

import com.aliyun.alink.linksdk.tmp.device.panel.data.ProductInfoPayload;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** What the thing layer keeps about devices while the app runs: their products. */
public class TmpStorage {
    private static final TmpStorage INSTANCE = new TmpStorage();

    /**
     * ConcurrentHashMap rejects null keys and values, so both methods check for null first: a null
     * iotId reads as null, and a save with a null id or null info is skipped.
     */
    private final Map<String, ProductInfoPayload.ProductInfo> productInfos = new ConcurrentHashMap<>();

    public static TmpStorage getInstance() {
        return INSTANCE;
    }

    public ProductInfoPayload.ProductInfo getProductInfo(String iotId) {
        return iotId == null ? null : productInfos.get(iotId);
    }

    public void saveProductInfo(String iotId, ProductInfoPayload.ProductInfo productInfo) {
        if (iotId != null && productInfo != null) {
            // A second save for the same iotId replaces the first.
            productInfos.put(iotId, productInfo);
        }
    }
}
