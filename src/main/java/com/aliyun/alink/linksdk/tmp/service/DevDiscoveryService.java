/*
 * Runs local discovery through DeviceManager with an optional product-key filter. params go on to
 * discoverDevices unchanged, and the listener is wrapped so devices of other product keys are
 * dropped. Other results and failures pass straight through. stopDiscovery stops the scan and
 * signals the end with null output.
 */
package com.aliyun.alink.linksdk.tmp.service;

import com.aliyun.alink.linksdk.tmp.api.DevFoundOutputParams;
import com.aliyun.alink.linksdk.tmp.api.DeviceManager;
import com.aliyun.alink.linksdk.tmp.api.OutputParams;
import com.aliyun.alink.linksdk.tmp.listener.IDevListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Local device discovery for pages: params may name "productKeys" (only those are reported) and
 * "timeout" in milliseconds (5000 when absent).
 */
public class DevDiscoveryService {
    public static final long DEFAULT_TIMEOUT_MILLIS = 5000;

    public static void startDiscoveryWithFilter(JSONObject params, final IDevListener listener) {
        final JSONArray productKeys = params == null ? null : params.optJSONArray("productKeys");
        // Example: {"timeout":3000} gives 3000; a missing or non-numeric timeout, or null params,
        // gives 5000.
        long timeout = params == null ? DEFAULT_TIMEOUT_MILLIS : params.optLong("timeout", DEFAULT_TIMEOUT_MILLIS);
        DeviceManager.getInstance().discoverDevices(params, false, timeout, new IDevListener() {
            @Override
            public void onSuccess(Object tag, OutputParams outputParams) {
                // Only found-device results are filtered; anything else, including the null that
                // ends a round, reaches the listener.
                if (outputParams instanceof DevFoundOutputParams && !wanted(productKeys, ((DevFoundOutputParams) outputParams).getProductKey())) {
                    return;
                }
                listener.onSuccess(tag, outputParams);
            }

            @Override
            public void onFail(Object tag, ErrorInfo errorInfo) {
                listener.onFail(tag, errorInfo);
            }
        });
    }

    public static void stopDiscovery(Object tag, IDevListener listener) {
        DeviceManager.getInstance().stopDiscoverDevices();
        // The end of discovery is reported as a success with null output params, and no further
        // results follow.
        if (listener != null) {
            listener.onSuccess(tag, null);
        }
    }

    private static boolean wanted(JSONArray productKeys, String productKey) {
        // An absent or empty list sets no filter, so every product key is wanted.
        if (productKeys == null || productKeys.length() == 0) {
            return true;
        }
        for (int i = 0; i < productKeys.length(); i++) {
            if (productKeys.optString(i).equals(productKey)) {
                return true;
            }
        }
        return false;
    }
}
