/*
 * Connection kind from NetworkUtils2; NONE when neither mobile nor Wi-Fi is found.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

public enum NetworkType {
    NONE,
    MOBILE,WIFI
}
