package com.aliyun.alink.linksdk.alcs.lpbs.data;

import java.util.Map;

/** What a discovery looks for. */
public class PalDiscoveryConfig {
    public Map<String, Object> extraConfig;
}
