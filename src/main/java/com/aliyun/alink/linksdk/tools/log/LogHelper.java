package com.aliyun.alink.linksdk.tools.log;

/** Names of the SDK's log levels (1 debug, 2 info, 3 warn, 4 and above error). */
public class LogHelper {
    public static String getLogLevel(int level) {
        switch (level) {
            case 1:
                return "DEBUG";
            case 2:
                return "INFO";
            case 3:
                return "WARN";
            default:
                return level < 1 ? "DEBUG" : "ERROR";
        }
    }
}
