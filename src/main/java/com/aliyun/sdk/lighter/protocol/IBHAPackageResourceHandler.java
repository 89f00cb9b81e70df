package com.aliyun.sdk.lighter.protocol;

/**
 * Resources packaged with the host, by URL (null when it has none).
 */
public interface IBHAPackageResourceHandler {
    String getPackageResource(String url);
}
