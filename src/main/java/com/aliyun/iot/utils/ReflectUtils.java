package com.aliyun.iot.utils;

/**
 * Whether an optional part of the program is present.
 */
public class ReflectUtils {

    public static boolean hasClass(String className) {
        try {
            Class.forName(className, false, ReflectUtils.class.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
