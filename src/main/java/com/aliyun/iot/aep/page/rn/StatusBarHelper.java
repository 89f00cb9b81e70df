package com.aliyun.iot.aep.page.rn;

import android.content.Context;

/**
 * The status bar as the React Native pages lay themselves out under it.
 */
public class StatusBarHelper {

    /**
     * @return the status bar's height in pixels, 0 when the system names none
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
