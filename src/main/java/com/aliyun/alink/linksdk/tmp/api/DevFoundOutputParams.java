/*
 * Stores a discovered device's identity and address as named ValueWrapper entries of OutputParams,
 * and reads three of them back as strings.
 */
package com.aliyun.alink.linksdk.tmp.api;

import com.aliyun.alink.linksdk.tmp.device.payload.ValueWrapper;

/** A device discovery found on the local network: product_key, device_name, model_type, address and port. */
public class DevFoundOutputParams extends OutputParams {

    public DevFoundOutputParams(String productKey, String deviceName, String modelType, String address, int port) {
        put("product_key", new ValueWrapper.StringValueWrapper(productKey));
        put("device_name", new ValueWrapper.StringValueWrapper(deviceName));
        put("model_type", new ValueWrapper.StringValueWrapper(modelType));
        put("address", new ValueWrapper.StringValueWrapper(address));
        put("port", new ValueWrapper.IntValueWrapper(port));
    }

    public String getProductKey() {
        return text("product_key");
    }

    public String getDeviceName() {
        return text("device_name");
    }

    public String getModelType() {
        return text("model_type");
    }

    /**
     * Returns null when the key or its value is missing, else the value's toString, so
     * text("port") would give "5683" rather than a number.
     */
    private String text(String key) {
        ValueWrapper value = get(key);
        return value == null || value.getValue() == null ? null : value.getValue().toString();
    }
}
