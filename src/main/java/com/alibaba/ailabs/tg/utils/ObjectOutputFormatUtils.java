package com.alibaba.ailabs.tg.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Writes an object's fields as "Class{name=value, ...}" for the request log.
 */
public class ObjectOutputFormatUtils {
    public static String getString(Object object, Class<?> clazz) {
        StringBuilder sb = new StringBuilder(clazz.getSimpleName()).append('{');
        boolean first = true;
        for (Field field : clazz.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            try {
                sb.append(first ? "" : ", ").append(field.getName()).append('=').append(field.get(object));
                first = false;
            } catch (IllegalAccessException e) {
                // a field that can't be read is left out
            }
        }
        return sb.append('}').toString();
    }
}
