/*
 * Global mutable static switches for debug logging, plus the connect and disconnect timeouts.
 * GattCallbackDispatcher reads several of these flags on every event, so a change takes effect at
 * its next callback.
 */
package com.aliyun.iot.ble;

public class Config {

    public static boolean DEBUG = true;

    // gatt回调的debug信息
    public static boolean DEBUG_GATT = true;

    // c---->p, c<------p的详细内容
    public static boolean DEBUG_SENT_RCVD = false;

    // 分发的debug
    public static boolean DEBUG_DISPATCH = true;

    // 分发耗时(分发是否过慢)
    public static boolean DEBUG_DISPATCH_MEASURE = false;

    // gatt回调的详细内容
    public static boolean DEBUG_VERBOSE_GATT_CB = false;

    // 连接超时
    public static long CONNECT_TIMEOUT_MILLIS = 9523L/* ms */;
    public static long DISCONNECT_TIMEOUT_MILLIS = 2000L/* ms */;
}
