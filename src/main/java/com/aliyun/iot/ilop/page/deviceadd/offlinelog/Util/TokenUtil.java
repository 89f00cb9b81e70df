/*
 * Builds a 32-character lowercase hex MD5 digest of the current time in milliseconds written as
 * decimal text, so two calls within the same millisecond return the same token.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog.Util;

import java.security.MessageDigest;

public class TokenUtil {
    public static String makeToken() {
        try {
            String timeStampStr = "" + System.currentTimeMillis();
            byte[] bs = timeStampStr.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(bs);
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // Masking turns the signed byte into 0..255, so -1 becomes 255, written "ff".
                int b = (digest[i] & 0xFF);
                // Padding keeps two digits per byte, so 10 becomes "0a".
                if (b < 0x10) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(b));
            }
            return sb.toString();
        }catch (Exception ex){
            // Null when MD5 is unavailable.
            return null;
        }
    }
}
