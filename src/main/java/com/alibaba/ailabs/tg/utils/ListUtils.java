/*
 * Null-safe emptiness check for lists: null counts as empty.
 */
package com.alibaba.ailabs.tg.utils;

import java.util.List;

public class ListUtils {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
