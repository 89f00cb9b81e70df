/*
 * Serializable model describing one device that failed during a scene run. It holds the device
 * names, the failure reason, the detail and icon data.
 */
package com.aliyun.iot.data.model;

import java.io.Serializable;

public class SceneLogFailDetail implements Serializable {
    public String aliasName;
    public String productKey;
    public String deviceName;
    public String failedReason;
    public String detail;

    // 图标信息
    public String icon;
    public String iconColor;

}
