package com.aliyun.iot.aep.component.bundlemanager;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.iot.aep.component.bundlemanager.bean.Result;

/**
 * Checks a plugin's new package description against the one already kept.
 */
public interface BundleInstaller2 {
    Result validate(JSONObject newBundle, JSONObject oldBundle);
}
