// Part of the stand-in for the JSON library (see JSON): how JSONObject / JSONArray turn a stored value into the type
// a getter asks for.
package com.alibaba.fastjson;

import java.lang.reflect.Type;
import java.math.BigDecimal;

final class Values {

    private Values() {
    }

    static String toStringValue(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        if (value instanceof JSON) {
            return ((JSON) value).toJSONString();
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return value.toString();
        }
        // Other values, such as a Date or a bean, come back as JSON text here; fastjson's
        // getString returns value.toString() for any non-null value.
        return JSON.toJSONString(value);
    }

    static BigDecimal toBigDecimal(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = value.toString().trim();
        if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            throw new JSONException("can not cast to number, value : " + value, e);
        }
    }

    static Integer toInteger(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        BigDecimal number = toBigDecimal(value);
        return number == null ? null : number.intValue();
    }

    static Long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        BigDecimal number = toBigDecimal(value);
        return number == null ? null : number.longValue();
    }

    static Double toDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        BigDecimal number = toBigDecimal(value);
        return number == null ? null : number.doubleValue();
    }

    static Boolean toBoolean(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() == 1;
        }
        String text = value.toString().trim();
        if (text.isEmpty() || "null".equalsIgnoreCase(text)) {
            return null;
        }
        // Only true/false and 1/0 are read here; fastjson also reads Y, T, F and N, which throw
        // here.
        if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
            return Boolean.FALSE;
        }
        throw new JSONException("can not cast to boolean, value : " + value);
    }

    @SuppressWarnings("unchecked")
    static <T> T cast(Object value, Type type) {
        if (value == null) {
            return null;
        }
        if (type instanceof Class && ((Class<?>) type).isInstance(value)) {
            return (T) value;
        }
        if (type == String.class) {
            return (T) toStringValue(value);
        }
        if (value instanceof String && !(type instanceof Class && ((Class<?>) type).isPrimitive())
                && type != Integer.class && type != Long.class && type != Double.class && type != Boolean.class
                && type != Float.class && type != BigDecimal.class) {
            String text = ((String) value).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                return JSON.parseObject(text, type);
            }
        }
        return (T) GsonBridge.fromTree(GsonBridge.gson(true, false).toJsonTree(value), type);
    }
}
