package com.alibaba.ailabs.tg.utils;

public class StringUtils {
    /** The text, or "" for null. */
    public static String checkNoNull(String text) {
        return text == null ? "" : text;
    }
}
