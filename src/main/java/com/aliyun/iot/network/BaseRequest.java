package com.aliyun.iot.network;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The params of an ilop API request: its fields (of its own class and the ones it extends), by
 * name; fields left null are not sent.
 */
public class BaseRequest implements Serializable {

    public Map<String, Object> getParams() {
        Map<String, Object> params = new LinkedHashMap<>();
        for (Class<?> c = getClass(); c != null && c != BaseRequest.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || params.containsKey(field.getName())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(this);
                    if (value != null) {
                        params.put(field.getName(), value);
                    }
                } catch (IllegalAccessException ignored) {
                    // a field that cannot be read is not sent
                }
            }
        }
        return params;
    }
}
