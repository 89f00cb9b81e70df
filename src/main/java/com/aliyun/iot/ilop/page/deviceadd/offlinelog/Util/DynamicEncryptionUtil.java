/*
 * Both helpers only Base64-decode their input, and no cipher is applied: setDecrypt returns the
 * bytes as UTF-8 text, and setDecryptBytes returns them raw.
 */
package com.aliyun.iot.ilop.page.deviceadd.offlinelog.Util;

import android.util.Base64;

import com.aliyun.iot.ilop.ILog;

public class DynamicEncryptionUtil {
    public static final String TAG = "DynamicEncryptionUtil";
    public static String setDecrypt(String  encodeStr){
        String result;
        try{
            result = new String(Base64.decode(encodeStr,
                    Base64.NO_WRAP), "utf-8");
        }catch (Exception ex){
            // Any failure, such as malformed Base64, yields an empty string.
            result = "";
            ILog.e(TAG, ex.getMessage());
        }
        return result;
    }

    public static byte[] setDecryptBytes(String encodeStr){
        byte[] result;
        try{
            result = Base64.decode(encodeStr,
                    Base64.NO_WRAP);
        }catch (Exception ex){
            // Failure yields null here, not an empty array, so callers must check for null.
            result = null;
            ILog.e(TAG, ex.getMessage());
        }
        return result;
    }
}
