/*
 * Static helpers for the page runtime: finding the container behind a context, cache keys from
 * MD5, URL keys without query and fragment, an IPv4 check, and pixel and version values read
 * through the global context. The helpers share no state beyond the compiled IPv4 pattern.
 */
package com.aliyun.sdk.lighter.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;

import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.runtime.IBHAContainer;
import com.aliyun.sdk.lighter.runtime.IBHAContainerProxy;

import java.security.MessageDigest;
import java.util.regex.Pattern;

public class BHACommonUtils {

    /**
     * An IPv4 dotted quad with each part from 0 to 255; used with matches, so the whole host must
     * fit.
     */
    public static final Pattern IPV4 = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)\\.){3}(25[0-5]|2[0-4]\\d|[01]?\\d\\d?)");

    /**
     * The container of the activity behind the context (unwrapping wrappers), or null.
     */
    public static IBHAContainer getContainer(Context context) {
        Context current = context;
        while (current != null) {
            if (current instanceof IBHAContainerProxy) {
                return ((IBHAContainerProxy) current).getContainer();
            }
            // Any context that is not a wrapper has no base context, so the search ends here.
            if (!(current instanceof ContextWrapper)) {
                break;
            }
            Context base = ((ContextWrapper) current).getBaseContext();
            // A wrapper that returns itself as its base would loop forever, so the search stops.
            if (base == current) {
                break;
            }
            current = base;
        }
        return null;
    }

    /**
     * The MD5 of the text as 32 lower-case hex digits (cache file names).
     */
    public static String getMD5CacheKey(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask and %02x give two digits per byte: byte -1 gives "ff" and byte 10 gives
                // "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // If hashing fails, the key becomes the decimal hashCode, which may be negative and is
            // not 32 characters long.
            return String.valueOf(text.hashCode());
        }
    }

    /**
     * A page's key: its URL without query and fragment.
     */
    public static String getUrlKey(Uri uri) {
        if (uri == null) {
            return null;
        }
        return uri.buildUpon().clearQuery().fragment(null).build().toString();
    }

    public static boolean isIP(String host) {
        return host != null && IPV4.matcher(host).matches();
    }

    public static int px2dip(int px) {
        Context context = BHAGlobal.instance().context();
        // Without a global context, it falls back to the system display density.
        float density = context != null ? context.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        // Rounds to the nearest whole number: 3 px at density 2 is 1.5, plus 0.5 gives 2.
        return (int) (px / density + 0.5f);
    }

    public static String getAppVersionName() {
        Context context = BHAGlobal.instance().context();
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // An app with no version name set gives "", as does any failure above.
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
