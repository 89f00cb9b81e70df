package com.aliyun.iot.utils.badge;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * Puts the unread count a query found (message arg1) on the app icon, on the main thread.
 */
public class ShowBadgeHanlder extends Handler {
    public static final String TAG = "ShowBadgeHanlder";
    public static final int MSG_SHOW_BADGE = 1;

    public ShowBadgeHanlder() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != MSG_SHOW_BADGE) {
            return;
        }
        try {
            new IconBadgeNumManager().setIconBadgeNum(AApplication.getInstance().getApplicationContext(), null, Math.max(0, msg.arg1));
        } catch (Exception e) {
            Log.w(TAG, "cannot show the badge", e);
        }
    }
}
