package com.aliyun.iot.modules.api.intelligence.response;

import com.aliyun.alink.linksdk.connectsdk.BaseApiResponse;

/**
 * A scene (catalogId "0") or automation (catalogId "1") as the lists show it; passed between pages
 * as a Serializable.
 */
public class Intelligence extends BaseApiResponse {
    public String id;
    public String name;
    public String icon;
    public String iconColor;
    public String catalogId;
    public boolean enable;
    /** False once a device the scene uses is gone. */
    public boolean valid;
}
