package com.aliyun.alink.linksdk.alcs.lpbs.utils;

/** Text helpers of the bridges. */
public class TextHelper {
    /** Bytes as upper-case hex, "" for none. */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
