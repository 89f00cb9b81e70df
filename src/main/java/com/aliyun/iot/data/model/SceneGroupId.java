/*
 * Maps each scene group kind to a fixed string id, read through getGroupId.
 */
package com.aliyun.iot.data.model;

public enum SceneGroupId {
    EMPTY(""),
    SCENE("0"),
    AUTO_SCENE("1");

    public String value = "";

    SceneGroupId(String groupIdLong) {
        this.value = groupIdLong;
    }

    public String getGroupId() {
        return value;
    }
}
