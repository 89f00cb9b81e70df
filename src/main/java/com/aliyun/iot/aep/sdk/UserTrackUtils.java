/*
 * Returns the current time as epoch milliseconds from Calendar, either as a long or as its decimal
 * string.
 */
package com.aliyun.iot.aep.sdk;

import java.util.Calendar;

public class UserTrackUtils {

    public final static long getUTCTime() {

        return Calendar.getInstance().getTimeInMillis();
    }

    public final static String getUTCTimeToString() {
        return "" + getUTCTime();
    }
}
