package com.aliyun.sdk.lighter.protocol;

/**
 * The host's switches: the value of a key in a group, or the default when it has none.
 */
public interface IBHAConfig {
    String getConfig(String group, String key, String defaultValue);
}
