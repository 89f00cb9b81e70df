/*
 * Reads the screen height and converts dp to pixels from the context's display metrics.
 */
package com.aliyun.iot.utils;

import android.content.Context;
import android.util.TypedValue;

public class ScreenTools {

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int convertDp2Px(Context context, float dp) {
        // The cast truncates: 1.5 dp at density 3 gives 4.5, so 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
