package com.aliyun.iotx.linkvisual.page.ipc;

import androidx.annotation.IntRange;

import com.aliyun.iotx.linkvisual.page.ipc.config.IPCConfigManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static String formatDate(Date date) {

        if (null == date) {
            return "";
        }
        // The pattern comes from a string resource, and a new formatter is built on every call.
        // getAppContext must already be set.
        SimpleDateFormat sdf = new SimpleDateFormat(IPCConfigManager.getInstance().getAppContext().getString(R.string.ipc_pattern_date), Locale.getDefault());
        return sdf.format(date.getTime());
    }

    /**
     * @param seconds time in seconds
     * @return hours and minutes, like 01:05
     */
    public static String formatHourMinute(int seconds) {
        // Hours are not wrapped at 24, and leftover seconds are dropped. For example, 3725 s gives
        // hour 1 and minute 2, printed "01:02".
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        String pattern;
        if (hour < 10 && minute < 10) {
            pattern = "0%1$d:0%2$d";
        } else if (hour < 10) {
            pattern = "0%1$d:%2$d";
        } else if (minute < 10) {
            pattern = "%1$d:0%2$d";
        } else {
            pattern = "%1$d:%2$d";
        }
        // A fixed locale keeps the digits ASCII whatever the device language is.
        return String.format(Locale.CHINA, pattern, hour, minute);
    }


    public static String formatMinuteSecond(@IntRange(from = 0, to = (60 * 60)) int timeInSeconds) {
        // Input is clamped to 0..3599 so minutes stay two digits; 3600 or more prints "59:59", and
        // 754 prints "12:34".
        if (timeInSeconds < 0) timeInSeconds = 0;
        if (timeInSeconds > 3599) timeInSeconds = 3599;
        int minute = timeInSeconds / 60;
        int second = timeInSeconds % 60;
        StringBuilder builder = new StringBuilder();
        if (minute < 10) builder.append('0');
        builder.append(minute).append(':');
        if (second < 10) builder.append('0');
        builder.append(second);

        return builder.toString();
    }

    /**
     * @param timeInSeconds time in seconds
     * @return return String like 01:10:59
     */
    public static String formatHourMinuteSecond(@IntRange(from = 0, to = (24 * 60 * 60)) int timeInSeconds) {
        // Hours are not wrapped, so 90000 s gives "25:00:00".
        int hour = timeInSeconds / 3600;
        int timeSpan = timeInSeconds % 3600;
        int minute = timeSpan / 60;
        int second = timeSpan % 60;

        StringBuilder builder = new StringBuilder();
        if (hour < 10) builder.append('0');
        builder.append(hour).append(':');

        if (minute < 10) builder.append('0');
        builder.append(minute).append(':');

        if (second < 10) builder.append('0');
        builder.append(second);

        return builder.toString();
    }

    /**
     * @param timeInSeconds time in seconds
     * @return return format seconds, will be 10:00 or 01:00:00
     */
    public static String formatDuration(@IntRange(from = 0, to = 60 * 60) int timeInSeconds) {
        // Below one hour the result is mm:ss; exactly 3600 gives "01:00:00".
        if (timeInSeconds < 60 * 60) {
            return formatMinuteSecond(timeInSeconds);
        } else {
            return formatHourMinuteSecond(timeInSeconds);
        }
    }

    /**
     * Parses with the default locale and time zone and returns epoch seconds as a string. Any
     * parse error returns an empty string.
     */
    public static String toTimestamp(String time, String pattern) {
        try {
            //创建SimpleDateFromat对象
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            //解析字符串，返回结果是Date对象
            Date date = sdf.parse(time);
            // Integer division drops the milliseconds.
            return String.valueOf(date.getTime() / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * format a year and month to yyyyMM
     * @param year a year
     * @param month the month , begin with 0
     * @return String which like a "201712"
     */
    static public String formatYearMonth(int year, int month) {
        // The month is zero-based and padded to two digits. Its range is not checked, so month 12
        // gives "13".
        StringBuilder builder = new StringBuilder();
        builder.append(year);
        if (month + 1 < 10) builder.append("0");
        builder.append(month + 1);
        return builder.toString();
    }

    /**
     * @param day current day of week [0 ~ 6]
     * @return next day of week
     */
    static public int nextDayOfWeek(int day) {
        // Wraps 6 to 0. Other values are not range-checked, so 7 returns 8.
        if (day == 6) {
            return 0;
        } else {
            return day + 1;
        }
    }

    /**
     * @param day current day of week [0 ~ 6]
     * @return previous day of week
     */
    static public int previousDayOfWeek(int day) {
        // Wraps 0 to 6. Other values are not range-checked, so -1 returns -2.
        if (day == 0) {
            return 6;
        } else {
            return day - 1;
        }
    }


}
