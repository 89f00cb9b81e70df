/*
 * Hides the soft keyboard for an activity.
 */
package com.aliyun.iot.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeybordUtil {

    /**
     * Hides the soft keyboard of the page's focused view.
     */
    public static void closeKeybord(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused == null) {
            // With no focused view, the decor view's token still names the window, so the hide
            // request has a target.
            focused = activity.getWindow().getDecorView();
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Flags 0 puts no condition on hiding.
            manager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
