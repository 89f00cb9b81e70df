/*
 * Reads the "orientation" entry of a page's parameters and, when it says "landscape" or "portrait"
 * in any letter case, locks the activity to that orientation. A missing or other value, or a null
 * bundle or activity, changes nothing.
 */
package com.aliyun.iot.aep.page.rn;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Applies the page parameters that concern its activity: "orientation" ("landscape" or
 * "portrait").
 */
public class ExtrasBinder {
    public static void bind(Bundle params, Activity activity) {
        if (params == null || activity == null) {
            return;
        }
        String orientation = params.getString("orientation");
        if ("landscape".equalsIgnoreCase(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if ("portrait".equalsIgnoreCase(orientation)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
}
