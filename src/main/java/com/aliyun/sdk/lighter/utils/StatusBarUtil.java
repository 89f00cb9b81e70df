/*
 * Adjusts the activity window's status bar through window flags and system UI visibility bits. It
 * reads the platform dimen for the bar's height, lets content draw under a transparent bar,
 * switches the icon shade, and toggles fitsSystemWindows on the content root.
 */
package com.aliyun.sdk.lighter.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * The status bar of the container's activity: its height, see-through, dark icons, and whether the
 * content leaves room for it.
 */
public class StatusBarUtil {

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name; a missing resource gives id 0,
        // and the method then answers 0 pixels.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status flag would override the bar colour, and the bar background flag is
        // needed for setStatusBarColor to apply, so both are set before the colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // LAYOUT_FULLSCREEN lets the layout extend under the bar; LAYOUT_STABLE keeps the insets
        // steady as bars show or hide.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Dark status bar icons over a light page, light ones otherwise.
     */
    public static void setStatusBarDarkTheme(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        // Starting from the current bits keeps other flags, such as those from
        // setTranslucentStatus; only the light-status-bar bit changes.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setRootViewFitsSystemWindows(Activity activity, boolean fitSystemWindows) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Acts on the first child of the content frame, the activity's own root view; with no
        // child yet, nothing happens.
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitSystemWindows);
        }
    }
}
