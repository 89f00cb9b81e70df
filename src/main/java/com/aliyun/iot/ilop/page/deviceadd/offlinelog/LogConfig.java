/*
 * Shared constants for the device-log feature: CoAP send settings and topics, the feedback route,
 * the HTTP port and path that DeviceLogServer serves, JSON key names, log modes and size limits.
 * The log directory path is built when the class is first loaded from the application's files
 * directory. It ends in a separator, so callers append a file name to it directly.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog;

import com.aliyun.iot.aep.sdk.framework.AApplication;

public class LogConfig {
    public static final int COAP_WAITTIME = 1000;
    /**
     * The standard CoAP UDP port.
     */
    public static final int COAP_PORT = 5683;
    public static final String COAP_URL = "255.255.255.255";
    public static final int COAP_PERMISSION = 03;

    public static final String     MINE_URL_FEEDBACK_TEST = "link://router/feedback?#/fill";

    //日志路劲
    public static final String     DEVICE_LOG_FILEPath    = AApplication.getInstance().getFilesDir()+ "/DeviceLog/";
    /**
     * Port bound by DeviceLogServer. Only one server can hold it at a time.
     */
    public static final Integer    LOG_UPDATE_PORT        = 8182;
    /**
     * The only path DeviceLogServer accepts, and only with POST.
     */
    public static final String     LOG_UPDATE             = "/log/upload";
    //data返回数据名称
    public static final String     DATA        = "data";
    //code返回数据名称
    public static final String     CODE        = "code";
    //设备日志模式：0:flash模式，1：memory模式
    public static final String     LOGMODE = "logMode";
    //用于服务器请求的签名
    public static final String     LOGNAMESIGN = "logNameSign";
    //签名类型
    public static final String     SIGNSECRETTYPE = "signSecretType";
    //日志大小(以Byte为单位)
    public static final String     LOGSIZE = "logSize";
    //分段数
    public static final String     FRAGMENTCOUNT = "fragmentCount";

    /**
     * DeviceLogServer treats only LOGMODE_FLASH specially. Any other value gets the memory-mode
     * checks.
     */
    public static final int LOGMODE_FLASH = 0;
    public static final int LOGMODE_MEMORY = 1;
    /**
     * 2097152 bytes. In flash mode it caps the bean's whole logSize.
     */
    public static final int MAX_SIZE_MODE_0 = 2048*1024;//2M Byte
    /**
     * 131072 bytes. It caps each fragment's rawSize, which is the size before decryption.
     */
    public static final int MAX_SIZE_MODE_1 = 128*1024;//128K Byte
    public static final int DELETE_SIZE = 128*1024;// 128K Byte

    //coap topic组装
    public static final String SYS_DEVICE_LOG_GET = "/sys/%s/%s/device/log/get";
    public static final String SYS_DEVICE_LOG_GET_METHOD = "device.log.get";
    public static final String SYS_DEVICE_LOG_GET_VERSION = "1.0";
    public static final String SYS_DEVICE_LOG_GET_FINISH = "/sys/%s/%s/device/log/get/finish";
    public static final String SYS_DEVICE_LOG_GET_FINISH_METHOD = "device.log.get.finish";
    public static final String SYS_DEVICE_LOG_GET_FINISH_VERSION = "1.0";
    /**
     * Unlike the two log-get topics, this topic has no format placeholders.
     */
    public static final String SYS_DEVICE_DIAGONSIS_FINISH = "/sys/device/diagonsis/finish";
    public static final String SYS_DEVICE_DIAGONSIS_FINISH_METHOD = "device.diagonsis.finish";
    public static final String SYS_DEVICE_DIAGONSIS_FINISH_VERSION = "1.0";
}
