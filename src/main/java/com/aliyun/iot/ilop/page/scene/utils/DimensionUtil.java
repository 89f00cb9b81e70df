package com.aliyun.iot.ilop.page.scene.utils;

import android.content.res.Resources;

/**
 * Turns density-independent pixels into the screen's pixels.
 */
public class DimensionUtil {
    public static int dip2px(float dip) {
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
