package com.aliyun.iot.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * The app version the server offers: its code and name, its description (a JSON object of texts by
 * locale) and where the package is downloaded.
 */
public class UpgradeVersionInfo implements Serializable {
    public int versionCode;
    public String versionName;
    public Map<String, Object> desc;
    public String apkUrl;
}
