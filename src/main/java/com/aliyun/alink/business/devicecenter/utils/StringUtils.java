package com.aliyun.alink.business.devicecenter.utils;

/**
 * Byte arrays as text for the device center's logs.
 */
public class StringUtils {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** "[1, 2, 255]" style: each byte unsigned, "null" for no array. */
    public static String byteArray2String(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder("[");
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                builder.append(", ");
            }
            builder.append(bytes[i] & 0xFF);
        }
        return builder.append(']').toString();
    }

    /** Upper-case hex, two digits a byte, "" for no array. */
    public static String getHexStringFromByteArray(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(chars);
    }
}
