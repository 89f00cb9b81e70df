/*
 * Reads Android system properties through reflection on android.os.SystemProperties. Each getter
 * calls initReflection, which resolves the class and its get and getInt methods once into static
 * fields. Any exception is printed, and the getter then returns null or the caller's default.
 */
package com.aliyun.iot.push.utils;

import java.lang.reflect.Method;

public class SystemPropertiesUtils {
    public static Class<?> systemPropertiesClass;
    public static Method getMethod;
    public static Method getIntMethod;

    public static void initReflection() {
        try {
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class, Integer.TYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String get(String key) {
        initReflection();
        String value = null;
        try {
            value = (String) getMethod.invoke(systemPropertiesClass, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getInt(String key, int def){
        initReflection();
        try {
            // get and getInt are static, so the receiver is ignored. def is passed through as the
            // fallback and stays unchanged if the call throws.
            def = (int) getIntMethod.invoke(systemPropertiesClass, key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }
}
