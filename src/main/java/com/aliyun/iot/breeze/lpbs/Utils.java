package com.aliyun.iot.breeze.lpbs;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The local bridge's byte helpers: the HMAC-SHA1 signature of a text under a secret, and bytes as
 * hex for the log.
 */
public class Utils {

    /** HMAC-SHA1 of data, keyed by key (both UTF-8); null when either is missing. */
    public static byte[] getHMacSha1Str(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {0x1a, 0xff} gives "1aff"; null gives "". */
    public static String byte2hex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
