/*
 * Holds a plugin's configuration as two raw fastjson objects. The field packageX is read from and
 * written to the JSON key "package", which the JSONField annotations on its accessors map.
 */
package com.aliyun.iot.aep.component.bundlemanager.bean;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

public class PluginInfo {
    public JSONObject boneConfig;
    public JSONObject packageX;

    @JSONField(name = "boneConfig")
    public JSONObject getBoneConfig() {
        return boneConfig;
    }

    @JSONField(name = "package")
    public JSONObject getPackage() {
        return packageX;
    }

    @JSONField(name = "boneConfig")
    public void setBoneConfig(JSONObject boneConfig) {
        this.boneConfig = boneConfig;
    }

    @JSONField(name = "package")
    public void setPackage(JSONObject packageX) {
        this.packageX = packageX;
    }

    @Override
    public String toString() {
        return "PluginInfo{" +
                "boneConfig=" + boneConfig +
                ", packageX=" + packageX +
                '}';
    }
}
