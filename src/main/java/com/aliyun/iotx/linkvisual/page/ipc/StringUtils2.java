/*
 * Blank means null or only whitespace; isInteger accepts an optional minus sign followed by
 * digits.
 */
package com.aliyun.iotx.linkvisual.page.ipc;

public class StringUtils2 {

    public static boolean isBlank(String s) {
        return null == s || "".equals(s.trim());
    }

    public static boolean isInteger(String s) {
        if (isBlank(s)) return false;
        return s.matches("-?[0-9]+");
    }
}
