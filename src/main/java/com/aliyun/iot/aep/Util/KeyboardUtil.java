/*
 * Hides or shows the soft keyboard for a view through InputMethodManager, logging any exception
 * instead of throwing it.
 */
package com.aliyun.iot.aep.Util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aliyun.iot.ilop.ILog;

public class KeyboardUtil {
    public static final String TAG = "KeyboardUtil";

    //隐藏键盘
    public static void hideInput(Context context, View v) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null view is skipped, since hiding needs the view's window token.
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }
    }



    //    显示键盘
    public static void showInput(View view, Context context) {
        try {
            // Focus is requested first because the input method shows for the focused view;
            // SHOW_IMPLICIT marks the request as not directly asked for by the user.
            view.requestFocus();
            InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            ILog.e(TAG, e.getMessage());
        }
    }
}
