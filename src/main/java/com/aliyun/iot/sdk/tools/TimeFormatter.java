package com.aliyun.iot.sdk.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */

public class TimeFormatter {
    /**
     * Uses the default time zone and a 24-hour clock, with a colon rather than a dot before the
     * milliseconds.
     */
    public static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

    /**
     * 格式化毫秒
     *
     * @param millis 毫秒
     * @return 格式化后的日期
     */
    public static String formatMillis(long millis) {
        // Takes milliseconds since the epoch, as from System.currentTimeMillis().
        return format(new Date(millis));
    }

    /**
     * 格式化日期
     *
     * @param date 日期
     * @return 格式化后的字符
     */
    public static String format(Date date) {
        synchronized (formatter) {
            return formatter.format(date);
        }
    }
}
