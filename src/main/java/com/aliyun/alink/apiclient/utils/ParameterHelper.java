package com.aliyun.alink.apiclient.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/** The signature parameters of a cloud API request. */
public class ParameterHelper {
    /** A nonce no other request has. */
    public static String getUniqueNonce() {
        return UUID.randomUUID().toString();
    }

    /** The time (now when null) in ISO 8601 UTC, e.g. 2017-04-20T08:00:00Z. */
    public static String getISO8601Time(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date == null ? new Date() : date);
    }
}
