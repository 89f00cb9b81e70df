/*
 * Hides, shows and probes the soft keyboard for a given view through the system
 * InputMethodManager.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 键盘工具类
 */
public class KeyboardUtil {

    /**
     * 隐藏键盘
     */
    public static void hideInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // A null view skips hiding, but the context must be non-null.
        if (null != view) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    /**
     * 是否打开键盘
     */
    public static boolean isSHowKeyboard(Context context, View view) {
        if (view == null || context == null) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding reports whether the keyboard was visible, and if so it is shown again, so the
        // probe briefly hides and reopens the keyboard.
        if (imm.hideSoftInputFromWindow(view.getWindowToken(), 0)) {
            imm.showSoftInput(view, 0);
            return true;
        }

        return false;
    }


    /**
     * 弹起键盘
     */
    public static void showInput(View view, Context context) {
        // The view takes focus first, since the input method is shown for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
