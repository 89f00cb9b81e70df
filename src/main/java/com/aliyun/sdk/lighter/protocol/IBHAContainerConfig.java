package com.aliyun.sdk.lighter.protocol;

/**
 * The container's settings: named values, whether page URLs are checked and how long a cached
 * manifest stays valid.
 */
public interface IBHAContainerConfig {
    String getConfig(String key, String defaultValue);

    boolean enableDomainSecurity();

    long manifestExpireTime();
}
