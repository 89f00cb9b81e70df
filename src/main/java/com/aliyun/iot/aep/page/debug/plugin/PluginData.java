/*
 * Serializable bean for one plugin version entry. fastjson fills it from the plugin list response
 * in getPluginInfo, and the activity's version dialog reads it. The fields are public and are also
 * exposed through getters and setters, which fastjson can use for mapping.
 */
package com.aliyun.iot.aep.page.debug.plugin;

import java.io.Serializable;

public class PluginData implements Serializable {
    public String pluginId;
    public String versionId;
    public String version;
    public String status;
    public String description;

    public String getDescription() {
        return description;
    }

    public String getPluginId() {
        return pluginId;
    }

    public String getStatus() {
        return status;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }


}
