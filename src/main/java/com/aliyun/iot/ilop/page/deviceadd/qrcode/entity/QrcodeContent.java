/*
 * Holds the fields read from a scanned provisioning QR code as public strings, with no parsing or
 * checks of its own.
 */
package com.aliyun.iot.ilop.page.deviceadd.qrcode.entity;

/**
 * 扫码后获取到的二维码实体
 */
public class QrcodeContent {
    /**
     * 协议版本号
     */
    public String v;
    /**
     * 配网信息中的token
     */
    public String t;
    /**
     * 配网信息中的productKey
     */
    public String p;
    /**
     * 本次配网的路由器的SSID
     * 注意，SSId区分大小写
     */
    public String s;


    public String b;


}
