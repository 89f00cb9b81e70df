package com.aliyun.iot.ilop.page.deviceadd.offlinelog.Util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signature a device puts on the log it sends: HMAC-SHA1 of the data under the device's token,
 * as lower-case hex.
 */
public class HmacSHA1Util {
    private static final String ALGORITHM = "HmacSHA1";

    /** The hex signature, or "" when the key or data is missing or the algorithm fails. */
    public static String hmacSha1(String key, String data) {
        if (key == null || data == null) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0x0F, 16)).append(Character.forDigit(b & 0x0F, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
