package com.aliyun.iot.aep.sdk.lighter4ilop.handler;

import com.aliyun.iot.aep.sdk.framework.config.AConfigure;
import com.aliyun.sdk.lighter.protocol.IBHAConfig;

/**
 * BHA's switches from the program's stored configuration (AConfigure, key "group.key"); the
 * default when none is stored.
 */
public class BHAConfigHandler implements IBHAConfig {
    @Override
    public String getConfig(String group, String key, String defaultValue) {
        String value = AConfigure.getInstance().getSpConfig(group + "." + key);
        return value != null ? value : defaultValue;
    }
}
