package com.aliyun.iot.ilop.page.device.utils;

import android.content.Context;
import android.os.Vibrator;

/**
 * A short buzz of the phone, as a long press on a device is felt.
 */
public class VibrateUtil {
    public static void vibrate(Context context, long milliseconds) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(milliseconds);
        }
    }
}
