/*
 * Null-safe emptiness check for arrays: null or zero length.
 */
package com.alibaba.ailabs.tg.utils;

public class ObjectUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
