/*
 * Returns the screen width in pixels from the context's display metrics.
 */
package com.alibaba.ailabs.tg.utils;

import android.content.Context;

public class ScreenUtils {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
