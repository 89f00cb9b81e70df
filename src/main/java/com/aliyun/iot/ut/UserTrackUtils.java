/*
 * Returns the current time as milliseconds since the Unix epoch, which does not depend on the time
 * zone, either as a long or as decimal text.
 */
package com.aliyun.iot.ut;

import java.util.Calendar;

public class UserTrackUtils {
    /**
     * 获得utc时间戳
     *
     * @return 当前时间戳（毫秒）
     */
    public static final long getUTCTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 把当前UTC时间戳转换为字符串
     *
     * @return UTC时间戳字符串
     */
    public static final String getUTCTimeToString() {
        return getUTCTime() + "";
    }
}
