package com.aliyun.iot.ilop.page.message.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the message lists: the cloud gives each message's creation time in milliseconds, as
 * text; a day's messages get a date title, each message its time.
 */
public class DateUtils {

    public final SimpleDateFormat titleFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public final SimpleDateFormat footerFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static long toMillis(String time) {
        try {
            return Long.parseLong(time.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isTheSameDay(String first, String second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(toMillis(first));
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(toMillis(second));
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    public String covertDate2TitleDate(String time) {
        return titleFormat.format(new Date(toMillis(time)));
    }

    public String covertDate2fotterDate(String time) {
        return footerFormat.format(new Date(toMillis(time)));
    }
}
