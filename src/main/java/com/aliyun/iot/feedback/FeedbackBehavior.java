package com.aliyun.iot.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the devices whose panel failed to open and got the feedback popup, so that the popup
 * shows once per device (kept across launches).
 */
public class FeedbackBehavior {

    public static final String SP_NAME = "feedback_behavior";
    public static final String KEY_DEVICE_PANEL = "device_panel_failed";

    public static final class SINGLETON {
        public static final FeedbackBehavior INSTANCE = new FeedbackBehavior();
    }

    public static FeedbackBehavior getInstance() {
        return SINGLETON.INSTANCE;
    }

    /**
     * @return true when the popup was already shown for this device; otherwise records it now and
     * returns false
     */
    public synchronized boolean onClickDevicePanel(String iotId) {
        SharedPreferences sp = AApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        Set<String> shown = new HashSet<>(sp.getStringSet(KEY_DEVICE_PANEL, new HashSet<String>()));
        if (shown.contains(iotId)) {
            return true;
        }
        shown.add(iotId);
        sp.edit().putStringSet(KEY_DEVICE_PANEL, shown).apply();
        return false;
    }
}
