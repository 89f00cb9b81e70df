/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings and epoch milliseconds, using a new formatter for
 * each call and the default time zone.
 */
package com.aliyun.iot.ilop;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Example {
    /**
     * Public and not final, so changing it alters both methods.
     */
    static public  String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";
    /**
     * Throws ParseException on text that does not match the pattern.
     */
    static public long dateToStamp(String s) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YMDHMS, Locale.CHINA);
        Date date = sdf.parse(s);
        long ts = date.getTime();
        return ts;
    }

    /**
     * Milliseconds are dropped: a stamp ending in 500 ms comes back 500 ms lower after
     * dateToStamp.
     */
    static public String stampToDate(long ts) {
        SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YMDHMS, Locale.CHINA);
        Date date = new Date(ts);

        return sdf.format(date);
    }
}
