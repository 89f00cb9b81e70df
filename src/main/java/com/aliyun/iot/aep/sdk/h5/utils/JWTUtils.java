package com.aliyun.iot.aep.sdk.h5.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The token a plugin page of the plugin host gets in its address: the app's key and a JSON web token
 * (HS256) naming the app and the environment, signed with the auth code.
 */
public class JWTUtils {

    /**
     * @return the app key the manifest's meta-data keeps under "appKey", or null
     */
    public static String getAppKey(Context context, String authCode) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                return null;
            }
            Object appKey = metaData.get("appKey");
            return appKey == null ? null : String.valueOf(appKey);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String generateJWT(Context context, String authCode, String appKey, String env) throws Exception {
        JSONObject header = new JSONObject();
        header.put("alg", "HS256");
        header.put("typ", "JWT");
        JSONObject payload = new JSONObject();
        payload.put("appKey", appKey);
        payload.put("env", env);
        payload.put("iat", System.currentTimeMillis() / 1000);
        String content = encode(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(authCode.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return content + "." + encode(mac.doFinal(content.getBytes(StandardCharsets.UTF_8)));
    }

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
