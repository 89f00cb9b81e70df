package com.aliyun.iot.ilop.page.scene.intelligence.data;

import java.io.Serializable;

/**
 * The row an empty list shows: groupId "0" for scenes, "1" for automations.
 */
public class EmptyData implements Serializable {
    public String groupId;

    public EmptyData(String groupId) {
        this.groupId = groupId;
    }
}
