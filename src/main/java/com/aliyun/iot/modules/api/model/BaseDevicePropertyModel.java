/*
 * Holds one device property reading: an identifier, a display name and a value kept as a String,
 * with public fields and bean accessors. BaseDeviceModel keeps a list of these.
 */
package com.aliyun.iot.modules.api.model;

public class BaseDevicePropertyModel extends BaseModel{
    public String identifier;
    public  String name;
    public String value;
    /**
     * Milliseconds held as a long; it reads 0 when never set.
     */
    public long latestUpdateMillis;

    public String getIdentifier() {
        return identifier;
    }

    public long getLatestUpdateMillis() {
        return latestUpdateMillis;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setLatestUpdateMillis(long latestUpdateMillis) {
        this.latestUpdateMillis = latestUpdateMillis;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
