/*
 * Serializable model for one scene execution log entry. It carries the result code, a Long time,
 * display icon data and an isDelete flag.
 */
package com.aliyun.iot.data.model;

import java.io.Serializable;

public class SceneLog implements Serializable {
    public String id;
    // 场景id
    public String sceneId;
    // 执行结果
    public Integer result;
    public Long time;
    // 图标
    public String icon;
    public String iconColor;
    public boolean isDelete;
    // 场景名称
    public String sceneName;
}
