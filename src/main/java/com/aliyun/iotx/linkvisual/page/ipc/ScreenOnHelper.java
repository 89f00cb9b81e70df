package com.aliyun.iotx.linkvisual.page.ipc;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while a page plays video, and lets it go dark again.
 */
public class ScreenOnHelper {

    public static void keepScreenOn(Activity activity) {
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static void clearKeepScreenOn(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
