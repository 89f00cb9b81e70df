/*
 * Routes info, warning and error lines either to the log handler held by BHAGlobal or to
 * android.util.Log. handler() decides again on every call, so a handler set or made loggable later
 * takes effect at once.
 */
package com.aliyun.sdk.lighter.utils;

import android.util.Log;

import com.aliyun.sdk.lighter.context.BHAGlobal;
import com.aliyun.sdk.lighter.protocol.IBHALogHandler;

/**
 * The runtime's log: to the host's log handler when it has one that logs, else to Android's log.
 */
public class BHALogUtils {

    public static IBHALogHandler handler() {
        IBHALogHandler handler = BHAGlobal.instance().logHandler();
        // A handler that exists but answers false to loggable() counts as none.
        return handler != null && handler.loggable() ? handler : null;
    }

    public static void logi(String tag, String msg) {
        IBHALogHandler handler = handler();
        if (handler != null) {
            handler.logi(tag, msg);
        } else {
            // String.valueOf turns a null msg into the text "null" for Android's log, while the
            // handler receives msg unchanged, null included.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logw(String tag, String msg) {
        IBHALogHandler handler = handler();
        if (handler != null) {
            handler.logw(tag, msg);
        } else {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void loge(String tag, String msg) {
        IBHALogHandler handler = handler();
        if (handler != null) {
            handler.loge(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
