package com.aliyun.sdk.lighter.protocol;

import android.content.Context;

import java.util.Map;

/**
 * Fetches a page's offline resource (its text) from the network. Created from its class by the
 * runtime, then given a context.
 */
public interface IBHAAssetsHandler {
    String getAsset(String url, Map<String, String> headers);

    void setContext(Context context);
}
