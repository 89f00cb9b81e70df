/*
 * Holds SDK settings in two layers. Public static flags are mutable and shared across the process,
 * so a change is seen by every reader at once. The instance fields debug, log and logLevel are
 * normally set through the nested Builder, because the constructor is private. One Builder fills a
 * single Config and hands it over in build().
 */
package com.aliyun.iot.breeze.api;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Config {
    /** 是否使用高级安全模式 */
    public static boolean AUTHKEY_HIGH_LEVEL = false;

    /**
     * 连接失败时是否关闭BLE
     */
    public static boolean TURN_OFF_BLE_WHEN_CONNECT_FAILED = false;

    public static boolean USE_LOW_SCANN_API = false;

    public static boolean SINGLE_SCANNER = true;

    /**
     * 离线key策略
     */
    public static boolean ENABLE_OFFLINE_AUTHKEY = true;

    /** 连接重试次数 */
    public static int CONNECT_RETRY = 4;

    /**
     * 连接超时
     */
    public static int CONNECT_TIMEOUT;

    /**
     * 最大动态连接数量
     */
    public static int MAX_NYNAMIC_CONNECT_NUM = 4;

    /**
     * 最大长时间保持连接数量
     */
    public static int MAX_PERSISTENCE_CONNECT_NUM = -1;

    public static boolean DEBUG = false;

    /**
     * 调试广播
     */
    public static boolean DEBUG_SCAN = false;

    /**
     * 调试广播的详细输出
     * @hide
     */
    public static boolean DEBUG_SCAN_VERBOSE = false;

    /**
     * 调试组包
     */
    public static boolean DEBUG_PACKET = false;

    public static boolean DEBUG_BREEZE_PROTOCOL = false;

    // Returns the instance field, not the static DEBUG flag; it stays false unless
    // Builder.debug(true) was called.
    public boolean debuggable() {
        return debug;
    }

    public boolean loggable() {
        return log;
    }

    // Defaults to 5; Builder.logLevel stores any int without a range check.
    public int getLogLevel() {
        return logLevel;
    }

    /* ==================== properties  ==================== */
    public static final String PROPERTY_DEBUG_SCAN = "debug.scan";
    // Property key strings kept as constants; nothing in this class reads them.
    public static final String PROPERTY_DEBUG_PACKET = "debug.packet";
    public static final String PROPERTY_DEBUG_AUTH = "debug.auth";
    public static final String PROPERTY_DEBUG_GATT = "debug.gatt";
    public static final String PROPERTY_DEBUG_OTA = "debug.ota";
    public static final String PROPERTY_DEBUG_SENT_RCVD = "debug.sent_rcvd";

    /* ==================== inner classes ==================== */
    public static class Builder {
        /**
         * The instance under construction; it is null once build() has run.
         */
        public Config mConfig = new Config();

        public Config build() {
            Config config = mConfig;
            // Clearing the reference makes the Builder single-use: any later setter throws
            // NullPointerException, and a second build() returns null.
            mConfig = null;
            return config;
        }

        public Builder debug(boolean debug) {
            mConfig.debug = debug;
            return this;
        }

        public Builder log(boolean log) {
            mConfig.log = log;
            return this;
        }

        public Builder logLevel(int level) {
            mConfig.logLevel = level;
            return this;
        }
    }

    /* ==================== else ==================== */
    public boolean debug;

    // Defaults to true, so loggable() reports true unless Builder.log(false) was called.
    public boolean log = true;

    public int logLevel = 5;

    // Private, so instances come from the nested Builder.
    private Config() {}

}
